/*
 * Routes the app at launch according to whether a saved phone-number file exists in the app's
 * external Documents directory. When it does, readFile loads the number into the shared
 * AppCommon.PhoneNumber, and StartActivity is opened with that number as an extra; otherwise
 * EntryActivity is opened. The activity finishes itself inside onCreate, so it never stays on the
 * back stack.
 */
package jp.fenroria.maritime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class PhoneFileActivity extends AppCompatActivity {
    // 電話番号設定用
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_file);
        Log.d(AppCommon.Tag, "PhoneFileActivity - onCreate()");
        final Context context = getApplicationContext();
        // ファイルパスを取得
        File filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // ファイルを生成する
        file = new File(filePath, AppCommon.FILENAME_PHONENUMBER);
        // readFile has to run before the Intent is built, because putExtra copies
        // AppCommon.PhoneNumber at that moment; if no line matches, the extra carries whatever
        // value the field already held.
        if (file.exists()) {
            readFile();
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.putExtra(AppCommon.KEY_PHONENUMBER, AppCommon.PhoneNumber);
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(getApplicationContext(), EntryActivity.class);
            startActivity(intent);
        }
        // Runs after either startActivity call, so pressing back from the next screen does not
        // return to this routing screen.
        finish();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.d(AppCommon.Tag, "PhoneFileActivity - onStart()");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(AppCommon.Tag, "PhoneFileActivity - onResume()");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(AppCommon.Tag, "PhoneFileActivity - onPause()");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(AppCommon.Tag, "PhoneFileActivity - onStop()");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(AppCommon.Tag, "PhoneFileActivity - onDestroy()");
    }

    private void readFile() {
        // 電話番号ファイルを読み込む
        try (FileInputStream stream = new FileInputStream(file);
             InputStreamReader sr = new InputStreamReader(stream, StandardCharsets.UTF_8);
             BufferedReader reader  = new BufferedReader(sr)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty strings, so "KEY=" gives one item and is skipped, and
                // a value containing "=" gives three items and is also skipped; a later matching
                // line overwrites an earlier one.
                String items[] = line.split("=");
                if (items.length == 2) {
                    if (items[0].equals(AppCommon.KEY_PHONENUMBER))
                        AppCommon.PhoneNumber = items[1];
                }
            }
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }
    }
}
