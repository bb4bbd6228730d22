/*
 * Checks that fine location and camera are granted, plus Bluetooth connect and scan on API 31 and
 * above, before the app continues. When nothing is missing it opens PhoneFileActivity and finishes
 * at once. Otherwise it asks for the missing permissions in one system dialog. When the answer
 * arrives it shows a toast for each refusal, then finishes and kills its own process whatever was
 * granted, so the check runs again on the next launch.
 */
package jp.fenroria.maritime;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored.
     */
    private static final int REQUEST_MULTI_PERMISSIONS = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        Log.d(AppCommon.Tag, "PermissionActivity - onCreate()");

        // The whole permission flow starts here; the lifecycle overrides below only log.
        checkMultiPermissions();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(AppCommon.Tag, "PermissionActivity - onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(AppCommon.Tag, "PermissionActivity - onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(AppCommon.Tag, "PermissionActivity - onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(AppCommon.Tag, "PermissionActivity - onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(AppCommon.Tag, "PermissionActivity - onDestroy()");
    }

    // 権限チェック
    private void checkMultiPermissions() {
        Log.d(AppCommon.Tag, "Permission check start.");

        String permission_fine_location = Manifest.permission.ACCESS_FINE_LOCATION;
        String permission_camera = Manifest.permission.CAMERA;
        // The Bluetooth permissions are named by string literal. The same literals are the case
        // labels in the result callback, so both must stay identical.
        String permission_bluetooth_connect = "android.permission.BLUETOOTH_CONNECT";
        String permission_bluetooth_scan = "android.permission.BLUETOOTH_SCAN";

        // アプリに権限が付与されているか確認する
        // 権限が付与されている ⇒ PERMISSION_GRANTED
        int permissionCheck_Fine_Location = ContextCompat.checkSelfPermission(this, permission_fine_location);
        int permissionCheck_Camera = ContextCompat.checkSelfPermission(this, permission_camera);
        // Checked on every API level but requested only from API 31 up, where these permissions
        // need runtime approval; below that this result is not used.
        int permissionCheck_BLUETOOTH_CONNECT = ContextCompat.checkSelfPermission(this, permission_bluetooth_connect);
        int permissionCheck_BLUETOOTH_SCAN = ContextCompat.checkSelfPermission(this, permission_bluetooth_scan);

        // Holds only the permissions not yet granted; an empty list means there is nothing to ask
        // for.
        ArrayList<String> reqPermissions = new ArrayList<>();

        if (permissionCheck_Fine_Location == PackageManager.PERMISSION_GRANTED) {
            Log.d(AppCommon.Tag, "ACCESS_FINE_LOCATION: Granted.");
        } else {
            Log.d(AppCommon.Tag, "ACCESS_FINE_LOCATION: Denied.");
            reqPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionCheck_Camera == PackageManager.PERMISSION_GRANTED) {
            Log.d(AppCommon.Tag, "CAMERA: Granted.");
        } else {
            Log.d(AppCommon.Tag, "CAMERA: Denied.");
            reqPermissions.add(Manifest.permission.CAMERA);
        }

        // BLUETOOTH_CONNECT/BLUETOOTH_SCANはAPIレベル31以上で権限承認が必要
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (permissionCheck_BLUETOOTH_CONNECT == PackageManager.PERMISSION_GRANTED) {
                Log.d(AppCommon.Tag, "BLUETOOTH_CONNECT: Granted.");
            } else {
                Log.d(AppCommon.Tag, "BLUETOOTH_CONNECT: Denied.");
                reqPermissions.add(permission_bluetooth_connect);
            }

            if (permissionCheck_BLUETOOTH_SCAN == PackageManager.PERMISSION_GRANTED) {
                Log.d(AppCommon.Tag, "BLUETOOTH_SCAN: Granted.");
            } else {
                Log.d(AppCommon.Tag, "BLUETOOTH_SCAN: Denied.");
                reqPermissions.add(permission_bluetooth_scan);
            }
        }

        if (!reqPermissions.isEmpty()) {
            for (String req_permission : reqPermissions.toArray(new String[0])) {
                Log.d(AppCommon.Tag, "Denied [" + req_permission + "]");
            }

            // The answer arrives later in onRequestPermissionsResult, and this activity stays open
            // while the dialog is shown.
            ActivityCompat.requestPermissions(this, reqPermissions.toArray(new String[0]),
                    REQUEST_MULTI_PERMISSIONS);
        } else {
            // Everything is already granted, so the app moves on to PhoneFileActivity and finishes
            // this activity, so back navigation does not return here.
            Intent intent = new Intent(getApplicationContext(), PhoneFileActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // ダイアログ処理からのコールバック
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(AppCommon.Tag, "Permission check response.");

        // An empty grantResults array, which the platform delivers when the request is
        // interrupted, does nothing and leaves the activity open.
        if (requestCode == REQUEST_MULTI_PERMISSIONS && grantResults.length > 0) {
            // パーミッション（権限）のリクエストの結果を取得する
            for (int i = 0; i < permissions.length; i++) {
                // Only the four permissions this activity can request have cases; any other name
                // matches none and is passed over.
                switch (permissions[i]) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d(AppCommon.Tag, "ACCESS_FINE_LOCATION: Granted.");
                        } else {
                            Log.d(AppCommon.Tag, "ACCESS_FINE_LOCATION: Denied.");
                            toastMake("位置情報の権限が拒否されました。");
                        }
                        break;
                    case Manifest.permission.CAMERA:
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d(AppCommon.Tag, "CAMERA: Granted.");
                        } else {
                            Log.d(AppCommon.Tag, "CAMERA: Denied.");
                            toastMake("カメラの権限が拒否されました。");
                        }
                        break;
                    case "android.permission.BLUETOOTH_CONNECT":
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d(AppCommon.Tag, "BLUETOOTH_CONNECT: Granted.");
                        } else {
                            Log.d(AppCommon.Tag, "BLUETOOTH_CONNECT: Denied.");
                            toastMake("BLUETOOTH_CONNECTが拒否されました。");
                        }
                        break;
                    case "android.permission.BLUETOOTH_SCAN":
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.d(AppCommon.Tag, "BLUETOOTH_SCAN: Granted.");
                        } else {
                            Log.d(AppCommon.Tag, "BLUETOOTH_SCAN: Denied.");
                            toastMake("BLUETOOTH_SCANが拒否されました。");
                        }
                        break;
                }
            }
            // Runs after the loop whatever was granted, so even a full grant ends the process. The
            // next launch re-checks and, if everything is granted, goes straight to
            // PhoneFileActivity.
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    // トースト表示を行う
    private void toastMake(String message) {
        // A long-duration toast shown on this activity's context, used for each refused
        // permission.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

}
