/*
 * Builds a new EntitySignals on every call with signal1 0x30 and signal2 0x31;
 * PatliteActionFactory returns this for RT_MODE_IN_AREA_A.
 */
package jp.fenroria.maritime.external.patlite;

import android.app.Activity;
import android.content.Context;

public class PatliteAction2502 implements IPatliteAction {

    @Override
    public EntitySignals run(Activity context, final Context app, final int eventId) {
        EntitySignals signals = new EntitySignals();
        signals.setSignal1((byte) 0x30);
        signals.setSignal2((byte) 0x31);

        return signals;
    }
}
