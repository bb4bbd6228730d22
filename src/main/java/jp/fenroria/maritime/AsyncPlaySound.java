/*
 * Plays one sound file on a background thread and waits for it to end; when the file does not
 * exist it sounds a short system tone instead. The task's result is the ResponseStatus.Failed id,
 * or 1 when the task was cancelled.
 */
package jp.fenroria.maritime;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

import jp.fenroria.maritime.net.ResponseStatus;

public class AsyncPlaySound extends AsyncTask<Integer, Integer, Integer> {

    /** ファイルパス */
    private final String filePath;

    public AsyncPlaySound(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        int status = ResponseStatus.Failed.getId();

        try {
            // A cancel seen here only sets the status to 1; playback still goes ahead.
            if (isCancelled()) {
                // キャンセル
                Log.d(AppCommon.Tag, "キャンセルした");
                status = 1;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                // 音声無し（トーン種別24を鳴らす）
                ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 100);
                toneGenerator.startTone(24);
                // The short beep plays out before the generator is released.
                Thread.sleep(200);
                toneGenerator.release();
                return status;
            }

            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(filePath);
                mp.prepare();
            } catch (Exception e) {
                // A file that can't be read or prepared still gives its player back.
                mp.release();
                // The rethrown error reaches the outer catch, which logs it, and the task then
                // returns its status as usual.
                throw e;
            }
            mp.start();

            // 再生終了まで待機
            while (mp.isPlaying()) {
            }

            // Reached only once isPlaying turns false; the empty loop above polls it and keeps the
            // worker thread busy until the sound ends.
            mp.stop();
            mp.release();

            // onProgressUpdate is empty, so this has no visible effect.
            publishProgress(100);

        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }

        if (isCancelled()) {
            // キャンセル
            Log.d(AppCommon.Tag, "キャンセルした");
            return 1;
        } else {
            // 終了
            return status;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... percent) {
    }

    @Override
    protected void onPostExecute(Integer result) {
    }
}
