/*
 * Sets black text on a yellow background; the factory returns it for CAMERA_MODE_NO1, and the
 * Context argument must be a MainActivity.
 */
package jp.fenroria.maritime.external.warning;

import android.app.Activity;
import android.content.Context;

import jp.fenroria.maritime.MainActivity;

public class WarningAction1200 implements IWarningAction {

    @Override
    public void run(Activity context, Context mainActivity) {
        ((MainActivity) mainActivity).setWarningTextColor("#000000");
        ((MainActivity) mainActivity).setWarningBackgroundColor("#FFFF00");
    }
}
