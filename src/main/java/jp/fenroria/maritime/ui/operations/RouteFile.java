/*
 * Saves a route's points to, or deletes, the text file named after the operation plus the route
 * suffix in the operation folder. save writes one comma-separated line per point, ending in CRLF:
 * name, latitude, longitude, entry radius, exit radius, a status code and the two voice file
 * names. Errors are logged, not thrown.
 */
package jp.fenroria.maritime.ui.operations;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import jp.fenroria.maritime.AppCommon;

public class RouteFile {

    private final Route route;
    private final String name;

    /**
     * The same suffix is used by OperationsFragment to find route files and derive operation
     * names.
     */
    public static final String ROUTE_FILENAME = "_R.txt";

    public RouteFile(String name, Route route) {
        this.name = name;
        this.route = route;
    }

    /**
     * 経路ファイル削除
     */
    public void delete() {
        try {
            File file = new File(AppCommon.OPERATION_DIR + File.separator + name + ROUTE_FILENAME);
            // File.delete returns false rather than throwing when the file is missing or cannot be
            // removed.
            boolean status = file.delete();

            if (!status) {
                Log.w(AppCommon.Tag, "ファイルの削除に失敗しました");
            }
        } catch(Exception e) {
            Log.e(AppCommon.Tag, e.getMessage(), e);
        }
    }

    /**
     * 経路ファイルの保存
     */
    public void save() {
        File file = new File(AppCommon.OPERATION_DIR + File.separator + name + ROUTE_FILENAME);

        if (!file.exists()) {
            try {
                boolean status = file.createNewFile();

                if (!status) {
                    Log.w(AppCommon.Tag, "ファイルの保存に失敗しました");
                }
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        }

        BufferedWriter bufferedWriter = null;

        try {
            // The file is opened in append mode, so saving to an existing file adds lines after
            // its current content.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AppCommon.OPERATION_DIR + File.separator + name + ROUTE_FILENAME, true), StandardCharsets.UTF_8));

            int count = 0;

            // The size check comes before the first-point check, so the last point is never
            // written and a one-point list writes nothing. For example, on-points A, B, C write A
            // with status 0 and B with status 2.
            for (Announce info : route.getOnPoints()) {
                int status;
                count++;

                if (count == route.getOnPoints().size()) {
                    continue;
                } else if (count == 1) {
                    status = 0;
                } else {
                    status = 2;
                }

                AnnounceVoice announceVoice = info.getAnnounceVoice();

                bufferedWriter.append(info.getName() + "," + info.getLocation().getLat() + "," + info.getLocation().getLng() + "," + info.getEntryRadius() + "," + info.getExitRadius() + "," + status + "," + announceVoice.getVoice0().getName() + "," + announceVoice.getVoice1().getName()).append("\r\n");
            }

            count = 0;

            // Same scheme for the off-points, except that the first one gets status 1.
            for (Announce info : route.getOffPoints()) {
                int status;
                count++;

                if (count == route.getOffPoints().size()) {
                    continue;
                } else if (count == 1) {
                    status = 1;
                } else {
                    status = 2;
                }

                AnnounceVoice announceVoice = info.getAnnounceVoice();

                bufferedWriter.append(info.getName() + "," + info.getLocation().getLat() + "," + info.getLocation().getLng() + "," + info.getEntryRadius() + "," + info.getExitRadius() + "," + status + "," + announceVoice.getVoice0().getName() + "," + announceVoice.getVoice1().getName()).append("\r\n");
            }

            bufferedWriter.flush();
        } catch(Exception e) {
            Log.e(AppCommon.Tag, "例外を捕捉しました", e);
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch(Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
            }
        }
    }
}
