/*
 * Contract returned by the factory; run restyles the warning display.
 */
package jp.fenroria.maritime.external.warning;

import android.app.Activity;
import android.content.Context;

public interface IWarningAction {

    public void run(Activity activity, Context context);
}
