/*
 * Checks one NMEA fix against each area and runs whatever actions result. Two filters are applied
 * before any position test. An area with a load status set is skipped unless that status matches
 * the load status kept on MainActivity. An area with a round trip other than 0 is skipped unless
 * it matches MainActivity's current round trip. For areas that pass, a circle or polygon judge
 * chosen by shape runs and its action runs at once; the speed judge then runs for the same area
 * unless the fix's speed is negative.
 */
package jp.fenroria.maritime.ui.operations;

import android.content.Context;
import android.util.Log;

import java.util.List;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.gps.NmeaMessage;
import jp.fenroria.maritime.ui.events.EntityEvent;

public class AreaJudge {
    private final Context context;
    private final NmeaMessage nmeaMessage;
    private final List<Area> areas;

    public AreaJudge(Context context, NmeaMessage nmeaMessage, List<Area> areas) {
        this.context = context;
        this.nmeaMessage = nmeaMessage;
        this.areas = areas;
    }

    public void run() {
        if (areas == null) return;
        if (areas.size() == 0) return;

        for (Area area : areas) {
            // Unknown-shape areas skip both the shape and the speed judgement.
            if (area.getShape() == Shape.Unknown) {
                continue;
            }
            AreaJudgeParameter areaJudgeParameter = area.getJudgeParameter();
            int ParameterLoadStatus = areaJudgeParameter.getLoadStatus().getId();
            int ParameterRoundTrip = areaJudgeParameter.getRoundTrip().getId();
            if (ParameterLoadStatus != -1) {
                // Here context must be the MainActivity, or the cast throws ClassCastException.
                // The selected event updates the shared load status before the comparison: a code
                // in the cargo-off list sets 0 and a code in the cargo-on list sets 1. The on list
                // is checked second, so it wins if a code is in both. The updated status stays on
                // MainActivity for the later areas in this loop and for later calls.
                MainActivity mainActivity = (MainActivity) context;
                EntityEvent event = mainActivity.getSelectedEvent();
                if (event != null) {
                    if (mainActivity.getCargoOffEvents().size() != 0) {
                        for (int code : mainActivity.getCargoOffEvents()) {
                            if (event.getCode() == code) {
                                mainActivity.setEventLoadStatus(0);
                            }
                        }
                    }
                    if (mainActivity.getCargoOnEvents().size() != 0) {
                        for (int code : mainActivity.getCargoOnEvents()) {
                            if (event.getCode() == code) {
                                mainActivity.setEventLoadStatus(1);
                            }
                        }
                    }
                }
                if (ParameterLoadStatus != -1) {
                    // A mismatch skips the area, so neither its shape action nor its speed action
                    // runs for this fix.
                    if (ParameterLoadStatus != mainActivity.getEventLoadStatus()) {
                        Log.d(AppCommon.Tag, "B:" + ParameterLoadStatus + " != " + mainActivity.getEventLoadStatus());
                        continue;
                    }
                }
            }
            // For round trip, 0, not -1, is the value that turns this filter off.
            if (ParameterRoundTrip != 0) {
                MainActivity mainActivity = (MainActivity) context;
                if (ParameterRoundTrip != mainActivity.getCurrentRoundTrip().getId()) {
                    Log.d(AppCommon.Tag, "A:" + ParameterRoundTrip + " != " + mainActivity.getCurrentRoundTrip().getId());
                    continue;
                }
            }

            // Only Circle and Rectangle get a judge, and Rectangle uses the general polygon test
            // over all its locations. Any other shape runs no shape action but still reaches the
            // speed judge below.
            IJudgeShape judgeShape = null;
            if (area.getShape() == Shape.Circle) {
                judgeShape = new AreaJudgeCircle(context, nmeaMessage, area);
            } else if (area.getShape() == Shape.Rectangle) {
                judgeShape = new AreaJudgePolygon(context, nmeaMessage, area);
            }
            IActionShape actionShape = null;
            if (judgeShape != null) {
                actionShape = judgeShape.run();
            }
            if (actionShape != null) {
                actionShape.run(context, nmeaMessage);
            }
            // A negative speed skips only the speed judgement; the shape action for this area has
            // already run by this point.
            if (nmeaMessage.Speed < 0) {
                continue;
            }
            AreaJudgeSpeed areaJudgeSpeed = new AreaJudgeSpeed(context, nmeaMessage, area);
            actionShape = areaJudgeSpeed.run();
            if (actionShape == null) continue;
            actionShape.run(context, nmeaMessage);
        }
    }
}
