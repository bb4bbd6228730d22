/*
 * Renders each operation as a row with its name and a radio icon. The checked row is the one the
 * ListView reports as checked or, before any row is checked, the row whose name matches the
 * operation passed in at construction.
 */
package jp.fenroria.maritime.ui.operations;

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

class OperationListAdapter extends ArrayAdapter<Operation> {
    private final LayoutInflater layoutInflater_;
    private final ArrayList<Operation> operations_;
    private final int layout_;
    private final Operation selectedOperation_;

    public OperationListAdapter(Context context, int layout, ArrayList<Operation> operations, Operation selectedOperation) {
        super(context, layout, operations);
        this.layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.operations_ = operations;
        this.layout_ = layout;
        this.selectedOperation_ = selectedOperation;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = layoutInflater_.inflate(layout_, null);
        }

        Operation item = operations_.get(position);

        ImageView view_route_img_select = convertView.findViewById(R.id.view_route_img_select);
        // The parent is cast to ListView, so this adapter only works when attached to one.
        ListView listView = (ListView) parent;

        // Reset to unchecked first, because a recycled convertView may still show the checked icon
        // from an earlier row.
        view_route_img_select.setImageResource(R.drawable.ic_radio_button_unchecked);

        // A checked position of -1 means no row has been clicked yet, so the preselected operation
        // decides. It is matched by name, not identity: in a freshly read list, the entry that
        // shares the saved operation's name shows as checked.
        if (listView.getCheckedItemPosition() == position) {
            view_route_img_select.setImageResource(R.drawable.ic_radio_button_checked);
        } else if (listView.getCheckedItemPosition() == -1) {
            if (selectedOperation_ != null) {
                if (item.getName().equals(selectedOperation_.getName())) {
                    view_route_img_select.setImageResource(R.drawable.ic_radio_button_checked);
                }
            }
        }

        TextView view_route_name = convertView.findViewById(R.id.view_route_name);
        view_route_name.setText(item.getName());

        return convertView;
    }
}
