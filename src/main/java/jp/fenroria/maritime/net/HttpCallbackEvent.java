/*
 * Callback for event responses that ignores the text and always returns true.
 */
package jp.fenroria.maritime.net;

public class HttpCallbackEvent implements IHttpCallback {
  @Override
  public boolean run(String response) {
    return true;
  }
}
