/*
 * Sets black text on light green; the factory returns it for RT_MODE_IN_AREA_C, mirroring the
 * colours of the AIS counterpart WarningAction1104.
 */
package jp.fenroria.maritime.external.warning;

import android.app.Activity;
import android.content.Context;

import jp.fenroria.maritime.MainActivity;

public class WarningAction2503 implements IWarningAction {

    @Override
    public void run(Activity context, Context mainActivity) {
        // 文字色
        ((MainActivity) mainActivity).setWarningTextColor("#000000");
        // 背景色
        ((MainActivity) mainActivity).setWarningBackgroundColor("#90EE90");
    }

}
