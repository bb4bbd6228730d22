/*
 * Stand-in for the operator's server (HttpThread.TARGET_URL, http://api.example/Mobile/cmd.aspx),
 * which can't be had here. It answers the app's six commands (LOGIN, ROUTE, LOCATION, EVENT,
 * MESSAGE, RADAR_TTM) from its data folder (stubs/data) and from what each phone sent before, in the
 * server's protocol: a form-encoded POST, answered in Shift_JIS with comma-separated key=value
 * pairs between <body> and </body>. stubs/hosts points api.example at this machine.
 */
package operator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OperatorServer {

    private static final Charset SHIFT_JIS = Charset.forName("Shift_JIS");
    private static final long PAIR_HOURS = 48;

    private final File dataDir;
    /** phone: report interval in seconds */
    private final Map<String, String> phones = new LinkedHashMap<>();
    /** code, name, mode, cargo (L loading, U unloading), paired start code */
    private final List<String[]> events = new ArrayList<>();
    /** phone, id, text */
    private final List<String[]> messages = new ArrayList<>();
    /** code, mode, name, lat, lng, radius in metres */
    private final List<String[]> zones = new ArrayList<>();

    /** what each phone sent: fixes (time, lat, lng), events (code, time), message states */
    private final Map<String, List<double[]>> reports = new HashMap<>();
    private final Map<String, List<long[]>> sentEvents = new HashMap<>();
    private final Map<String, Integer> messageStates = new HashMap<>();
    private final List<Map<String, String>> received = new ArrayList<>();
    private HttpServer server;

    public OperatorServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String[] row : rows("phones.txt")) phones.put(row[0], row[1]);
        events.addAll(rows("events.txt"));
        messages.addAll(rows("messages.txt"));
        zones.addAll(rows("zones.txt"));
        for (String[] message : messages) messageStates.put(message[0] + "/" + message[1], 0);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Mobile/cmd.aspx", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received with this CMD, oldest first, each as its decoded parameters. */
    public synchronized List<Map<String, String>> received(String command) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> request : received) {
            if (command.equals(request.get("CMD"))) list.add(request);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) request.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String answer;
        synchronized (this) {
            received.add(request);
            answer = answer(request);
        }
        byte[] page = ("<html><body>" + answer + "</body></html>").getBytes(SHIFT_JIS);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=Shift_JIS");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }

    private String answer(Map<String, String> request) throws IOException {
        String phone = request.getOrDefault("PHONE", "");
        if (!phones.containsKey(phone)) return "<<ERROR>>登録されていない電話番号です:" + phone;
        String command = request.getOrDefault("CMD", "");
        switch (command) {
            case "LOGIN": return login(phone);
            case "ROUTE": return route();
            case "LOCATION": return location(phone, request);
            case "EVENT": return event(phone, request);
            case "MESSAGE": return message(phone, request);
            case "RADAR_TTM": return radar(request);
            default: return "<<ERROR>>不明なコマンドです:" + command;
        }
    }

    private String login(String phone) {
        StringBuilder answer = new StringBuilder("CMD=LOGIN,INTERVAL=" + phones.get(phone));
        int loading = 0;
        int unloading = 0;
        for (int i = 0; i < events.size(); i++) {
            String[] event = events.get(i);
            String nn = String.format("%02d", i);
            answer.append(",EVENT_CODE").append(nn).append('=').append(event[0])
                    .append(",EVENT_NAME").append(nn).append('=').append(event[1])
                    .append(",EVENT_MODE").append(nn).append('=').append(event[2]);
            if (event[3].equals("L")) answer.append(",LOADING_EVENT_CODE").append(loading++).append('=').append(event[0]);
            if (event[3].equals("U")) answer.append(",UNLOADING_EVENT_CODE").append(unloading++).append('=').append(event[0]);
        }
        return answer.toString();
    }

    /** Each operation in data/operations, as <name>_R.txt and <name>_A.txt. */
    private String route() throws IOException {
        List<String> names = new ArrayList<>();
        File[] files = new File(dataDir, "operations").listFiles((dir, name) -> name.endsWith("_R.txt"));
        if (files != null) for (File file : files) names.add(file.getName().replace("_R.txt", ""));
        StringBuilder answer = new StringBuilder("CMD=ROUTE,COUNT=" + names.size());
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            answer.append(",NAME").append(i).append('=').append(encode(name))
                    .append(",ROUTE").append(i).append('=').append(encode(read("operations/" + name + "_R.txt")))
                    .append(",ANNOUNCE").append(i).append('=').append(encode(read("operations/" + name + "_A.txt")));
        }
        return answer.toString();
    }

    private String location(String phone, Map<String, String> request) {
        long now = System.currentTimeMillis();
        List<double[]> fixes = reports.computeIfAbsent(phone, p -> new ArrayList<>());
        String lat = request.getOrDefault("LAT", "");
        String lng = request.getOrDefault("LON", "");
        if (!lat.isEmpty() && !lng.isEmpty()) {
            fixes.add(new double[]{now / 1000, Double.parseDouble(lat), Double.parseDouble(lng)});
        }

        StringBuilder answer = new StringBuilder("CMD=LOCATION");
        String[] message = null;
        for (String[] candidate : messages) {
            if (candidate[0].equals(phone)) message = candidate;
        }
        if (message == null) {
            answer.append(",MSG_ID=-1,RECV_MSG=,MSG_STATE=-1");
        } else {
            answer.append(",MSG_ID=").append(message[1]).append(",RECV_MSG=").append(message[2])
                    .append(",MSG_STATE=").append(messageStates.get(phone + "/" + message[1]));
        }
        answer.append(",CHECK_DATETIME=").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)));

        // A warning for every zone of a mode the app asked for; its count is the phone's fixes
        // inside the zone in the seconds after the last check the app was given.
        List<String> modes = new ArrayList<>();
        int count = Integer.parseInt(request.getOrDefault("COUNT", "0"));
        for (int i = 0; i < count; i++) modes.add(request.get("EVENT_MODE" + i));
        long since = parse(request.getOrDefault("CHECK_DATETIME", ""), 0) / 1000;
        List<String> warnings = new ArrayList<>();
        for (String[] zone : zones) {
            if (!modes.contains(zone[1])) continue;
            int inside = 0;
            for (double[] fix : fixes) {
                if (fix[0] > since && distance(fix[1], fix[2], Double.parseDouble(zone[3]), Double.parseDouble(zone[4])) <= Double.parseDouble(zone[5])) inside++;
            }
            String nn = String.format("%02d", warnings.size());
            warnings.add(",EVENT_CODE" + nn + "=" + zone[0] + ",EVENT_MODE" + nn + "=" + zone[1]
                    + ",EVENT_NAME" + nn + "=" + zone[2] + ",EVENT_COUNT" + nn + "=" + inside);
        }
        answer.append(",COUNT=").append(warnings.size());
        for (String warning : warnings) answer.append(warning);
        return answer.toString();
    }

    private String event(String phone, Map<String, String> request) {
        long code = Long.parseLong(request.getOrDefault("EVENT_CODE", "-1"));
        long time = parse(request.getOrDefault("DATETIME", ""), System.currentTimeMillis());
        List<long[]> sent = sentEvents.computeIfAbsent(phone, p -> new ArrayList<>());
        for (String[] event : events) {
            if (!event[0].equals(String.valueOf(code)) || event[4].isEmpty()) continue;
            long start = Long.parseLong(event[4]);
            boolean started = false;
            for (long[] earlier : sent) {
                if (earlier[0] == start && earlier[1] <= time && time - earlier[1] <= PAIR_HOURS * 3600_000L) started = true;
            }
            if (!started) return "ERROR=[ERR_EVENT_PAIR_ERROR],CMD=EVENT,EVENT_CODE=" + code;
        }
        sent.add(new long[]{code, time});
        return "CMD=EVENT,EVENT_CODE=" + code;
    }

    private String message(String phone, Map<String, String> request) {
        String key = phone + "/" + request.getOrDefault("MESSAGE_ID", "");
        if (!messageStates.containsKey(key)) return "<<ERROR>>メッセージがありません";
        int state = Integer.parseInt(request.getOrDefault("MSG_STATE", "0"));
        messageStates.put(key, state);
        return "CMD=MESSAGE,MESSAGE_ID=" + request.get("MESSAGE_ID") + ",MSG_STATE=" + state;
    }

    private String radar(Map<String, String> request) {
        int targets = 0;
        int count = Integer.parseInt(request.getOrDefault("TARGET_COUNT", "0"));
        for (int i = 0; i < count; i++) {
            if (request.containsKey("TARGET_NUM" + i)) targets++;
        }
        return "CMD=RADAR_TTM,COUNT=" + targets;
    }

    /** As Decoder.decode reads it: UTF-16LE text, Base64, URL-encoded. */
    private static String encode(String text) {
        String base64 = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_16LE));
        return URLEncoder.encode(base64, SHIFT_JIS);
    }

    private static long parse(String dateTime, long otherwise) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime).getTime();
        } catch (ParseException e) {
            return otherwise;
        }
    }

    /** Metres between two points, on a sphere. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The data lines of a comma-separated file, '#' lines left out. */
    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : read(name).split("\r?\n")) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split(",", -1));
        }
        return rows;
    }
}
