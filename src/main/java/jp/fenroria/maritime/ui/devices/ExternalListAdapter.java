/*
 * Draws each EntityExternal row of a single-choice ListView as a radio icon and a name. Once a row
 * is tapped, the icon follows the list's checked position. While the checked position is -1, the
 * icon marks rows whose code equals the code of the external given at construction. Rows are read
 * from the list handed to the superclass constructor.
 */
package jp.fenroria.maritime.ui.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.fenroria.maritime.R;

/*------------------------------------------------------------------------------------------*/
class ExternalListAdapter extends ArrayAdapter<EntityExternal> {

    private final LayoutInflater layoutInflater;
    private final ArrayList<EntityExternal> externals;
    private final int layout;
    private final EntityExternal selectedExternal;


    /*------------------------------------------------------------------------------------------*/
    public ExternalListAdapter(Context context, int listResourceID, ArrayList<EntityExternal> devices, EntityExternal selected) {
        super(context, listResourceID, devices);
        this.layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.externals = devices;
        this.layout = listResourceID;
        this.selectedExternal = selected;
    }

    /*------------------------------------------------------------------------------------------*/
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is reused when one is given. New rows are inflated without a parent, so
        // the root layout parameters are ignored.
        if (convertView == null)
            convertView = layoutInflater.inflate(layout, null);
        final EntityExternal external = externals.get(position);

        // 選択状態の表示
        ImageView img_use = convertView.findViewById(R.id.view_external_img_use);
        // The parent must be a ListView, because any other AdapterView makes this cast throw.
        ListView listView = (ListView) parent;
        // The icon is reset first, because a recycled row may carry the checked icon from another
        // position.
        img_use.setImageResource(R.drawable.ic_radio_button_unchecked);

        //　未選択(画面を開いた初期状態)の場合は前回選択された外部機器をチェックする
        if (listView.getCheckedItemPosition() == position) {
            img_use.setImageResource(R.drawable.ic_radio_button_checked);
        }else if (listView.getCheckedItemPosition() == -1){

            if (selectedExternal != null) {
                // Rows are compared by code with equals, not by identity. Two rows with equal
                // codes would both show checked while nothing is tapped.
                if(external.getCode().equals(selectedExternal.getCode())){
                    img_use.setImageResource(R.drawable.ic_radio_button_checked);
                }
            }
        }

        // 外部機器名
        TextView textView = convertView.findViewById(R.id.view_external_name);
        textView.setText(external.getName());
        return convertView;
    }

}
