/*
 * Serializes a list of areas into a UTF-8 text file in the operation directory, and deletes that
 * file again. For each area, save writes one header line of 19 comma-separated fields, then that
 * area's coordinate lines, each ended with CRLF. delete removes the same file. Both methods build
 * the path from AppCommon.OPERATION_DIR, the name given to the constructor and AREA_FILENAME, so
 * one instance always addresses one file. Exceptions are logged and not passed to the caller.
 */
package jp.fenroria.maritime.ui.operations;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.DateTimeFormat;

public class AreaFile {
    /**
     * Suffix added to the instance name: with a name of route1 the file is
     * OPERATION_DIR/route1_A.txt.
     */
    public static final String AREA_FILENAME = "_A.txt";

    private final String name;
    /**
     * The list is stored as passed, not copied, so whatever it holds when save runs is what gets
     * written.
     */
    private final List<Area> areas;

    public AreaFile(String name, List<Area> areas) {
        this.name = name;
        this.areas = areas;
    }

    /**
     * A false return from File.delete, which includes the file not existing, only logs a warning
     * and the method returns normally.
     */
    public void delete() {
        try {
            File file = new File(AppCommon.OPERATION_DIR + File.separator + name + AREA_FILENAME);
            if (!file.delete()) {
                Log.w(AppCommon.Tag, "ファイルの削除に失敗しました");
            }
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
    }

    /**
     * Writes Circle and Rectangle areas in list order; areas of any other shape produce no lines.
     * The stream opens in append mode, so lines go after whatever the file already holds; only a
     * preceding delete leaves a file with just the current list.
     */
    public void save() {
        File file = new File(AppCommon.OPERATION_DIR + File.separator + name + AREA_FILENAME);
        // A missing file is first created empty. If that fails, the warning is logged and the
        // write below is still attempted.
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    Log.w(AppCommon.Tag, "ファイルの保存に失敗しました");
                }
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
        BufferedWriter writer = null;
        try {
            // The true argument selects append mode. UTF-8 is set explicitly so names are encoded
            // the same way whatever the platform default is.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(AppCommon.OPERATION_DIR + File.separator + name + AREA_FILENAME, true),
                    StandardCharsets.UTF_8));

            for (Area area : areas) {
                // Header field order for both shapes: name, shape id, inside voices 0 and 1,
                // outside voices 0 and 1, speed voices 0 and 1, inside/outside/speed event codes,
                // the same three event names, round trip id, time range, speed range, count, and
                // load status.
                if (area.getShape() == Shape.Circle) {
                    String line = area.getName() + ",";
                    line += area.getShape().getId() + ",";
                    AreaVoice areaVoiceInside = area.getVoiceInside();
                    // An optional field writes its value only when it is set, but every field
                    // except the last is always followed by its comma, so columns keep fixed
                    // positions. For example, an area with only a count of 3 set ends its header
                    // with ,,,3, followed by an empty load-status field.
                    if (!areaVoiceInside.getVoice0().getName().isEmpty()) {
                        line += areaVoiceInside.getVoice0().getName();
                    }
                    line += ",";
                    if (!areaVoiceInside.getVoice1().getName().isEmpty()) {
                        line += areaVoiceInside.getVoice1().getName();
                    }
                    line += ",";
                    AreaVoice areaVoiceOutside = area.getVoiceOutside();
                    if (!areaVoiceOutside.getVoice0().getName().isEmpty()) {
                        line += areaVoiceOutside.getVoice0().getName();
                    }
                    line += ",";
                    if (!areaVoiceOutside.getVoice1().getName().isEmpty()) {
                        line += areaVoiceOutside.getVoice1().getName();
                    }
                    line += ",";
                    AreaVoice areaVoiceSpeed = area.getVoiceSpeed();
                    if (!areaVoiceSpeed.getVoice0().getName().isEmpty()) {
                        line += areaVoiceSpeed.getVoice0().getName();
                    }
                    line += ",";
                    if (!areaVoiceSpeed.getVoice1().getName().isEmpty()) {
                        line += areaVoiceSpeed.getVoice1().getName();
                    }
                    line += ",";
                    EventInside eventInside = area.getEventInside();
                    EventOutside eventOutside = area.getEventOutside();
                    EventSpeed eventSpeed = area.getEventSpeed();
                    // An event code of -1 means no event and leaves the column empty; any other
                    // code is written in decimal.
                    if (eventInside.getCode() != -1) {
                        line += String.valueOf(eventInside.getCode());
                    }
                    line += ",";
                    if (eventOutside.getCode() != -1) {
                        line += String.valueOf(eventOutside.getCode());
                    }
                    line += ",";
                    if (eventSpeed.getCode() != -1) {
                        line += String.valueOf(eventSpeed.getCode());
                    }
                    line += ",";
                    if (!eventInside.getName().isEmpty()) {
                        line += eventInside.getName();
                    }
                    line += ",";
                    if (!eventOutside.getName().isEmpty()) {
                        line += eventOutside.getName();
                    }
                    line += ",";
                    if (!eventSpeed.getName().isEmpty()) {
                        line += eventSpeed.getName();
                    }
                    line += ",";
                    // RoundTrip.Unknown leaves the column empty; any other value writes its
                    // numeric id.
                    if (area.getJudgeParameter().getRoundTrip() != RoundTrip.Unknown) {
                        line += area.getJudgeParameter().getRoundTrip().getId();
                    }
                    line += ",";
                    Date begin = area.getJudgeParameter().getBeginEnd().getBegin();
                    Date end = area.getJudgeParameter().getBeginEnd().getEnd();
                    // new Date(Long.MIN_VALUE) marks an unset time, and Date.equals compares the
                    // millisecond values. The range is written only when both ends are set, so
                    // 08:30 and 17:00 give 08:30-17:00, and a range with just one end set is
                    // dropped entirely.
                    if (!begin.equals(new Date(Long.MIN_VALUE)) && !end.equals(new Date(Long.MIN_VALUE))) {
                        line += DateTimeFormat.forPattern(begin, "HH:mm") + "-" + DateTimeFormat.forPattern(end, "HH:mm");
                    }
                    line += ",";
                    // The speed range follows the same rule: both min and max must differ from -1,
                    // and the field is then written as min-max.
                    if (area.getJudgeParameter().getSpeed().getMin() != -1 && area.getJudgeParameter().getSpeed().getMax() != -1) {
                        line += area.getJudgeParameter().getSpeed().getMin() + "-" + area.getJudgeParameter().getSpeed().getMax();
                    }
                    line += ",";
                    // A count of -1 means unset and leaves the column empty.
                    if (area.getJudgeParameter().getCount() != -1) {
                        line += area.getJudgeParameter().getCount();
                    }
                    line += ",";
                    if (area.getJudgeParameter().getLoadStatus() != LoadStatus.Unknown) {
                        line += area.getJudgeParameter().getLoadStatus().getId();
                    }
                    writer.append(line).append("\r\n");

                    // A circle gets exactly one coordinate line: the first location as the centre,
                    // then the entry radius, left empty when it is NaN. This line keeps a trailing
                    // comma. An empty location list makes get(0) throw, which ends the whole loop
                    // in the catch below.
                    line = area.getLocations().get(0).getLat() + ",";
                    line += area.getLocations().get(0).getLng() + ",";
                    if (!Double.isNaN(area.getEntryRadius())) {
                        line += area.getEntryRadius();
                    }
                    line += ",";
                    writer.append(line).append("\r\n");
                } else if (area.getShape() == Shape.Rectangle) {
                    String line = area.getName() + ",";
                    line += area.getShape().getId() + ",";
                    AreaVoice areaVoiceInside = area.getVoiceInside();
                    if (!areaVoiceInside.getVoice0().getName().isEmpty()) {
                        line += areaVoiceInside.getVoice0().getName();
                    }
                    line += ",";
                    if (!areaVoiceInside.getVoice1().getName().isEmpty()) {
                        line += areaVoiceInside.getVoice1().getName();
                    }
                    line += ",";
                    AreaVoice areaVoiceOutside = area.getVoiceOutside();
                    if (!areaVoiceOutside.getVoice0().getName().isEmpty()) {
                        line += areaVoiceOutside.getVoice0().getName();
                    }
                    line += ",";
                    if (!areaVoiceOutside.getVoice1().getName().isEmpty()) {
                        line += areaVoiceOutside.getVoice1().getName();
                    }
                    line += ",";
                    AreaVoice areaVoiceSpeed = area.getVoiceSpeed();
                    if (!areaVoiceSpeed.getVoice0().getName().isEmpty()) {
                        line += areaVoiceSpeed.getVoice0().getName();
                    }
                    line += ",";
                    if (!areaVoiceSpeed.getVoice1().getName().isEmpty()) {
                        line += areaVoiceSpeed.getVoice1().getName();
                    }
                    line += ",";
                    EventInside eventInside = area.getEventInside();
                    EventOutside eventOutside = area.getEventOutside();
                    EventSpeed eventSpeed = area.getEventSpeed();
                    if (eventInside.getCode() != -1) {
                        line += String.valueOf(eventInside.getCode());
                    }
                    line += ",";
                    if (eventOutside.getCode() != -1) {
                        line += String.valueOf(eventOutside.getCode());
                    }
                    line += ",";
                    if (eventSpeed.getCode() != -1) {
                        line += String.valueOf(eventSpeed.getCode());
                    }
                    line += ",";
                    if (!eventInside.getName().isEmpty()) {
                        line += eventInside.getName();
                    }
                    line += ",";
                    if (!eventOutside.getName().isEmpty()) {
                        line += eventOutside.getName();
                    }
                    line += ",";
                    if (!eventSpeed.getName().isEmpty()) {
                        line += eventSpeed.getName();
                    }
                    line += ",";
                    if (area.getJudgeParameter().getRoundTrip() != RoundTrip.Unknown) {
                        line += area.getJudgeParameter().getRoundTrip().getId();
                    }
                    line += ",";
                    Date begin = area.getJudgeParameter().getBeginEnd().getBegin();
                    Date end = area.getJudgeParameter().getBeginEnd().getEnd();
                    if (!begin.equals(new Date(Long.MIN_VALUE)) && !end.equals(new Date(Long.MIN_VALUE))) {
                        line += DateTimeFormat.forPattern(begin, "HH:mm") + "-" + DateTimeFormat.forPattern(end, "HH:mm");
                    }
                    line += ",";
                    if (area.getJudgeParameter().getSpeed().getMin() != -1 && area.getJudgeParameter().getSpeed().getMax() != -1) {
                        line += area.getJudgeParameter().getSpeed().getMin() + "-" + area.getJudgeParameter().getSpeed().getMax();
                    }
                    line += ",";
                    if (area.getJudgeParameter().getCount() != -1) {
                        line += String.valueOf(area.getJudgeParameter().getCount());
                    }
                    line += ",";
                    if (area.getJudgeParameter().getLoadStatus() != LoadStatus.Unknown) {
                        line += String.valueOf(area.getJudgeParameter().getLoadStatus().getId());
                    }
                    writer.append(line).append("\r\n");

                    // Each location becomes a lat,lng line, with no radius and no trailing comma.
                    // The count of coordinate lines after the header therefore equals the vertex
                    // count.
                    for (int i = 0; i < area.getLocations().size(); i++) {
                        line = area.getLocations().get(i).getLat() + ",";
                        line += area.getLocations().get(i).getLng();
                        writer.append(line).append("\r\n");
                    }
                }
            }

            writer.flush();
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        } finally {
            // writer is still null if opening the stream threw, and then there is nothing to
            // close.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {
                    Log.e(AppCommon.Tag, ex.getMessage(), ex);
                }
            }
        }
    }
}
