/*
 * Handles a radar response by calling remove on the activity's radar queue and ignoring the
 * response text. Any exception, including the activity not being a MainActivity, is logged and
 * reported as false.
 */
package jp.fenroria.maritime.net;

import android.app.Activity;
import android.util.Log;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;

public class HttpCallbackRadar implements IHttpCallback {

    private final Activity activity;

    public HttpCallbackRadar(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean run(String res) {

        try {

            MainActivity mainActivity = (MainActivity) activity;

            mainActivity.getQueueRadar().remove();
        }
        catch (Exception e)
        {
            Log.e(AppCommon.Tag, e.getMessage(), e);

            return false;
        }

        return true;
    }
}
