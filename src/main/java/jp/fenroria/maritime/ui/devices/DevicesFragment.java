/*
 * Lets the user pick one paired Bluetooth device and one external-device type, then hands both to
 * MainActivity. onCreateView takes the current choices from MainActivity, fills the two lists, and
 * wires their click listeners. Each listener replaces the chosen entry and redraws its list. OK
 * requires both choices, stores them on the activity and notifies the listener captured in
 * onAttach; Cancel only notifies. While the fragment is resumed, a one-second timer copies
 * MainActivity's radar message into a scrolling text view on the handler's thread, and
 * onCreateView also sets navigation-drawer item visibility from the SYSTEM_TYPE setting.
 */
package jp.fenroria.maritime.ui.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.R;
import jp.fenroria.maritime.ui.BaseFragment;

/**
 * デバイス・外部機器選択画面
 */
public class DevicesFragment extends BaseFragment {

    // 選択中のデバイス・外部機器
    private EntityDevice device = null;
    /**
     * This field and device above hold the current choices. They are taken from MainActivity in
     * onCreateView, replaced by row taps, and written back to the activity only when OK is
     * pressed.
     */
    private EntityExternal external = null;

    private ListView bluetoothView;
    private ListView externalView;

    // 実データ
    private final ArrayList<EntityDevice> devices = new ArrayList<>();
    /**
     * These lists back the two adapters. The adapters keep these same instances, so the lists are
     * cleared and refilled in place, never reassigned.
     */
    private final ArrayList<EntityExternal> externals = new ArrayList<>();

    // アダプタ
    private DeviceListAdapter deviceListAdapter = null;
    /**
     * Set by showDevices and showExternals. The item click listeners call notifyDataSetChanged on
     * them to redraw the radio icons.
     */
    private ExternalListAdapter externalListAdapter = null;

    //Bluetooth
    private BluetoothAdapter bluetoothAdapter = null;

    // タイマー関連
    private Timer timer = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. The timer task posts through
     * it, so the radar views are touched on that thread and not on the Timer's background thread.
     */
    private final Handler timerHandler = new Handler();
    // レーダーメッセージ関連
    private TextView txt_message_radar = null;
    private ScrollView scrollView = null;

    /**
     * Set only when the host context implements the interface. It is null otherwise and after
     * onDetach, so each use is null-checked.
     */
    private DevicesFragmentListener fragmentListener;


    /**
     * 画面遷移側に処理を依頼する為のリスナー
     */
    public interface DevicesFragmentListener {
        /**
         * Called after OK has stored both choices on MainActivity.
         */
        void deviceClick();         // OKボタン
        /**
         * Called on Cancel. Nothing is stored on the activity.
         */
        void deviceCancelClick();   // キャンセルボタン
    }


    /*------------------------------------------------------------------------------------------*/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is still accepted. OK then only stores the
        // choices, and Cancel does nothing.
        if (context instanceof DevicesFragmentListener) {
            fragmentListener = (DevicesFragmentListener) context;
        }
    }

    /*------------------------------------------------------------------------------------------*/
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that button clicks after detach do not reach the old host.
        fragmentListener = null;
    }



    /*------------------------------------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /*------------------------------------------------------------------------------------------*/
    private final AdapterView.OnItemClickListener BluetoothItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the tapped entry is recorded here. In single-choice mode the ListView
                    // itself moves the checked position, and notifyDataSetChanged redraws the rows
                    // so that the previous icon clears.
                    device = devices.get(position);
                    deviceListAdapter.notifyDataSetChanged();
                }
            };


    /*------------------------------------------------------------------------------------------*/
    private final AdapterView.OnItemClickListener ExternalItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    external = externals.get(position);
                    externalListAdapter.notifyDataSetChanged();
                }
            };


    /*------------------------------------------------------------------------------------------*/
    private final View.OnClickListener btnDeviceClickListener = new View.OnClickListener() {
        /**
         * 選択したデバイスと外部機器をアクティビティに設定し、リスナーに通知する。
         */
        @Override
        public void onClick(View view) {

            // Both choices are checked before anything is stored, so OK never writes only one of
            // them. The same short toast is shown whether the device or the external is missing.
            MainActivity activity = (MainActivity)getContext();
            if (device == null) {
                Toast.makeText(activity,"選択されていません",Toast.LENGTH_SHORT).show();
                return;
            }
            if (external == null) {
                Toast.makeText(activity,"選択されていません",Toast.LENGTH_SHORT).show();
                return;
            }

            if (activity != null) {
                activity.setSelectedDevice(device);
                activity.setSelectedExternal(external);
            }

            if (fragmentListener != null) {
                fragmentListener.deviceClick();
            }
        }
    };


    /*------------------------------------------------------------------------------------------*/
    private final View.OnClickListener btnDeviceCancelClickListener = new View.OnClickListener() {
        /**
         * 選択を取り消し、リスナーに通知する。
         */
        @Override
        public void onClick(View view) {
            if (fragmentListener != null) {
                fragmentListener.deviceCancelClick();
            }
        }
    };



    /*------------------------------------------------------------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass result is ignored; the view inflated below is the one returned.
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_devices, container, false);

        // The screen starts from the activity's saved choices, which the adapters receive as their
        // initial selection. This lets a reopened screen show the previous picks as checked.
        MainActivity activity = (MainActivity)getContext();
        if (activity != null) {
            device = activity.getSelectedDevice();
            external = activity.getSelectedExternal();
        }

        // リスト
        bluetoothView = viewById(view, R.id.bluetooth_lst, ListView.class);
        bluetoothView.setOnItemClickListener(BluetoothItemClickListener);
        // getDefaultAdapter returns null on hardware without Bluetooth, and getDevices and
        // onDestroy check for that. This line must run before getDevices, which reads the field.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        externalView = viewById(view, R.id.external_lst, ListView.class);
        externalView.setOnItemClickListener(ExternalItemClickListener);

        // Each get call must come before its show call, because the adapter is built over the
        // filled list together with the chosen entry.
        getDevices();       // デバイス取得
        showDevices();      // デバイス描画

        getExternals();       // External取得
        showExternals();      // External描画

        // ボタン
        View btnOK = view.findViewById(R.id.button_OK);
        btnOK.setOnClickListener(btnDeviceClickListener);

        View btnCancel = view.findViewById(R.id.button_CANCEL);
        btnCancel.setOnClickListener(btnDeviceCancelClickListener);

        String systemType;      // システム種別

        // ナビゲーションメニュー制御
        if (activity != null) {
            // Menu items change only when SYSTEM_TYPE is present. If it is missing, the drawer is
            // left as it was.
            systemType = activity.getApplicationSettings().get("SYSTEM_TYPE");
            if (systemType != null) {
                if (getActivity() != null) {
                    NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                    Menu menu = navigationView.getMenu();
                    MenuItem menuItem;

                    // ログイン
                    menuItem = menu.findItem(R.id.nav_login);
                    menuItem.setVisible(false);

                    // ホーム
                    menuItem = menu.findItem(R.id.nav_home);
                    menuItem.setVisible(true);

                    // イベント
                    menuItem = menu.findItem(R.id.nav_events);
                    menuItem.setVisible(true);

                    // メッセージ(システム種別が"1"の場合は非表示)
                    menuItem = menu.findItem(R.id.nav_messages);
                    // For example, SYSTEM_TYPE "1" hides Messages and "2" shows it. Every other
                    // item handled here gets the same visibility for any value: Login is hidden,
                    // and the rest are shown.
                    if (systemType.equals("1")) {
                        menuItem.setVisible(false);
                    } else {
                        menuItem.setVisible(true);
                    }

                    // 操作者
                    menuItem = menu.findItem(R.id.nav_operations);
                    menuItem.setVisible(true);

                    // デバイス
                    menuItem = menu.findItem(R.id.nav_devices);
                    menuItem.setVisible(true);
                }

            }
        }

        // These two fields are looked up here, and the timer task started in onResume dereferences
        // both on each tick.
        scrollView = viewById(view, R.id.scrollView, ScrollView.class);
        txt_message_radar = viewById(view, R.id.txt_message_radar, TextView.class);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            // The null check keeps a second timer from starting if onResume runs again while a
            // timer still exists.
            if (timer == null) {
                // Daemon timer, created while the field is null; onPause cancels and clears it.
                // First tick after 1000 ms, then every 1000 ms.
                timer = new Timer(true);
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        timerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked again on the handler's thread, because a tick that
                                    // was already posted may run after onPause has cancelled and
                                    // cleared the timer.
                                    if (timer == null) {
                                        return;
                                    }

                                    // getContext() is null once the fragment is detached, and the
                                    // tick is then skipped.
                                    MainActivity activity = (MainActivity) getContext();
                                    if (activity == null) {
                                        return;
                                    }

                                    // Each tick replaces the whole text with the activity's
                                    // current message. The scroll to FOCUS_DOWN keeps the end of
                                    // the text in view.
                                    if (activity.getMessageRadar() != null) {
                                        txt_message_radar.setText(activity.getMessageRadar());
                                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
                                } catch (Exception e) {
                                    Log.e(AppCommon.Tag, e.getMessage(), e);
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            }
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }

    }


    /*------------------------------------------------------------------------------------------*/
    @Override
    public void onPause() {
        super.onPause();

        // The radar text is not refreshed off screen; onResume starts a new timer.
        timer.cancel();
        timer = null;
    }


    /*------------------------------------------------------------------------------------------*/
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without a Bluetooth adapter there is no discovery to stop.
        if (bluetoothAdapter == null) {
            return;
        }

        // 端末の探索中であれば停止する
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }


    /*------------------------------------------------------------------------------------------*/
    private void getDevices() {
        // The list is refilled in place, starting with a fixed entry whose address is "0". That
        // entry is always present, so the list is never empty even with no Bluetooth or no bonded
        // devices. For example, two bonded devices give three rows.
        devices.clear();
        EntityDevice d = new EntityDevice("使用しない", "0");
        devices.add(d);

        // Bluetooth非対応端末ではアダプタが取得できない
        if (bluetoothAdapter == null) {
            return;
        }

        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() == 0) {
            return;
        }

        for (BluetoothDevice device : bondedDevices) {
            // Each row takes the bonded device's reported name and address. DeviceListAdapter
            // matches the saved choice by this address.
            d = new EntityDevice(device.getName(), device.getAddress());
            devices.add(d);
        }
    }


    /*------------------------------------------------------------------------------------------*/
    private void getExternals() {
        externals.clear();

        Resources r = getResources();
        // external_data is a typed array whose items are IDs of string arrays. Each inner array
        // gives a code at index 0, which Integer.valueOf parses and which must be a whole number,
        // and a display name at index 1.
        TypedArray externs = r.obtainTypedArray(R.array.external_data);
        final int count = externs.length();
        for(int i = 0; i < count; i++){

            // 値リソースIDを取得
            int id = externs.getResourceId(i, -1);
            // An item that is not a resource reference yields the default of -1 and is skipped, so
            // it adds no row.
            if (id == -1){
                continue;
            }

            // 値リソースから値を取得
            String[] extern = r.getStringArray(id);

            // External形式に変換
            EntityExternal e = new EntityExternal(Integer.valueOf(extern[0]), extern[1]);

            // リストに追加
            externals.add(e);
        }
        // Returns the TypedArray to the resources system. It must not be read after this call.
        externs.recycle();
    }


    /*------------------------------------------------------------------------------------------*/
    private void showDevices() {
        // If the fragment has no context, no adapter is created and the list stays empty.
        MainActivity activity = (MainActivity)getContext();
        if (activity == null) {
            return;
        }

        deviceListAdapter = new DeviceListAdapter(activity, R.layout.layout_linear_devices, devices, device);

        // Single-choice mode is what gives getCheckedItemPosition a value for the adapter's radio
        // icons. The position stays -1 until a row is tapped, and until then the adapter marks the
        // saved device.
        bluetoothView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bluetoothView.setAdapter(deviceListAdapter);
        bluetoothView.setDivider(new ColorDrawable(Color.WHITE));
        bluetoothView.setDividerHeight(1);
    }


    /*------------------------------------------------------------------------------------------*/
    private void showExternals() {
        MainActivity activity = (MainActivity)getContext();
        if (activity == null) {
            return;
        }

        // Same setup as showDevices. Here the adapter matches the saved external by its code
        // instead of by address.
        externalListAdapter = new ExternalListAdapter(activity, R.layout.layout_linear_externals, externals, external);

        externalView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        externalView.setAdapter(externalListAdapter);
        externalView.setDivider(new ColorDrawable(Color.WHITE));
        externalView.setDividerHeight(1);
    }
}
