/*
 * Opens the barcode scanner as soon as the activity is created. A scan with content is written
 * once to a text file in the app's external Documents folder and handed to StartActivity, after
 * which this activity finishes. A cancelled scan only logs why and leaves the activity open. The
 * nested ScanFragment offers a button that starts its own scan, whose result is only logged.
 */
package jp.fenroria.maritime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class EntryActivity extends AppCompatActivity {

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; the callback runs when the scanner returns.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                if (result.getContents() == null) {
                    // スキャンから戻ってきたIntentを取得
                    Intent originalIntent = result.getOriginalIntent();
                    // A null original intent means the user backed out, and the missing-permission
                    // extra marks a scan refused for lack of camera access; any other case is not
                    // logged.
                    if (originalIntent == null) {
                        Log.d(AppCommon.Tag,"cancelled scan.");
                    } else if (originalIntent.hasExtra(Intents.Scan.MISSING_CAMERA_PERMISSION)) {
                        Log.d(AppCommon.Tag, "cancelled scan due to missing camera permission.");
                    }
                } else {
                    Log.d(AppCommon.Tag, "scanned: " + result.getContents());

                    // The file gets one line such as PHONENUMBER=<scanned text>, with no trailing
                    // newline.
                    saveFile(AppCommon.KEY_PHONENUMBER + "=" + result.getContents());

                    // The scanned text also goes to StartActivity as an intent extra under the
                    // same key.
                    startActivity(new Intent(getApplicationContext(), StartActivity.class)
                            .putExtra(AppCommon.KEY_PHONENUMBER, result.getContents()));
                    finish();
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);

        // The scan launch below runs on every onCreate, so a recreated activity, such as after
        // rotation, starts a new scan.
        Log.d(AppCommon.Tag, "EntryActivity - onCreate()");

        // QrCode読み込み処理
        barcodeLauncher.launch(new ScanOptions());
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(AppCommon.Tag, "EntryActivity - onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(AppCommon.Tag, "EntryActivity - onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(AppCommon.Tag, "EntryActivity - onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d(AppCommon.Tag, "EntryActivity - onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(AppCommon.Tag, "EntryActivity - onDestroy()");
    }

    // ファイル(テキストファイル)を保存
    public void saveFile (String data) {
        FileOutputStream outputStream = null;
        try {
            Context context = getApplicationContext();
            File file = new File(
                    context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                    AppCommon.FILENAME_PHONENUMBER);
            // createNewFile returns false when the file already exists, so a saved number is never
            // overwritten and a later scan's text is not written.
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                outputStream.write(data.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        } finally {
            // Closes the stream if write or flush threw before the close above; closing an already
            // closed FileOutputStream does nothing.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(AppCommon.Tag, e.getMessage(), e);
                }
            }
        }
    }

    public static class ScanFragment extends Fragment {
        /**
         * Registered in the field initializer, before the fragment is created, as the activity
         * result API requires.
         */
        private final ActivityResultLauncher<ScanOptions> fragmentLauncher = registerForActivityResult(new ScanContract(),
                result -> {
                    if (result.getContents() == null) {
                        Log.d(AppCommon.Tag, "cancelled from fragment.");
                    } else {
                        Log.d(AppCommon.Tag, "scanned from fragment: " + result.getContents());
                    }
                });

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_scan, container, false);
            Button scanButton = view.findViewById(R.id.scan_from_fragment);
            scanButton.setOnClickListener(v -> {
                scanFromFragment();
            });
            return view;
        }

        public void scanFromFragment() {
            fragmentLauncher.launch(new ScanOptions());
        }
    }
}
