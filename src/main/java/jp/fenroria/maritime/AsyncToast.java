/*
 * Shows a short Toast with a fixed message once its background step finishes, and that step only
 * checks for cancellation.
 */
package jp.fenroria.maritime;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import jp.fenroria.maritime.net.ResponseStatus;

/**
 * Toast (Androidの出力文字表示)
 */
class AsyncToast extends AsyncTask<Integer, Integer, Integer> {

    private final String msg;
    private final Context context;

    public AsyncToast(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        int status = ResponseStatus.Failed.getId();

        try {

            // A cancel before this point sets status 1, but onPostExecute never reads the result.
            if (isCancelled()) {
                // キャンセル
                Log.d(AppCommon.Tag, "キャンセルした");
                status = 1;
            }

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

    /**
     * onPostExecute runs on the UI thread, which Toast.show needs; a cancelled task gets
     * onCancelled instead, so no toast appears.
     */
    @Override
    protected void onPostExecute(Integer result) {

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();

    }
}
