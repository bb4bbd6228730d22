/*
 * Decides entry into and exit from a polygon area for one fix. It first computes a signed crossing
 * count of the area's edges around the fix, then applies the same counter-based status change as
 * the circle judge. Vertices are taken in list order, and the last vertex is joined back to the
 * first. A nonzero count means inside, so self-crossing outlines follow the nonzero rule. The
 * returned action is null unless the status changed and checkTimeRange passed.
 */
package jp.fenroria.maritime.ui.operations;

import android.content.Context;

import jp.fenroria.maritime.gps.NmeaMessage;

public class AreaJudgePolygon implements IJudgeShape {
    private final Context context;
    private final NmeaMessage nmeaMessage;
    private final Area area;

    public AreaJudgePolygon(Context context, NmeaMessage nmeaMessage, Area area) {
        this.context = context;
        this.nmeaMessage = nmeaMessage;
        this.area = area;
    }

    @Override
    public IActionShape run() {
        if (area == null) {
            return null;
        }
        IActionShape actionShape = null;
        int cross = 0;
        int vertex = area.getLocations().size();
        double x = nmeaMessage.Lat;
        double y = nmeaMessage.Lng;
        double currentX;
        double currentY;
        double beforeX;
        double beforeY;
        beforeX = area.getLocations().get(0).getLat();
        beforeY = area.getLocations().get(0).getLng();
        boolean beforeUpper;
        boolean currentUpper;
        // Upper means the vertex latitude is at or above the fix's latitude; lefter means the
        // vertex longitude is at or above the fix's longitude. An edge matters only when lefter
        // differs between its two ends, that is, when it straddles the fix's longitude. At least
        // one location is needed, or get(0) throws.
        beforeUpper = x <= beforeX;
        boolean beforeLefter;
        boolean currentLefter;
        beforeLefter = y <= beforeY;
        // Letting i reach vertex makes the last step close the ring with the edge from the last
        // vertex back to vertex 0. Example with the square (0,0),(0,2),(2,2),(2,0) as lat,lng and
        // the fix at (1,1): only the edge (2,2) to (2,0) counts, adding -1, so cross is -1 and the
        // fix is inside. A fix at (3,1) ends with 0, outside.
        for (int i = 1; i <= vertex; i++) {
            if (i == vertex) {
                currentX = area.getLocations().get(0).getLat();
                currentY = area.getLocations().get(0).getLng();
            } else {
                currentX = area.getLocations().get(i).getLat();
                currentY = area.getLocations().get(i).getLng();
            }

            currentUpper = x <= currentX;
            currentLefter = y <= currentY;
            if (beforeLefter != currentLefter) {
                if (beforeUpper == currentUpper) {
                    if (beforeUpper) {
                        // The sign depends on which way the edge crosses the fix's longitude, so
                        // edges on opposite sides cancel for a fix outside.
                        cross += beforeLefter ? -1 : 1;
                    }
                } else {
                    // Here the edge's ends lie on both sides in latitude, so the code interpolates
                    // the latitude where the edge meets the fix's longitude and counts the edge
                    // only if that point is at or above the fix. currentY cannot equal beforeY
                    // here because the lefter flags differ, so the division is always defined.
                    double intersectX = beforeX + (currentX - beforeX) * (y - beforeY) / (currentY - beforeY);
                    if (x <= intersectX) {
                        cross += beforeLefter ? -1 : 1;
                    }
                }
            }

            beforeX = currentX;
            beforeY = currentY;
            beforeUpper = currentUpper;
            beforeLefter = currentLefter;
        }
        // Zero means outside: an exit needs status Start and the out counter at the count
        // parameter. The nonzero branch mirrors this for entry. A fix that confirms the current
        // status clears both counters.
        if (cross == 0) {
            if (area.getAreaStatus() == EntryExit.Start) {
                if (area.getJudgeParameter().getCount() <= area.getOutCount()) {
                    area.setAreaStatus(EntryExit.OutSide);
                    if (area.checkTimeRange()) {
                        actionShape = new AreaActionPolygonOut(area);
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
        } else {
            if (area.getAreaStatus() == EntryExit.OutSide) {
                if (area.getJudgeParameter().getCount() <= area.getInCount()) {
                    area.setAreaStatus(EntryExit.Start);
                    if (area.checkTimeRange()) {
                        actionShape = new AreaActionPolygonIn(area);
                    }
                    area.clearInCount();
                    area.clearOutCount();
                } else {
                    area.setInCount();
                }
            } else {
                area.clearInCount();
                area.clearOutCount();
            }
        }
        return actionShape;
    }
}
