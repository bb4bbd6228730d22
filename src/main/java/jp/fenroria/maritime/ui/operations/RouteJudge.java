/*
 * Advances the announcement state of each point on the current leg for one GPS fix and publishes
 * the result to MainActivity. run takes the on-points on the way to, or the off-points on the way
 * back, and does nothing while the trip is Unknown. For each point it measures the distance, moves
 * the point's EntryExit state and plays its voices on entry. It then sets the view index,
 * background colour, current point name and distance text on the activity. Passing the last point
 * of a leg switches the activity to the other leg and resets every point to OutSide. The context
 * must be a MainActivity.
 */
package jp.fenroria.maritime.ui.operations;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.List;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.AsyncPlaySound;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.gps.NmeaMessage;

public class RouteJudge {
    private final Route route;
    private final NmeaMessage nmeaMessage;
    private final Context context;

    public RouteJudge(Context context, NmeaMessage nmeaMessage, Route route) {
        this.context = context;
        this.nmeaMessage = nmeaMessage;
        this.route = route;
    }

    /**
     * Per-point states: OutSide goes to StartIn inside the entry radius, then to Start on the next
     * fix still inside. Any state but Stop or StopIn goes to StopIn inside the exit radius, then
     * to Stop. Stop or StopIn goes to Passed once outside the exit radius. The exit check is
     * tested first, so a point that lies within both radii while OutSide goes straight to StopIn
     * and its voices are not played.
     */
    public void run() {
        MainActivity context = (MainActivity)this.context;

        if (context.getCurrentRoundTrip() == RoundTrip.WayTo) {
            if (route.getOnPoints() == null) return;
            if (route.getOnPoints().size() == 0) return;

            List<Announce> onPoints = route.getOnPoints();

            if (onPoints == null) return;
            if (onPoints.size() == 0) return;

            for (int i = 0; i < onPoints.size(); i++) {
                Announce announce = onPoints.get(i);
                Double nmeaLat = nmeaMessage.Lat;
                Double nmeaLng = nmeaMessage.Lng;
                Double latNum = announce.getLocation().getLat();
                Double lngNum =  announce.getLocation().getLng();

                // Distance in metres between the fix and the point; the boxed Doubles are unboxed
                // for the call, so a null coordinate throws before the calculation.
                Double distance =calculateDistance(nmeaLat, nmeaLng, latNum, lngNum);

                if (distance <= announce.getExitRadius() && (announce.getAnnounceStatus() != EntryExit.Stop && announce.getAnnounceStatus() != EntryExit.StopIn)) {
                    announce.setAnnounceStatus(EntryExit.StopIn);
                    // Reaching a point's exit radius moves the view on to the following point; for
                    // example, point 1 of 3 sets index 2.
                    context.setAnnounceViewIndex(i + 1);
                    context.setAnnounceBackColor("#0000ff");	// 次ポイントに移る場合には青背景

                    // An index equal to the list size means the last point was reached. With 3
                    // on-points, reaching point 2 gives index 3, which flips the trip to the way
                    // back and shows the last off-point as the destination.
                    if (onPoints.size() == context.getAnnounceViewIndex()) {
                        // As on the way back, the view index goes back to 0 for the next leg's
                        // first point.
                        context.setAnnounceViewIndex(0);

                        context.setCurrentRoundTrip(RoundTrip.WayBack);

                        if (route.getOffPoints() != null) {
                            int offPointsSize = route.getOffPoints().size();

                            if (offPointsSize > 0) {
                                context.setDestination(route.getOffPoints().get(offPointsSize - 1).getName());
                            }
                        }

                        // Every status on both lists is reset so that the next pass over either
                        // leg starts from OutSide.
                        for (int j = 0; j < route.getOnPoints().size(); j++) {
                            route.getOnPoints().get(j).setAnnounceStatus(EntryExit.OutSide);
                        }

                        for (int j = 0; j < route.getOffPoints().size(); j++) {
                            route.getOffPoints().get(j).setAnnounceStatus(EntryExit.OutSide);
                        }
                    }
                } else if (distance <= announce.getEntryRadius() && announce.getAnnounceStatus() == EntryExit.OutSide) {
                    announce.setAnnounceStatus(EntryExit.StartIn);
                    context.setAnnounceViewIndex(i);
                    context.setAnnounceBackColor("#FF0000");	// 乗込場所では赤くする

                    AnnounceVoice announceVoice = announce.getAnnounceVoice();

                    // Each non-empty voice name starts its own AsyncPlaySound on a file in the
                    // sound folder.
                    if (!announceVoice.getVoice0().getName().isEmpty()) {
                        AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + announceVoice.getVoice0().getName());
                        asyncPlaySound.execute();
                    }

                    if (!announceVoice.getVoice1().getName().isEmpty()) {
                        AsyncPlaySound asyncPlaySound2 = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + announceVoice.getVoice1().getName());
                        asyncPlaySound2.execute();
                    }
                } else if (distance <= announce.getEntryRadius() && announce.getAnnounceStatus() == EntryExit.StartIn) {
                    announce.setAnnounceStatus(EntryExit.Start);
                } else if (distance <= announce.getExitRadius() && announce.getAnnounceStatus() == EntryExit.StopIn) {
                    announce.setAnnounceStatus(EntryExit.Stop);
                } else if (distance > announce.getExitRadius() && (announce.getAnnounceStatus() == EntryExit.Stop || announce.getAnnounceStatus() == EntryExit.StopIn)) {
                    announce.setAnnounceStatus(EntryExit.Passed);
                }

                // This runs after the state update, so a change made for an earlier point in the
                // same loop is shown here: if point 1 set index 2, iteration 2 shows point 2's
                // name and distance.
                if (context.getAnnounceViewIndex() == i) {
                    // The name is rewritten when the point differs from the last one shown, and on
                    // every fix while index 0 is shown.
                    if (context.getAnnounceSoughtIndex() == 0 || context.getAnnounceSoughtIndex() != i) {
                        context.setCurrentAnnounce(onPoints.get(context.getAnnounceViewIndex()).getName());
                        context.setAnnounceSoughtIndex(i);
                    }

                    // The distance is shown as raw Double text, such as "123.45678", with no
                    // rounding.
                    context.setNextAnnounce(distance.toString());
                }
            }
        } else if (context.getCurrentRoundTrip() == RoundTrip.WayBack) {
            // Mirror of the way-to branch over the off-points; reaching the last off-point
            // switches back to the way to and shows the last on-point as the destination.
            if (route.getOffPoints() == null) return;
            if (route.getOffPoints().size() == 0) return;

            List<Announce> offPoints = route.getOffPoints();

            if (offPoints == null) return;
            if (offPoints.size() == 0) return;

            for (int i = 0; i < offPoints.size(); i++) {
                Announce announce = offPoints.get(i);
                Double nmeaLat = nmeaMessage.Lat;
                Double nmeaLng = nmeaMessage.Lng;
                Double latNum = announce.getLocation().getLat();
                Double lngNum = announce.getLocation().getLng();

                Double distance = calculateDistance(nmeaLat, nmeaLng, latNum, lngNum);

                if (distance <= announce.getExitRadius() && (announce.getAnnounceStatus() != EntryExit.Stop && announce.getAnnounceStatus() != EntryExit.StopIn)) {
                    announce.setAnnounceStatus(EntryExit.StopIn);
                    context.setAnnounceViewIndex(i + 1);
                    context.setAnnounceBackColor("#0000ff");	// 次ポイントに移る場合には青背景

                    if (offPoints.size() == context.getAnnounceViewIndex()) {
                        context.setAnnounceViewIndex(0);

                        context.setCurrentRoundTrip(RoundTrip.WayTo);

                        if (route.getOnPoints() != null) {
                            int onPointsSize = route.getOnPoints().size();

                            if (onPointsSize > 0) {
                                context.setDestination(route.getOnPoints().get(onPointsSize - 1).getName());
                            }
                        }

                        for (int j = 0; j < route.getOnPoints().size(); j++) {
                            route.getOnPoints().get(j).setAnnounceStatus(EntryExit.OutSide);
                        }

                        for (int j = 0; j < route.getOffPoints().size(); j++) {
                            route.getOffPoints().get(j).setAnnounceStatus(EntryExit.OutSide);
                        }
                    }
                } else if (distance <= announce.getEntryRadius() && announce.getAnnounceStatus() == EntryExit.OutSide) {
                    announce.setAnnounceStatus(EntryExit.StartIn);
                    context.setAnnounceViewIndex(i);
                    context.setAnnounceBackColor("#FF0000");	// 進入時には赤背景

                    AnnounceVoice announceVoice = announce.getAnnounceVoice();

                    if (!announceVoice.getVoice0().getName().isEmpty()) {
                        AsyncPlaySound asyncPlaySound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + announceVoice.getVoice0().getName());
                        asyncPlaySound.execute();
                    }

                    if (!announceVoice.getVoice1().getName().isEmpty()) {
                        AsyncPlaySound asyncPlaySound2 = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + announceVoice.getVoice1().getName());
                        asyncPlaySound2.execute();
                    }
                } else if (distance <= announce.getEntryRadius() && announce.getAnnounceStatus() == EntryExit.StartIn) {
                    announce.setAnnounceStatus(EntryExit.Start);
                } else if (distance <= announce.getExitRadius() && announce.getAnnounceStatus() == EntryExit.StopIn) {
                    announce.setAnnounceStatus(EntryExit.Stop);
                } else if (distance > announce.getExitRadius() && (announce.getAnnounceStatus() == EntryExit.Stop || announce.getAnnounceStatus() == EntryExit.StopIn)) {
                    announce.setAnnounceStatus(EntryExit.Passed);
                }

                if (context.getAnnounceViewIndex() == i) {
                    if (context.getAnnounceSoughtIndex() == 0 || context.getAnnounceSoughtIndex() != i) {
                        context.setCurrentAnnounce(offPoints.get(context.getAnnounceViewIndex()).getName());
                        context.setAnnounceSoughtIndex(i);
                    }

                    context.setNextAnnounce(distance.toString());
                }
            }
        }
    }

    // 2点間の距離計算(m)
    private double calculateDistance(double y1, double x1, double y2, double x2) {
        // The arguments are latitude then longitude in degrees, first for the fix and then for the
        // point.
        double result = 0;

        // Flat approximation: the latitude and longitude differences in degrees are each scaled to
        // metres and combined by Pythagoras, with the longitude scale shrunk by the cosine of the
        // second point's latitude.
        double m_radLat = 12713504 * Math.PI;
        // 6378137 is the WGS84 equatorial radius and the factor converts degrees to radians, so
        // this is the circumference at latitude y2. At the equator, a 0.001 degree longitude
        // difference gives about 40075017 / 360 * 0.001 ≈ 111 m.
        double m_radLat_lat1 = 6378137 * Math.cos(y2 * 0.0174532925199433) * 2 * Math.PI;

        try {
            result = Math.sqrt(Math.pow((y2 - y1) * (m_radLat / 360), 2) + Math.pow((x2 - x1) * (m_radLat_lat1 / 360), 2));
        }  catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
            result = -1;
        }

        return result;
    }
}
