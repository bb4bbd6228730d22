/*
 * Callback contract for an action run with an Android context and one parsed NMEA message.
 */
package jp.fenroria.maritime.ui.operations;

import android.content.Context;

import jp.fenroria.maritime.gps.NmeaMessage;

public interface IActionShape {
    public void run(Context context, NmeaMessage nmeaMessage);
}
