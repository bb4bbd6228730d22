/*
 * Sets black text on yellow; the factory returns it for CAMERA_MODE_NO2, sharing the scheme used
 * by every camera mode branch.
 */
package jp.fenroria.maritime.external.warning;

import android.app.Activity;
import android.content.Context;

import jp.fenroria.maritime.MainActivity;

public class WarningAction1201 implements IWarningAction {

    @Override
    public void run(Activity context, Context mainActivity) {
        ((MainActivity) mainActivity).setWarningTextColor("#000000");
        ((MainActivity) mainActivity).setWarningBackgroundColor("#FFFF00");
    }
}
