/*
 * Lets an async sender hand back its request code, a ResponseStatus id and the reply text.
 */
package jp.fenroria.maritime.net;

public interface AsyncTaskCallback {
    //送信結果後、メッセージ受信時、送信状態、結果データ
    void callback(RequestCode requestCode, int responseStatus, String data);
}
