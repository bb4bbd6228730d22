/*
 * Handles one response string and returns whether it was processed.
 */
package jp.fenroria.maritime.net;

public interface IHttpCallback {

    public boolean run(String res);

}
