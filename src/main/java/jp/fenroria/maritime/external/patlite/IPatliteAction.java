/*
 * Produces an EntitySignals pair; PatliteActionFactory picks the implementation by event id.
 */
package jp.fenroria.maritime.external.patlite;

import android.app.Activity;
import android.content.Context;

public interface IPatliteAction {
    EntitySignals run(Activity context, final Context app, final int eventId);
}
