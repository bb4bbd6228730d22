/*
 * Handles a login response made of comma-separated NAME=VALUE pairs. It sets the polling interval
 * on MainActivity, rebuilds the event list from numbered EVENT_CODE/EVENT_NAME/EVENT_MODE entries,
 * and passes the loading and unloading event codes to the activity. It then rewrites truck.txt and
 * staff.txt with the activity's truck and staff numbers. A false return means a required field was
 * missing, and nothing after that point runs.
 */
package jp.fenroria.maritime.net;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.MainActivity;
import jp.fenroria.maritime.ui.events.EntityEvent;

public class HttpCallbackLogin implements IHttpCallback {

    /**
     * Must be a MainActivity, because run casts it and throws ClassCastException otherwise.
     */
    private final Activity activity;

    public HttpCallbackLogin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean run(String res) {

        MainActivity mainActivity = (MainActivity) activity;

        // The -1 limit keeps trailing empty fields, so "A=1,B=" still yields an entry for B with
        // an empty value.
        String[] values = res.split(",", -1);

        HashMap<String, String> map = new HashMap<String, String>();

        for (String nameval : values) {

            String[] data = nameval.split("=", -1);

            // Pairs without exactly one "=" are dropped, and a repeated name keeps its last value.
            if (data.length == 2) {
                map.put(data[0], data[1]);
            }
        }

        List<Integer> eventCodes = new ArrayList<Integer>();

        int nEvent = 0;

        Set<String> set = map.keySet();

        // Counted from the map's keys, so each distinct EVENT_CODE key counts once and nEvent
        // equals the size of eventCodes.
        for (String key : set) {
            if (key.startsWith("EVENT_CODE")) {
                nEvent++;
            }
        }

        for (String key : set) {
            if (key.startsWith("EVENT_CODE")) {
                // EVENT_CODE00 --> 00
                String numStr = key.replace("EVENT_CODE", "");

                // 00= --> 00
                numStr = numStr.split("=")[0];

                // Throws NumberFormatException if the key suffix is not an integer, and the
                // exception leaves run.
                int num = Integer.valueOf(numStr);

                eventCodes.add(num);
            }
        }

        // Sorting makes events go in by ascending index, since HashMap key order is unspecified.
        Collections.sort(eventCodes);

        String interval = map.get("INTERVAL");

        if (interval == null)
            return false;

        // The interval is applied before the events are cleared, so a missing INTERVAL leaves both
        // unchanged.
        mainActivity.setInterval(Integer.valueOf(interval));

        mainActivity.clearEvent();

        if (nEvent > 0) {
            for (int i = 0; i < nEvent; i++) {

                // Pads the index to two digits to rebuild the key: 5 becomes " 5" and then "05",
                // giving EVENT_CODE05, while 123 stays "123". A key sent as EVENT_CODE5 is
                // therefore looked up as EVENT_CODE05, is not found, and run returns false.
                String code = String.format("%2s", eventCodes.get(i).toString()).replace(" ", "0");

                String value = map.get("EVENT_CODE" + code);

                // Returning here keeps whatever events were already added after clearEvent.
                if (value == null)
                    return false;

                int eventCode = Integer.valueOf(value);

                value = map.get("EVENT_NAME" + code);

                if (value == null)
                    return false;

                String eventName = value;

                value = map.get("EVENT_MODE" + code);

                if (value == null)
                    return false;

                int eventMode = Integer.valueOf(value);

                EntityEvent eventEntity = new EntityEvent(eventCode, eventName,
                        eventMode);

                mainActivity.setEvent(eventEntity);
            }
        }

        // Scans the raw fields rather than the map, so every LOADING or UNLOADING entry is passed
        // on even when names repeat.
        for (String nameval : values) {

            if (nameval.startsWith("LOADING_EVENT_")) {
                if (nameval.startsWith("LOADING_EVENT_CODE")) {

                    // Without the -1 limit, an empty value such as "LOADING_EVENT_CODE01=" gives a
                    // single element and is skipped.
                    String[] data = nameval.replace("LOADING_EVENT_CODE", "").split("=");

                    if (data.length == 2) {
                        // Only checks that the suffix is an integer; a non-numeric suffix throws
                        // out of run.
                        Integer.parseInt(data[0]);
                        mainActivity.setCargoOnEvents(Integer.parseInt(data[1]));
                    }
                }
            }

            if (nameval.startsWith("UNLOADING_EVENT_")) {
                if (nameval.startsWith("UNLOADING_EVENT_CODE")) {
                    String[] data = nameval.replace("UNLOADING_EVENT_CODE", "").split("=");

                    if (data.length == 2) {
                        Integer.parseInt(data[0]);
                        mainActivity.setCargoOffEvents( Integer.parseInt(data[1]));
                    }
                }
            }
        }

        File file;

        // truck.txt

        file = new File(AppCommon.USER_DIR + File.separator + "truck.txt");
        if (file.exists()) {
            file.delete();
        }

        WriteTruckFile(mainActivity.getTruckNumber());

        // staff.txt

        file = new File(AppCommon.USER_DIR + File.separator + "staff.txt");
        if (file.exists()) {
            file.delete();
        }

        WriteStaffFile(mainActivity.getStaffNumber());

        return true;
    }

    /**
     * Appends data plus CRLF to truck.txt as UTF-8. Errors are only logged, so run still returns
     * true.
     */
    private void WriteTruckFile(String data) {

        BufferedWriter writer = null;

        try {
            try {
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(AppCommon.USER_DIR
                                + File.separator + "truck.txt", true),
                        StandardCharsets.UTF_8));

                writer.append(data).append("\r\n");

                writer.flush();

            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        } finally {
            // Closing in finally releases the stream even when append or flush failed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    Log.e(AppCommon.Tag, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Works like WriteTruckFile, but writes to staff.txt.
     */
    private void WriteStaffFile(String data) {

        BufferedWriter writer = null;

        try {
            try {
                writer = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(AppCommon.USER_DIR
                                + File.separator + "staff.txt", true),
                        StandardCharsets.UTF_8));

                writer.append(data).append("\r\n");

                writer.flush();

            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    Log.e(AppCommon.Tag, e.getMessage(), e);
                }
            }
        }
    }
}
