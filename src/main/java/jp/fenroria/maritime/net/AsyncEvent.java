/*
 * Sends one event report in the background: doInBackground builds and sends the command through
 * CommandEvent with the event code set beforehand and keeps the GPS time that the command carried.
 * onPostExecute then tells the calling MainActivity, on the UI thread, whether the reply contains
 * "CMD=EVENT". SetEventData must be called before execute; otherwise nothing is sent and the
 * callback reports Failed.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.DateTimeFormat;
import jp.fenroria.maritime.MainActivity;

/**
 * イベントを送信
 */
@SuppressWarnings({"unused", "WeakerAccess", "CanBeFinal"})
public class AsyncEvent extends AsyncTask<Integer, Integer, String> implements DialogInterface.OnCancelListener {
    //イベントコード、-1=未設定
    private int eventCode = -1;
    //画面遷移参照用
    private Context context;
    //送信コンテキスト
    private final RequestCode requestCode;
    //送信時コマンド中に設定した日時
    private Date eventDate;

    /**
     * 送信先のActivityを指定
     *
     * @param context ActivityのContext
     * @param requestCode 送信コンテキスト
     */
    public AsyncEvent(Context context, RequestCode requestCode){
        // context must be a MainActivity, since it is passed to CommandEvent and cast for the
        // callback.
        this.context = context;
        this.requestCode = requestCode;
    }

    /**
     * イベントコードの設定
     *
     * @param eventcode イベントコード
     */
    public void SetEventData(int eventcode){
        this.eventCode = eventcode;
    }

    /**
     * コマンド送信時に設定した日時を返す
     * @return 送信時日時
     */
    public Date getDate(){
        // Set by doInBackground on the worker thread, so read it once the task has finished.
        return eventDate;
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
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
            //イベントコードが設定されていない場合異常
            if (eventCode == -1) return "";

            CommandEvent cmd = new CommandEvent(this.context);
            // send returns the reply text, or "" when it fails, which onPostExecute reports as
            // Failed.
            result = cmd.send(eventCode);

            //送信時の日時を保持
            eventDate = cmd.getDate();
            // eventDate holds the GPS time placed in the command; getDate returns null until this
            // line has run.
            Log.d(AppCommon.Tag, "AsyncEvent " + DateTimeFormat.forPattern(eventDate, "yyyy/MM/dd HH:mm:ss"));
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

            // Success only when the reply echoes the command name; an empty or error reply counts
            // as Failed.
            int responseStatus = ResponseStatus.Failed.getId();

            //送信結果を確認,送信メッセージは送られてくるはず
            if (result.contains("CMD=EVENT")) {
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
