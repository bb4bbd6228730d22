/*
 * Plays a polygon area's outside voices and reports its outside event through MainActivity. The
 * sounds start first, whatever the event is. When the event code is not -1, it queues the event
 * request and updates the activity's date, selected event and event name. The area name and sound
 * names are recorded on the activity in every case.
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
import jp.fenroria.maritime.ui.events.EntityEvent;

public class AreaActionPolygonOut implements IActionShape {

    private final Area area;

    public AreaActionPolygonOut(Area area) {
        this.area = area;
    }

    // runs when the position leaves the polygon
    @Override
    public void run(Context context, NmeaMessage gpsData) {
        // sound 0
        AreaVoice voice = area.getVoiceOutside();
        // An empty name skips that sound. These checks sit outside the try, so a null voice or
        // name throws out of run instead of being logged.
        if (!voice.getVoice0().getName().isEmpty()) {
            new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + voice.getVoice0().getName()).execute();
        }
        // sound 1
        if (!voice.getVoice1().getName().isEmpty()){
            new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + voice.getVoice1().getName()).execute();
        }

        // send event to server.
        EventOutside outEvent = area.getEventOutside();
        try {
            // The context must be a MainActivity; any other context throws ClassCastException,
            // which the catch logs, and nothing is recorded.
            MainActivity activity = (MainActivity) context;
            CommandEvent command = new CommandEvent(activity);
            if (area.getEventOutside().getCode()!=-1) {
                activity.getRequestThread().addAsyncSend(command.getRequest(outEvent.getCode()), 10);
                activity.setDate(command.getDate());
            }
            EntityEvent entityEvent = new EntityEvent(area.getEventOutside().getCode(),area.getEventOutside().getName(), -1);
            if (area.getEventOutside().getCode() != -1) {
                activity.setSelectedEvent(entityEvent);
            }
            activity.setAreaName(area.getName());
            activity.setSoundName0(voice.getVoice0().getName());
            activity.setSoundName1(voice.getVoice1().getName());
            if (outEvent.getCode() != -1) {
                activity.setEventName(outEvent.getName());
            }
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }

    }

}
