/*
 * Sends a message status through CommandMessage away from the UI thread and reports the outcome to
 * the calling MainActivity's callback: Success when the reply contains "CMD=MESSAGE", Failed
 * otherwise. SetMessageData picks the status before execute; without it Unsent is sent. Only a
 * task built with RequestCode.MESSAGE sends anything.
 */
package jp.fenroria.maritime.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.ui.messages.MessageStatus;

/**
 * メッセージ状態を送信
 */
@SuppressWarnings({"unused", "WeakerAccess", "CanBeFinal"})
public class AsyncMessage extends AsyncTask<Integer, Integer, String> implements DialogInterface.OnCancelListener {
    //送信するメッセージ状態
    private MessageStatus messageStatus = MessageStatus.Unsent;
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
    public AsyncMessage(Context context, RequestCode requestCode){
        // context must be a MainActivity, since it is handed to CommandMessage and cast in
        // onPostExecute.
        this.context = context;
        this.requestCode = requestCode;
    }

    /**
     * メッセージ状態の設定
     *
     * @param messagestatus メッセージ状態
     */
    public void SetMessageData(MessageStatus messagestatus){
        this.messageStatus = messagestatus;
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
            //メッセージ以外は送信しない
            if (this.requestCode != RequestCode.MESSAGE) {
                // Any other request code yields an empty reply, which onPostExecute still reports
                // to MainActivity as Failed.
                return "";
            }

            //メッセージを送信
            CommandMessage cmdMessage = new CommandMessage(this.context);
            result = cmdMessage.send(this.messageStatus);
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

            // The check is a plain substring search on the raw reply text.
            int responseStatus = ResponseStatus.Failed.getId();

            //送信結果を確認,送信メッセージは送られてくるはず
            if(result.contains("CMD=MESSAGE")){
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
