/*
 * Splash screen that prepares storage and settings, then hands off to MainActivity after a timed
 * progress bar. onCreate loads the saved phone number into AppCommon and sets up the progress bar
 * only when that number is non-empty. onStart fills AppCommon's directory paths, creates missing
 * folders and empty placeholder files, and creates or backfills setting.txt. It then stores a
 * theme chosen from LOGO_TYPE in the "themeData" preferences. onResume starts a one-second timer
 * whose ticks are posted to the handler's thread and advance the bar until the hand-off, and
 * onDestroy cancels that timer.
 */
package jp.fenroria.maritime;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends AppCompatActivity {
    private static final int PERMISSION_REQUEST_CODE = 0;  // 戻り値判定用
    private SharedPreferences mPreferences;             // SharedPreferences
    private ProgressBar progressBar;
    /**
     * Null means no timer is scheduled; onResume only creates one while this is null, and a posted
     * tick returns early once onDestroy has reset it.
     */
    private Timer timer = null;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity;
     * timer ticks posted through it touch val, finish and the views on that thread.
     */
    private final Handler timerHandler = new Handler();
    /**
     * Grows by 10 on each one-second tick, so it reaches 110 on the eleventh tick, about 11
     * seconds after the timer is scheduled.
     */
    private int val = 0;
    /**
     * Set when the hand-off to MainActivity starts, so ticks still arriving afterwards do not
     * launch it a second time.
     */
    private boolean finish = false;
    // 設定データ格納用ハッシュマップ
    private final HashMap<String,String> applicationSettings = new HashMap<>();
    // 電話番号設定用
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_start);
        // 画面を常時点灯にする
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 縦固定に変更
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Context context = getApplicationContext();
        // ファイルパスを取得
        File filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        // ファイルを生成する
        file = new File(filePath, AppCommon.FILENAME_PHONENUMBER);
        // When the file is missing, AppCommon.PhoneNumber keeps whatever value it already had.
        if (file.exists()) {
            readFile();
        }
        // Opened here but only written in onStart, which runs after onCreate, so mPreferences is
        // already set when the editor is requested.
        mPreferences = StartActivity.this.getSharedPreferences("themeData", MODE_PRIVATE);
        // The progress bar and version label are only set up when a non-empty number is known.
        if (AppCommon.PhoneNumber != null) {
            if (!AppCommon.PhoneNumber.equals("")) {
                progressBar = findViewById(R.id.progressbar);
                progressBar.setMax(100);
                TextView txtVersionCodeName = findViewById(R.id.txtVersionCodeName);
                txtVersionCodeName.setText(BuildConfig.VERSION_NAME);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d(AppCommon.Tag, "StartActivity - onStart()");

        // The paths are rebuilt on each onStart from the app-specific Documents directory; every
        // folder and file step below uses these AppCommon values.
        AppCommon.DirRoot = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
        AppCommon.LOG_PATH = AppCommon.DirRoot + "/log";
        AppCommon.USER_DIR = AppCommon.DirRoot + "/user";
        AppCommon.HISTORY_PATH = AppCommon.DirRoot + "/history";
        AppCommon.OPERATION_DIR = AppCommon.DirRoot + "/operation";
        AppCommon.SOUND_DIR = AppCommon.DirRoot + "/sound";
        AppCommon.SETTING_DIR = AppCommon.DirRoot + "/setting";
        // ログフォルダがなければ生成
        File logFolder = new File(AppCommon.LOG_PATH);
        // A failed mkdirs returns from onStart, leaving the later folders, the setting file and
        // the theme unprepared; the toast is the only signal.
        if (!logFolder.exists()) {
            if (!logFolder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "ログフォルダが作成できませんでした...", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // ユーザーフォルダがなければ生成
        File userFolder = new File(AppCommon.USER_DIR);
        if (!userFolder.exists()) {
            if (!userFolder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "ユーザフォルダが作成できませんでした...", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // ユーザーフォルダに車番、乗務員を読み込むファイルを作成
        File trk = new File(AppCommon.USER_DIR + File.separator + "truck.txt");
        // Created empty so later readers find the file; a failure here is only logged and onStart
        // continues.
        if (!trk.exists()) {
            try {
                boolean result = trk.createNewFile();
                if (!result) {
                    Log.w(AppCommon.Tag, "ファイルの作成に失敗しました");
                }
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
        File stf = new File(AppCommon.USER_DIR + File.separator + "staff.txt");
        if (!stf.exists()) {
            try {
                boolean result = stf.createNewFile();
                if (!result) {
                    Log.w(AppCommon.Tag, "ファイルの作成に失敗しました");
                }
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
        // 履歴保存フォルダがなければ生成
        File hisFolder = new File(AppCommon.HISTORY_PATH);
        if (!hisFolder.exists()) {
            if (!hisFolder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "履歴フォルダが作成できませんでした...", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 端末設定用フォルダがなければ生成
        File OperationFolder = new File(AppCommon.OPERATION_DIR);
        if (!OperationFolder.exists()) {
            if (!OperationFolder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "端末設定フォルダが作成できませんでした...", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 音声保存フォルダがなければ生成
        File sndFolder = new File(AppCommon.SOUND_DIR);
        if (!sndFolder.exists()) {
            if (!sndFolder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "音声フォルダが作成できませんでした...", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // アプリケーション設定フォルダがなければ生成
        File OpsFolder = new File(AppCommon.SETTING_DIR);
        if (!OpsFolder.exists()) {
            if (!OpsFolder.mkdirs()) {
                Toast.makeText(getApplicationContext(), "アプリケーション設定フォルダが作成できませんでした...", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 設定ファイルが存在しない場合は生成
        File stfile = new File(AppCommon.SETTING_DIR + File.separator + "setting.txt");
        // A new file gets defaults for all five keys as CRLF-terminated key=value lines. If
        // createNewFile returns false, nothing is written and the file may stay empty.
        if (!stfile.exists()) {
            // 設定ファイルがない場合は、既定値で新規生成
            BufferedWriter writer = null;
            try {
                boolean bCreate = stfile.createNewFile();
                if (bCreate) {
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(stfile, true), StandardCharsets.UTF_8));
                    writer.append("SYSTEM_TYPE=0\r\n");
                    writer.append("LOGO_TYPE=0\r\n");
                    writer.append("DEVICE=0\r\n");
                    writer.append("EXTERNAL=0\r\n");
                    writer.append("OPERATION=\r\n");
                    writer.flush();
                }
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ex) {
                        Log.e(AppCommon.Tag, ex.getMessage(), ex);
                    }
                }
            }
        }
        // Checked again because the creation above may have failed; without the file, no settings
        // are read and the stored theme stays unchanged.
        if (stfile.exists()) {
            // 最初に設定ファイルから各設定を読み込み

            ReadSettingFile();

            String oldSettings = null;
            // Backfills keys missing from an existing file: the key goes into the map for the rest
            // of onStart, and the file is rewritten as its current content plus the new line. Each
            // missing key does its own read and rewrite, so a file holding only SYSTEM_TYPE and
            // LOGO_TYPE ends with DEVICE=0, EXTERNAL=0 and OPERATION= in that order.
            if (!applicationSettings.containsKey("DEVICE")) {
                applicationSettings.put("DEVICE", "0");
                oldSettings = addSetting("DEVICE", "0");
                fileWrite(new File(AppCommon.SETTING_DIR + File.separator + "setting.txt"), oldSettings);
            }
            if (!applicationSettings.containsKey("EXTERNAL")) {
                applicationSettings.put("EXTERNAL", "0");
                oldSettings = addSetting("EXTERNAL", "0");
                fileWrite(new File(AppCommon.SETTING_DIR + File.separator + "setting.txt"), oldSettings);
            }
            if (!applicationSettings.containsKey("OPERATION")) {
                applicationSettings.put("OPERATION", "");
                oldSettings = addSetting("OPERATION", "");
                fileWrite(new File(AppCommon.SETTING_DIR + File.separator + "setting.txt"), oldSettings);
            }
            // 背景色テンプレートの初期値
            SharedPreferences.Editor editor = mPreferences.edit();
            // A missing LOGO_TYPE skips the editor entirely. The values "1", "2" and "3" each
            // store a theme resource id under "theme"; any other value leaves the stored theme as
            // it was, although commit still runs.
            String logoType = applicationSettings.get("LOGO_TYPE");
            if (logoType != null) {
                switch (logoType) {
                    case "1":
                        editor.putInt("theme", R.style.Theme_Msco);
                        break;
                    case "2":
                        editor.putInt("theme", R.style.Theme_Dra);
                        break;
                    case "3":
                        // SES
                        editor.putInt("theme", R.style.Theme_Ses);
                        break;
                    default:

                        break;
                }
                // commit writes synchronously and returns a success flag, which is not checked
                // here.
                editor.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume(); Log.d(AppCommon.Tag, "StartActivity - onResume()");
        try {
            // onResume can run many times; the null check keeps a single timer across pause and
            // resume, and because only onDestroy cancels it, it keeps ticking while the activity
            // is paused.
            if (timer == null) {
                // The true argument runs the timer on a daemon thread, so it does not keep the
                // process alive.
                timer = new Timer(true);
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask.run executes on the timer's own thread; posting moves
                                // the work onto the handler's thread.
                                timerHandler.post(() -> {
                                    try {
                                        if (timer == null) return;
                                        // The bar reaches its maximum of 100 on the tenth tick.
                                        // The eleventh tick sets val to 110 and passes the check
                                        // below, and finish blocks any later tick from starting
                                        // MainActivity again.
                                        val += 10;
                                        onProgressChanged(val);
                                        if (finish) return;
                                        if (110 <= val) {
                                            finish = true;
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } catch (Exception ex) {
                                        Log.e(AppCommon.Tag, ex.getMessage(), ex);
                                    }
                                });
                            }
                        }, 1000, 1000);
            }
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
    }
    @Override
    protected void onPause() {
        super.onPause(); Log.d(AppCommon.Tag, "StartActivity - onPause()");
    }
    @Override
    protected void onStop() {
        super.onStop(); Log.d(AppCommon.Tag, "StartActivity - onStop()");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy(); Log.d(AppCommon.Tag, "StartActivity - onDestroy()");
        // Cancelling stops future ticks, and setting the field to null makes any tick already
        // posted return at its null check.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    private void onProgressChanged(int progress) {
        // Animates the bar's "progress" property from its current value to the given one over two
        // seconds, slowing toward the end; a new animation starts on each one-second tick.
        ObjectAnimator animation =
                ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(2000); //in milliseconds
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }
    // 設定ファイルを読み込む
    private void ReadSettingFile() {
        File file = new File(AppCommon.SETTING_DIR + File.separator + "setting.txt");
        BufferedReader reader = null;
        try {
            reader =
                    new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of -1 keeps trailing empty strings, so "OPERATION=" yields two items
                // and is stored with an empty value. Lines with no "=" or with more than one are
                // ignored, and a repeated key keeps its last value.
                String items[] = line.split("=", -1);
                if (items.length == 2) {
                    applicationSettings.put(items[0], items[1]);
                }
            }
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    Log.e(AppCommon.Tag, ex.getMessage(), ex);
                }
            }
        }
    }
    // 設定ファイルの内容に設定を追記した文字列を返す
    private String addSetting(String name, String text) {
        // Returns each line of the file re-terminated with CRLF, followed by name=text. If reading
        // throws, the string holds only the lines read before the failure and lacks the new entry.
        StringBuilder str = new StringBuilder();
        try {
            File file = new File(AppCommon.SETTING_DIR + File.separator + "setting.txt");
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            while (line != null) {
                str.append(line).append("\r\n");
                line = reader.readLine();
            }
            str.append(name).append("=").append(text).append("\r\n");
            reader.close();
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
        return str.toString();
    }
    // ファイル書き込み
    private static void fileWrite(File file, String data) {
        try {
            // FileWriter truncates the file, so data replaces its whole content.
            FileWriter filewriter = new FileWriter(file);
            filewriter.write(data);
            filewriter.close();
        } catch (IOException ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
    }

    /**
     * Only lines of the form KEY_PHONENUMBER=value with exactly one "=" and a non-empty value set
     * AppCommon.PhoneNumber. The last such line wins, and read errors are only logged.
     */
    private void readFile() {
        // 電話番号ファイルを読み込む
        try (FileInputStream stream = new FileInputStream(file);
             InputStreamReader sr = new InputStreamReader(stream, StandardCharsets.UTF_8);
             BufferedReader reader  = new BufferedReader(sr)) {
            String line;
            while ((line = reader.readLine()) != null) {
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
