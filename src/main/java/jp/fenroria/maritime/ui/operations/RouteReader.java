/*
 * Parses comma-separated route lines into a Route of Announce points, from either an input stream
 * or a file, with the same line rules in both read methods. Lines feed the on-point list until one
 * whose type matches AnnouncePointType.End; from that line on they feed setOffPoint, so the end
 * line lands in both. Exceptions are logged under AppCommon.Tag rather than thrown, so callers get
 * a Route that may be empty or partial.
 */
package jp.fenroria.maritime.ui.operations;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.fenroria.maritime.AppCommon;

public class RouteReader {

    public RouteReader() {
    }

    /**
     * Reads until readLine returns null; each line needs exactly eight fields: name, latitude,
     * longitude, entry radius, exit radius, point type, enter voice and exit voice. Only the two
     * voice fields may be empty, and they become empty Voice texts.
     */
    public Route read(InputStream inputStream) {
        var route = new Route();
        BufferedReader reader = null;
        try {
            InputStreamReader isr = new InputStreamReader(inputStream);
            reader = new BufferedReader(isr);
            // Direction state starts on the outbound leg and flips once to WayBack; nothing flips
            // it back, so every later accepted line goes to setOffPoint.
            var roundTrip = RoundTrip.WayTo;
            while (true) {
                var line = reader.readLine();
                if (line == null) {
                    break;
                }
                // The limit of -1 keeps trailing empty fields, so "A,35.1,139.2,50,80,1,," splits
                // into eight fields with two empty voices; without it the split gives six and the
                // line would be dropped.
                String[] array = line.split(",", -1);
                if (array.length != 8) {
                    continue;
                }
                // A malformed line is logged and skipped
                try {
                    // An empty required field skips the line silently, while a non-numeric value
                    // throws and reaches the catch below.
                    if (array[0].isEmpty()) continue;
                    String name = array[0];
                    if (array[1].isEmpty()) continue;
                    double latitude = Double.parseDouble(array[1]);
                    if (array[2].isEmpty()) continue;
                    double longitude = Double.parseDouble(array[2]);
                    if (array[3].isEmpty()) continue;
                    Double entryRadius = Double.valueOf(array[3]);
                    if (array[4].isEmpty()) continue;
                    Double exitRadius = Double.valueOf(array[4]);
                    if (array[5].isEmpty()) continue;
                    int pointType = Integer.valueOf(array[5]);
                    String toEnterVoice = "";
                    if (!array[6].isEmpty()) {
                        toEnterVoice = array[6];
                    }
                    String toExitVoice = "";
                    if (!array[7].isEmpty()) {
                        toExitVoice = array[7];
                    }
                    if (roundTrip == RoundTrip.WayTo) {
                        var point = new Announce();
                        point.setName(name);
                        point.setLocation(new Location(latitude, longitude));
                        point.setEntryRadius(entryRadius);
                        point.setExitRadius(exitRadius);
                        var toEnterVoiceParam = new Voice(toEnterVoice);
                        var toExitVoiceParam = new Voice(toExitVoice);
                        point.setAnnounceVoice(new AnnounceVoice(toEnterVoiceParam, toExitVoiceParam));
                        route.setOnPoint(point);
                        // Because the state switches before the WayBack check below, the end line
                        // is also built a second time as a separate Announce and passed to
                        // setOffPoint.
                        if (pointType == AnnouncePointType.End.getId()) {
                            roundTrip = RoundTrip.WayBack;
                        }
                    }
                    if (roundTrip == RoundTrip.WayBack) {
                        var point = new Announce();
                        point.setName(name);
                        point.setLocation(new Location(latitude, longitude));
                        point.setEntryRadius(entryRadius);
                        point.setExitRadius(exitRadius);
                        var toEnterVoiceParam = new Voice(toEnterVoice);
                        var toExitVoiceParam = new Voice(toExitVoice);
                        point.setAnnounceVoice(new AnnounceVoice(toEnterVoiceParam, toExitVoiceParam));
                        route.setOffPoint(point);
                        continue;
                    }
                    continue;
                } catch (Exception e) {
                    Log.e(AppCommon.Tag, e.getMessage(), e);
                }
            }
            // For lines P1, P2 (type End) and P3, the on points are P1 and P2, and setOffPoint
            // receives P2, P3 and then a clone of P1; an empty on list skips this step.
            if (route.getOnPoints().size() != 0) {
                route.setOffPoint(route.getOnPoints().get(0).clone());
            }
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        } finally {
            // Closing the BufferedReader also closes the wrapped InputStreamReader and the
            // caller's stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(AppCommon.Tag, e.getMessage(), e);
                }
            }
        }
        return route;
    }

    /**
     * Same parsing and direction rules as the stream overload, but the file is opened here with
     * FileReader; a missing or unreadable file is logged and yields an empty Route.
     */
    public Route read(File file) {
        var route = new Route();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            var roundTrip = RoundTrip.WayTo;
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                String[] array = line.split(",", -1);
                // A malformed line is logged and skipped
                try {
                    // The field-count check sits inside the inner try here, unlike the stream
                    // overload, with the same outcome of skipping the line.
                    if ((array.length != 8) || (array[0].isEmpty())) {
                        continue;
                    }

                    String name = array[0];
                    if (array[1].isEmpty()) continue;
                    double latitude = Double.parseDouble(array[1]);
                    if (array[2].isEmpty()) continue;
                    double longitude = Double.parseDouble(array[2]);
                    if (array[3].isEmpty()) continue;
                    Double entryRadius = Double.valueOf(array[3]);
                    if (array[4].isEmpty()) continue;
                    Double exitRadius = Double.valueOf(array[4]);
                    if (array[5].isEmpty()) continue;
                    int pointType = Integer.valueOf(array[5]);
                    String toEnterVoice = "";
                    if (!array[6].isEmpty()) {
                        toEnterVoice = array[6];
                    }
                    String toExitVoice = "";
                    if (!array[7].isEmpty()) {
                        toExitVoice = array[7];
                    }

                    if (roundTrip == RoundTrip.WayTo) {
                        var point = new Announce();
                        point.setName(name);
                        point.setLocation(new Location(latitude, longitude));
                        point.setEntryRadius(entryRadius);
                        point.setExitRadius(exitRadius);
                        var toEnterVoiceParam = new Voice(toEnterVoice);
                        var toExitVoiceParam = new Voice(toExitVoice);
                        point.setAnnounceVoice(new AnnounceVoice(toEnterVoiceParam, toExitVoiceParam));
                        route.setOnPoint(point);
                        if (pointType == AnnouncePointType.End.getId()) {
                            roundTrip = RoundTrip.WayBack;
                        }
                    }
                    if (roundTrip == RoundTrip.WayBack) {
                        var point = new Announce();
                        point.setName(name);
                        point.setLocation(new Location(latitude, longitude));
                        point.setEntryRadius(entryRadius);
                        point.setExitRadius(exitRadius);
                        var toEnterVoiceParam = new Voice(toEnterVoice);
                        var toExitVoiceParam = new Voice(toExitVoice);
                        point.setAnnounceVoice(new AnnounceVoice(toEnterVoiceParam, toExitVoiceParam));
                        route.setOffPoint(point);
                    }
                } catch (Exception e) {
                    Log.e(AppCommon.Tag, e.getMessage(), e);
                }
            }
            // As in the stream overload, a clone of the first on point is handed to setOffPoint
            // after every line has been read.
            if (route.getOnPoints().size() != 0) {
                route.setOffPoint(route.getOnPoints().get(0).clone());
            }
        } catch (Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        } finally {
            // Null here means the FileReader constructor failed, so there is nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(AppCommon.Tag, e.getMessage(), e);
                }
            }
        }
        return route;
    }
}
