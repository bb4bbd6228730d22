/*
 * Sends the operation-state command through CommandOperation away from the UI thread and reports
 * it to the calling MainActivity's callback. The reply counts as Success only when it contains
 * "CMD=ROUTE", and the context is cleared after one callback.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;

/**
 * 運行状態を送信
 */
@SuppressWarnings({"WeakerAccess", "TryFinallyCanBeTryWithResources"})
public class AsyncOperation extends AsyncTask<Integer, Integer, String> {
    //画面遷移参照用
    private Context context;
    //送信コンテキスト
    private final RequestCode requestCode;

    /**
     * 送信先のActivityを指定
     *
     * @param context ActivityのContext
     * @param requestCode 送信コンテキスト
     */
    public AsyncOperation(Context context, RequestCode requestCode){
        // context must be a MainActivity, since it goes to CommandOperation and is cast in
        // onPostExecute.
        this.context = context;
        this.requestCode = requestCode;
    }


    @Override
    protected void onCancelled() {
    }


    @Override
    protected void onPreExecute() {
    }


    @Override
    protected String doInBackground(Integer... integers) {
        //バックグラウンドで実施
        //一応初期値を設定
        String result = "";
        try{
            CommandOperation cmd = new CommandOperation(this.context);
            result = cmd.send();
            // Progress 100 goes to onProgressUpdate, which is empty.
            publishProgress(100);

        }catch(Exception ex){
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }

        //onPostExecuteメソッドに渡す
        return result;
    }


    @Override
    protected void onProgressUpdate(Integer... integers) {
    }


    @Override
    protected void onPostExecute(String result) {
        //実行結果処理
        //doInBackgroundの戻り値が引数になる

        try{
            //contextが設定されていないと画面遷移する意味がない
            if (context == null) return;

            int responseStatus = ResponseStatus.Failed.getId();

            //送信結果を確認,送信メッセージは送られてくるはず
            if (result.contains("CMD=ROUTE")) {
                // An empty reply from a failed send lacks the marker and is reported as Failed.
                responseStatus = ResponseStatus.Success.getId();
            }
            ((MainActivity)context).callback(requestCode, responseStatus, result);

            //次回に向けてクリア
            context = null;
        }catch(Exception ex){
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }

    }
}
