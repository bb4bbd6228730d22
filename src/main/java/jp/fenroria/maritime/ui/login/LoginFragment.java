/*
 * Builds the login screen, where a truck number and a staff number are entered and passed to the
 * hosting activity before a login or a route download is requested through a listener interface.
 * onAttach captures the listener from the host, and onDetach clears it. onCreateView inflates the
 * layout, wires the buttons and shows a logo chosen by the LOGO_TYPE application setting. onStart
 * limits the navigation menu to the login entry and fills both fields from the first line of text
 * files in the user directory. A hidden button reveals the route update button after five taps,
 * and onPause hides it again.
 */
package jp.fenroria.maritime.ui.login;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.R;
import jp.fenroria.maritime.ui.BaseFragment;

public class LoginFragment extends BaseFragment  {
    /**
     * Set only when the context passed to onAttach implements LoginFragmentListener; otherwise
     * button clicks still store the numbers on the activity but call nothing back.
     */
    private LoginFragmentListener fragmentListener;

    private MaterialButton btnUpdateOperation;
    private TextInputEditText truckTextEdit;
    private TextInputEditText staffTextEdit;

    /**
     * Counts taps on the secret menu button and is never reset, so once it reaches 5, the update
     * button reappears on the very next tap after onPause has hidden it.
     */
    private int counter = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof LoginFragmentListener) {
            fragmentListener = (LoginFragmentListener) context;
        }
    }

    // フラグメントが破棄された後に呼ばれる
    @Override
    public void onDetach() {
        super.onDetach();

        fragmentListener =null;  // 参照をクリア
    }

    // フラグメントが作成される時に呼ばれる
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(AppCommon.Tag,"LoginFragment - onCreate()");
    }

    // フラグメントのUIを生成する時に呼ばれる
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d(AppCommon.Tag,"LoginFragment - onCreateView()");

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Assumes the hosting context is MainActivity; it is cast the same way here for the
        // application settings and in the click listeners for storing the entered numbers.
        MainActivity mav = (MainActivity)this.getContext();

        // フォントを読み込む
        Typeface customFont = Typeface.createFromAsset(view.getContext().getAssets(), "fonts/Roboto-Light.ttf");

        TextInputLayout truckTextLayout = view.findViewById(R.id.truck_text_layout);

        TextInputLayout staffTextLayout = view.findViewById(R.id.staff_text_layout);

        truckTextEdit = view.findViewById(R.id.truck_text_edit);
        staffTextEdit = view.findViewById(R.id.staff_text_edit);

        MaterialButton btnLogin = this.viewById(view,R.id.login_button, MaterialButton.class);
        btnUpdateOperation = this.viewById(view,R.id.update_operation_button, MaterialButton.class);

        MaterialButton btnSecretMenu = this.viewById(view,R.id.secret_menu_button, MaterialButton.class);

        // 5回以上押すとルート更新ボタンを表示する
        btnSecretMenu.setClickable(true);
        btnSecretMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                counter++;

                // Example: taps 1 to 4 leave the button as the layout set it, the fifth tap
                // (counter 5) makes it visible, and every later tap keeps it visible.
                if(counter >= 5){
                    btnUpdateOperation.setVisibility(View.VISIBLE);
                }
            }
        });

        // findViewById on a view returns that view itself when its id matches, so this attaches
        // the listener to btnLogin directly; the next line does the same for the update button.
        btnLogin.findViewById(R.id.login_button).setOnClickListener(btnLoginClickListener);
        btnUpdateOperation.findViewById(R.id.update_operation_button).setOnClickListener(btnRouteUpdateClickListener);

        //ロゴの一覧をロードする
        ImageView imgSystem = this.viewById(view,R.id.img_system, ImageView.class);
        TextView txtSystemName = this.viewById(view,R.id.txt_system_name, TextView.class);
        InputStream istr;
        AssetManager assetManager = view.getContext().getAssets();
        if (null != mav) {
            try {
                // LOGO_TYPE → application_settings
                // 0 = "vasmap.jpg"
                // 1 = "msco.jpg"
                // 2 = "dra.jpg"
                // 3 = "ses.jpg"
                // 4 = "toyo.jpg"
                // 5 = "witmvs.jpg"

                String logo_index = mav.getApplicationSettings().get("LOGO_TYPE");
                // With no LOGO_TYPE setting, no asset is opened and the image view keeps whatever
                // the layout gives it.
                if (null != logo_index) {
                    if (logo_index.equals("0")) {
                        istr = assetManager.open("vasmap.jpg");
                    }
                    else if (logo_index.equals("1")) {
                        istr = assetManager.open("msco.jpg");
                    }
                    else if (logo_index.equals("2")) {
                        istr = assetManager.open("dra.jpg");
                    }
                    else if (logo_index.equals("3")) {
                        istr = assetManager.open("ses.jpg");
                    }
                    else if (logo_index.equals("4")) {
                        istr = assetManager.open("toyo.jpg");
                    }
                    else if (logo_index.equals("5")) {
                        istr = assetManager.open("witmvs.jpg");
                    }
                    else {
                        // Any value other than "0" to "5", such as "7" or "", falls back to the
                        // same image as "0".
                        istr = assetManager.open("vasmap.jpg");
                    }
                    if (null != istr) {
                        Bitmap bmp = BitmapFactory.decodeStream(istr);
                        imgSystem.setImageBitmap(bmp);
                        istr.close();
                    }
                }
            }
            catch (IOException e) {
                // A missing asset or read error is only logged; the view is still returned with
                // the image view unchanged.
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        }

        return view;
    }

    // フラグメントが開始状態となる時に呼ばれる
    @Override
    public void onStart() {
        super.onStart();

        // Of the six drawer items handled here, only the login entry is left visible while this
        // fragment is started.
        if (null != this.getActivity()) {
            NavigationView navigationView = this.getActivity().findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_login).setVisible(true);
            menu.findItem(R.id.nav_home).setVisible(false);
            menu.findItem(R.id.nav_events).setVisible(false);
            menu.findItem(R.id.nav_messages).setVisible(false);
            menu.findItem(R.id.nav_operations).setVisible(false);
            menu.findItem(R.id.nav_devices).setVisible(false);
        }

        ArrayList<String> list;
        list = this.ReadTruckFile();
        // When the file is absent or empty, the list is empty and the field keeps its current
        // text; otherwise only the first line is used, so a file holding "12" then "34" fills in
        // "12".
        if (list.size() > 0 ) {
            truckTextEdit.setText(list.get(0));
        }
        list = this.ReadStaffFile();
        if (list.size() > 0 ) {
            staffTextEdit.setText(list.get(0));
        }
    }

    // フラグメントが再開状態となる時に呼ばれる
    @Override
    public void onResume() {
        super.onResume();
    }

    // フラグメントが中断状態となる時に呼ばれる
    @Override
    public void onPause() {
        super.onPause();

        // Hides the route update button each time the fragment pauses, while counter keeps its
        // value.
        btnUpdateOperation.setVisibility(View.INVISIBLE);
    }

    // フラグメントが停止状態となる時に呼ばれる
    @Override
    public void onStop() {
        super.onStop();
    }

    // フラグメントが破棄される時に呼ばれる
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * [イベントリスナ実装部分]
     */
    private final View.OnClickListener btnLoginClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // ログインボタンがクリックされた時の処理
            MainActivity mav = (MainActivity)getContext();
            if (null != mav) {
                // Both values are stored on the activity before the callback runs, so the
                // listener's handler can read the numbers just typed.
                mav.setTruckNumber(truckTextEdit.getText().toString());
                mav.setStaffNumber(staffTextEdit.getText().toString());
            }

            if (fragmentListener != null) {
                fragmentListener.loginClick();
            }
        }
    };

    /**
     * Does the same as the login listener except that it calls downloadClick; it is attached to
     * the route update button.
     */
    private final View.OnClickListener btnRouteUpdateClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // ルート更新ボタンがクリックされた時の処理
            MainActivity mav = (MainActivity)getContext();
            if (null != mav) {
                mav.setTruckNumber(truckTextEdit.getText().toString());
                mav.setStaffNumber(staffTextEdit.getText().toString());
            }

            if (fragmentListener != null) {
                fragmentListener.downloadClick();
            }
        }
    };

    /**
     * LoginFragmentリスナインターフェース実装部分
     */
    public interface LoginFragmentListener {
        // イベント処理したい内容を定義する
        void loginClick();
        /**
         * Called by the route update button's listener, while loginClick is called by the login
         * button's listener.
         */
        void downloadClick();
    }

    /**
     * ファイル読み込み
     * @return
     */
    private ArrayList<String> ReadTruckFile(){
        // Reads truck.txt from AppCommon.USER_DIR line by line with the platform default charset,
        // adding one list entry per line.
        ArrayList<String> list = new ArrayList<String>();
        BufferedReader br = null;

        // ファイル読み込み
        File file = new File(AppCommon.USER_DIR + File.separator +  "truck.txt");	//ファイル名
        try{
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while((line = br.readLine()) != null){
                list.add(line);
            }
        }catch(Exception E){
            // Any failure, including a missing file, is only logged and the lines read so far are
            // returned, so callers always get a list, never null.
            Log.e(AppCommon.Tag, E.getMessage(), E);
        }finally{
            if(br != null){
                try{
                    // Closing happens in finally so the reader is released even when reading
                    // fails; br stays null when opening the file failed.
                    br.close();
                }catch(Exception E){
                    Log.e(AppCommon.Tag, E.getMessage(), E);
                }
            }
        }
        return list;
    }

    /**
     * ファイル読み込み
     * @return
     */
    private ArrayList<String> ReadStaffFile(){
        // Works like ReadTruckFile but reads staff.txt; onStart uses only its first line.
        ArrayList<String> list = new ArrayList<String>();
        BufferedReader br = null;

        // ファイル読み込み
        File file = new File(AppCommon.USER_DIR + File.separator +  "staff.txt");	//ファイル名
        try{
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while((line = br.readLine()) != null){
                list.add(line);
            }
        }catch(Exception E){
            Log.e(AppCommon.Tag, E.getMessage(), E);
        }finally{
            if(br != null){
                try{
                    br.close();
                }catch(Exception E){
                    Log.e(AppCommon.Tag, E.getMessage(), E);
                }
            }
        }
        return list;
    }
}
