/*
 * Sets white text on a red background, the one action here with white text; the factory returns it
 * for RT_MODE_IN_AREA_S.
 */
package jp.fenroria.maritime.external.warning;

import android.app.Activity;
import android.content.Context;

import jp.fenroria.maritime.MainActivity;

public class WarningAction2501 implements IWarningAction {

    @Override
    public void run(Activity context, Context mainActivity) {
        // 文字色
        ((MainActivity) mainActivity).setWarningTextColor("#FFFFFF");
        // 背景色
        ((MainActivity) mainActivity).setWarningBackgroundColor("#FF0000");
    }

}
