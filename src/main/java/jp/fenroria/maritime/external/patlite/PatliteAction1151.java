/*
 * Builds a new EntitySignals on every call, setting signal1 to 0x38 and signal2 to 0x30, the same
 * pair PatliteAction1000 returns.
 */
package jp.fenroria.maritime.external.patlite;

import android.app.Activity;
import android.content.Context;

public class PatliteAction1151 implements IPatliteAction {
    @Override
    public EntitySignals run(Activity context, final Context app, final int eventId) {
        EntitySignals signals = new EntitySignals();
        signals.setSignal1((byte) 0x38);
        signals.setSignal2((byte) 0x30);

        return signals;
    }
}
