/*
 * Plays an area's speed voices and, when the speed event code is not -1, queues that event's
 * request through MainActivity and stores the request date. Unlike the entry and exit actions, it
 * records no area, sound or event names on the activity.
 */
package jp.fenroria.maritime.ui.operations;

import android.content.Context;
import android.util.Log;

import java.io.File;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.AsyncPlaySound;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.gps.NmeaMessage;
import jp.fenroria.maritime.net.CommandEvent;

public class AreaActionSpeed implements IActionShape {

    private final Area area;

    public AreaActionSpeed(Area area) {
        this.area = area;
    }

    @Override
    public void run(Context context, NmeaMessage gpsData) {
        // sound 0
        AreaVoice voice = area.getVoiceSpeed();
        if (!voice.getVoice0().getName().isEmpty()) {
            new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + voice.getVoice0().getName()).execute();
        }
        // sound 1
        if (!voice.getVoice1().getName().isEmpty()){
            new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + voice.getVoice1().getName()).execute();
        }

        EventSpeed speedEvent = area.getEventSpeed();
        // A code of -1 means there is no speed event, so only the sounds play and run returns
        // before touching the context.
        if(speedEvent.getCode() == -1){
            return;
        }

        try {
            // A context that is not a MainActivity fails the cast, the catch logs it, and no
            // request is sent.
            MainActivity activity = (MainActivity) context;
            CommandEvent command = new CommandEvent(activity);
            activity.getRequestThread().addAsyncSend(command.getRequest(speedEvent.getCode()),10);
            activity.setDate(command.getDate());
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }

    }


}
