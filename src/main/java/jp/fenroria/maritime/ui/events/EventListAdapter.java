/*
 * Turns a list of EntityEvent rows into a single-choice ListView, drawing each row as a radio icon
 * next to the event name. A row's icon is checked when the ListView's checked position equals that
 * row's position. While nothing is checked yet, the row whose code matches the preselected event
 * given to the constructor is checked instead.
 */
package jp.fenroria.maritime.ui.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.fenroria.maritime.R;

/** イベント一覧のアダプター */
class EventListAdapter extends ArrayAdapter<EntityEvent>
{

    private final LayoutInflater layoutInflater;
    private final List<EntityEvent> events;
    private final int layout;
    /**
     * Event chosen before the list was shown; it may be null. It is compared by code only, and
     * only while the ListView reports no checked item.
     */
    private final EntityEvent selectedEvent;

    /**
     * Constructor.
     * @param context コンテキスト
     * @param layout レイアウト
     * @param events 一覧
     * @param selectedEvent 選択されたイベント
     */
    public EventListAdapter(Context context, int layout, List<EntityEvent> events, EntityEvent selectedEvent)
    {
        super(context, layout, events);
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.events = events;
        this.layout = layout;
        this.selectedEvent = selectedEvent;
    }

    /**
     * The parent must be a ListView, because it is cast to one to read the checked position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // 行ビューの生成（再利用できない場合）
        if(convertView == null) convertView = layoutInflater.inflate(layout, null);

        // 表示データの取得
        EntityEvent entityEvent = events.get(position);

        // 選択アイコン
        ImageView imgSelect = convertView.findViewById(R.id.view_event_img_select);

        // 選択
        ListView lstEvent = (ListView)parent;
        // Reset to unchecked first, because a recycled convertView may still show the checked icon
        // from the row it held before.
        imgSelect.setImageResource(R.drawable.ic_radio_button_unchecked);
        if(lstEvent.getCheckedItemPosition() == position)
        {
            imgSelect.setImageResource(R.drawable.ic_radio_button_checked);
        }
        else if(lstEvent.getCheckedItemPosition() == -1 && selectedEvent != null)
        {
            // Matching is by code, so a different instance with the same code, e.g. 1150, still
            // counts as selected.
            if(entityEvent.getCode() == selectedEvent.getCode())
                imgSelect.setImageResource(R.drawable.ic_radio_button_checked);
        }

        // 名前
        TextView textView = convertView.findViewById(R.id.view_event_name);
        textView.setText(entityEvent.getName());

        return convertView;
    }
}
