/*
 * Draws each EntityDevice row of a single-choice ListView as a radio icon and the device name.
 * Once the user has tapped a row, the icon follows the list's checked position. Until then the
 * checked position is -1, and the icon marks the row whose MAC address matches the device given at
 * construction. Rows are read from the same list that is passed to the superclass constructor.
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
class DeviceListAdapter extends ArrayAdapter<EntityDevice> {

    private final LayoutInflater layoutInflater;
    private final ArrayList<EntityDevice> devices;
    private final int layout;
    private final EntityDevice selectedDevice;


    /*------------------------------------------------------------------------------------------*/
    public DeviceListAdapter(Context context, int listResourceID, ArrayList<EntityDevice> devices, EntityDevice selected) {
        super(context, listResourceID, devices);
        this.layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.devices = devices;
        this.layout = listResourceID;
        this.selectedDevice = selected;
    }

    /*------------------------------------------------------------------------------------------*/
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is reused when one is given. New rows are inflated without a parent, so
        // the layout's root layout parameters are not applied.
        if (convertView == null)
            convertView = layoutInflater.inflate(layout, null);
        final EntityDevice device = devices.get(position);

        // 選択状態の表示
        ImageView img_use = convertView.findViewById(R.id.view_bluetooth_img_use);
        // The parent must be a ListView, because the cast throws for any other AdapterView.
        // DevicesFragment attaches this adapter to a single-choice ListView.
        ListView listView = (ListView) parent;
        // The icon is reset to unchecked first, because a recycled row may still show the checked
        // icon it had at another position.
        img_use.setImageResource(R.drawable.ic_radio_button_unchecked);

        //　未選択(画面を開いた初期状態)の場合は前回選択されたデバイスをチェックする
        if (listView.getCheckedItemPosition() == position) {
            img_use.setImageResource(R.drawable.ic_radio_button_checked);
        }else if (listView.getCheckedItemPosition() == -1){

            if (selectedDevice != null) {
                // Rows are matched by MAC address, not by object identity, so a freshly built list
                // can still mark the saved device. For example, if nothing is tapped yet and the
                // saved address equals row 2's address, only row 2 shows checked.
                if(device.getMacAddress().equals(selectedDevice.getMacAddress())){
                    img_use.setImageResource(R.drawable.ic_radio_button_checked);
                }
            }
        }

        // デバイス名
        TextView textView = convertView.findViewById(R.id.view_bluetooth_name);
        textView.setText(device.getName());
        return convertView;
    }

}
