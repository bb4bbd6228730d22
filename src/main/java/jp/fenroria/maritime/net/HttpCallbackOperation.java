/*
 * Handles an operations response of comma-separated NAME=VALUE pairs. COUNT gives how many
 * operations follow, and each one has NAMEi, ROUTEi and ANNOUNCEi keyed by a zero-based index. All
 * entries are collected first, so a missing field returns false before any file is touched. Each
 * entry is then decoded, parsed by RouteReader and AreaReader, and written to a route file and an
 * area file named after the operation.
 */
package jp.fenroria.maritime.net;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.fenroria.maritime.AppCommon;
import jp.fenroria.maritime.ui.operations.AreaFile;
import jp.fenroria.maritime.ui.operations.AreaReader;
import jp.fenroria.maritime.ui.operations.Decoder;
import jp.fenroria.maritime.ui.operations.Operation;
import jp.fenroria.maritime.ui.operations.OperationSource;
import jp.fenroria.maritime.ui.operations.RouteFile;
import jp.fenroria.maritime.ui.operations.RouteReader;

public class HttpCallbackOperation implements IHttpCallback {

    @Override
    public boolean run(String res) {

        String[] values = res.split(",", -1);

        HashMap<String, String> map = new HashMap<String, String>();

        for (String nameval : values) {
            String[] data = nameval.split("=", -1);
            if (data.length == 2) {
                map.put(data[0], data[1]);
            }
        }

        String value = map.get("COUNT");
        if (value == null)
            return false;

        // A non-numeric COUNT throws NumberFormatException out of run. A count of zero or below
        // saves nothing and returns true.
        int count = Integer.valueOf(value);

        if (count == 0)
            return true;

        List<OperationSource> sources = new ArrayList<OperationSource>();

        for (int i = 0; i < count; i++) {

            OperationSource operation = new OperationSource();

            // Indices are not padded: COUNT=2 needs NAME0 and NAME1, not NAME00.
            value = map.get("NAME" + i);
            if (value == null)
                return false;

            operation.setName(value);

            value = map.get("ROUTE" + i);
            if (value == null)
                return false;

            operation.setRoute(value);

            value = map.get("ANNOUNCE" + i);
            if (value == null)
                return false;

            operation.setAnnounce(value);

            sources.add(operation);
        }

        for (int i = 0; i < sources.size(); i++) {

            Operation operation = new Operation();

            // NAME

            String name = Decoder.decode(sources.get(i).getName());

            operation.setName(name);

            // ROUTE

            String route = Decoder.decode(sources.get(i).getRoute());

            InputStream routeStream;

            try {
                // The decoded text reaches the readers as UTF-8 bytes. If this step throws, only
                // this entry is skipped and later entries still run.
                routeStream = new ByteArrayInputStream(route.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
                continue;
            }

            operation.setRoute(new RouteReader().read(routeStream));

            // ANNOUNCE

            String announce = Decoder.decode(sources.get(i).getAnnounce());

            InputStream announceStream;

            try {
                announceStream = new ByteArrayInputStream(announce.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.e(AppCommon.Tag, e.getMessage(), e);
                continue;
            }

            operation.setAreas(new AreaReader().read(announceStream));

            // Route File

            RouteFile routeFile = new RouteFile(name, operation.getRoute());

            // Existing files for this operation name are deleted and then saved again from this
            // response.
            routeFile.delete();

            routeFile.save();

            // Area File

            AreaFile areaFile = new AreaFile(name, operation.getAreas());

            areaFile.delete();

            areaFile.save();
        }

        return true;
    }
}
