/*
 * Accepts a message response and always reports success without reading it.
 */
package jp.fenroria.maritime.net;

public class HttpCallbackMessage implements IHttpCallback {

    @Override
    public boolean run(String res) {

        return true;
    }
}
