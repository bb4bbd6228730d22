/*
 * Decides entry into and exit from a circular area for one fix, using the area's first location as
 * the centre and its entry radius as the boundary. A status change needs the Area's in or out
 * counter to have reached the count parameter; until then each fix on the new side calls
 * setInCount or setOutCount. Any other fix clears both counters, so only consecutive fixes lead to
 * a change. The returned action is null unless the status changed and checkTimeRange passed.
 */
package jp.fenroria.maritime.ui.operations;

import android.content.Context;
import android.util.Log;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.gps.NmeaMessage;

public class AreaJudgeCircle implements IJudgeShape {
    private final Context context;
    private final NmeaMessage nmeaMessage;
    private final Area area;

    public AreaJudgeCircle(Context context, NmeaMessage nmeaMessage, Area area) {
        this.context = context;
        this.nmeaMessage = nmeaMessage;
        this.area = area;
    }

    @Override
    public IActionShape run() {
        if (area == null) return null;
        IActionShape actionShape = null;
        double x1 = nmeaMessage.Lat;
        double y1 = nmeaMessage.Lng;
        double x2 = area.getLocations().get(0).getLat();
        double y2 = area.getLocations().get(0).getLng();
        Double distance = calculateDistance(x1, y1, x2, y2);
        // A distance exactly equal to the radius counts as inside. When checkTimeRange fails, the
        // status still flips and the counters still clear; only the action is withheld.
        if (distance <= area.getEntryRadius() && area.getAreaStatus() == EntryExit.OutSide) {
            if (area.getJudgeParameter().getCount() <= area.getInCount()) {
                area.setAreaStatus(EntryExit.Start);
                if (area.checkTimeRange()) {
                    actionShape = new AreaActionCircleIn(area);
                }
                area.clearInCount();
                area.clearOutCount();
            } else {
                area.setInCount();
            }
        } else if (area.getEntryRadius() < distance && area.getAreaStatus() == EntryExit.Start) {
            if (area.getJudgeParameter().getCount() <= area.getOutCount()) {
                area.setAreaStatus(EntryExit.OutSide);
                if (area.checkTimeRange()) {
                    actionShape = new AreaActionCircleOut(area);
                }
                area.clearInCount();
                area.clearOutCount();
            } else {
                area.setOutCount();
            }
        } else {
            area.clearInCount();
            area.clearOutCount();
        }
        return actionShape;
    }

    /**
     * Flat approximation with x as latitude and y as longitude. Each degree difference is scaled
     * by one circumference divided by 360; the parallel is shortened by the cosine of the centre's
     * latitude, converted from degrees to radians for Math.cos. For example, 0.001 degree of
     * latitude gives about 6356752*2*pi/360*0.001, which is about 110.9 in the constants' units,
     * and getEntryRadius must use those same units. If any exception occurs, the method logs it
     * and returns -1.
     */
    private double calculateDistance(double x1, double y1, double x2, double y2) {
        // 子午線一周の長さ
        double meridian = 6356752 * 2 * Math.PI;
        double radian = 0.0174532925199433 * x2;

        double distance;
        try {
            // 緯度x2における緯線一周の長さ
            double parallel = Math.cos(radian) * 6378137 * 2 * Math.PI;
            distance = Math.sqrt((Math.pow((x2 - x1) * (meridian / 360.0), 2.0) + Math.pow((y2 - y1) * (parallel / 360.0), 2.0)));
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
            distance = -1;
        }
        return distance;
    }
}
