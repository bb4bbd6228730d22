/*
 * Tests call these in a fixed order: server() first, then started() to run StartActivity over
 * freshly written files, then main() or home(), and close() after every test. The server and the
 * activity controllers live in static fields, so one server and one set of activities belong to a
 * test at a time. Files live in the app's Documents folder; waitFor alternates real sleeps with
 * runs of the main looper so answers from background threads get handled.
 */
package jp.fenroria.maritime;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import operator.OperatorServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: the app's start-up, the stand-in server, the clock, GNSS input. */
final class TestApp {
    /**
     * started() writes this number; the server answers every request from a phone missing from its
     * phones.txt with an error, so the sample data must list it.
     */
    static final String PHONE = "09012345678";
    /**
     * Relative to the directory the tests run in.
     */
    static final File DATA = new File("stubs/data");

    private static final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * server(File) overwrites this without stopping the one before, so close() must run between
     * servers.
     */
    private static OperatorServer server;

    private TestApp() {
    }

    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
    }

    static OperatorServer server() throws Exception {
        return server(DATA);
    }

    /** The stand-in on its sample data less the phone's message, which would open the messages screen. */
    static OperatorServer serverWithoutMessage() throws Exception {
        // Copies the whole sample tree into a new temporary folder, keeping relative paths, so
        // emptying messages.txt below leaves DATA untouched.
        File data = Files.createTempDirectory("stubs").toFile();
        try (Stream<Path> files = Files.walk(DATA.toPath())) {
            for (Path path : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(path)) write(new File(data, DATA.toPath().relativize(path).toString()), read(path.toFile()));
            }
        }
        // An empty messages.txt gives the constructor no message rows, so every LOCATION answer
        // carries MSG_ID -1.
        write(new File(data, "messages.txt"), "");
        return server(data);
    }

    private static OperatorServer server(File data) throws Exception {
        // The constructor reads the data files at once; the bind to port 80 fails while an earlier
        // server still holds it.
        server = new OperatorServer(data);
        server.start(80);
        return server;
    }

    static <T extends android.app.Activity> ActivityController<T> track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    /** Ends what a test started: the activities (and with them their threads), the server. */
    static void close() {
        for (ActivityController<?> controller : controllers) {
            try {
                // A throwing controller must not keep the rest, or the server, from being closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app itself
            }
        }
        controllers.clear();
        // Tests that start no server, such as StartupTest, leave it null.
        if (server != null) server.stop();
        server = null;
    }

    static File documents() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
    }

    static void write(File file, String text) throws Exception {
        // Creates missing parent folders; any old content is replaced.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * What a scan leaves (the phone number) and a setting.txt with these lines ("KEY=VALUE") in
     * place of the defaults, then StartActivity's start on them: folders, theme.
     */
    static void started(String... settings) throws Exception {
        String text = "SYSTEM_TYPE=0\r\nLOGO_TYPE=0\r\nDEVICE=0\r\nEXTERNAL=0\r\nOPERATION=\r\n";
        for (String setting : settings) {
            // Each setting replaces the default line of its key: LOGO_TYPE=2 gives the pattern
            // (?m)^LOGO_TYPE=.*$, which swaps LOGO_TYPE=0 and keeps the CRLF, since '.' and '$'
            // stop before the line end. A key not among the defaults changes nothing; a setting
            // without '=' gives an empty key and replaces every line; '$' or '\' are read by
            // replaceAll as replacement syntax.
            text = text.replaceAll("(?m)^" + setting.substring(0, setting.indexOf('=') + 1) + ".*$", setting);
        }
        write(new File(documents(), "setting/setting.txt"), text);
        write(new File(documents(), "phonenumber.txt"), "PHONENUMBER=" + PHONE);
        // Run to destroy and not tracked: only the folders and theme it leaves are wanted.
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
    }

    /** Copies the stand-in's sample operation into operation/, as the route download writes it. */
    static void operation() throws Exception {
        for (File file : new File(DATA, "operations").listFiles()) {
            // Files.copy without options fails on an existing target, so OPERATION_DIR must exist
            // and not yet hold these files.
            Files.copy(file.toPath(), new File(AppCommon.OPERATION_DIR, file.getName()).toPath());
        }
    }

    /** Three more operations beside it, each with one area of its own name. */
    static void otherOperations() throws Exception {
        for (String name : new String[]{"甲航路", "乙航路", "丙航路"}) {
            // Each route file gets two rows; each announce file one header row named after the
            // operation and one position row.
            write(new File(AppCommon.OPERATION_DIR, name + "_R.txt"), "甲,34.0,135.0,100,10,0,,\r\n乙,34.1,135.1,100,10,1,,\r\n");
            write(new File(AppCommon.OPERATION_DIR, name + "_A.txt"), name + ",1,,,,,,,,,,,,,,,,0,\r\n34.0,135.0,100,\r\n");
        }
    }

    static MainActivity main() {
        // Tracked for close(); idle() runs the queued UI work so the first screen is attached.
        MainActivity main = track(Robolectric.buildActivity(MainActivity.class)).setup().get();
        idle();
        return main;
    }

    /** MainActivity, logged in at the stand-in: the home screen. */
    static MainActivity home() {
        MainActivity main = main();
        // Logs in at once, so the server must already be running.
        login(main);
        return main;
    }

    static void login(MainActivity main) {
        View view = fragment(main).getView();
        ((TextInputEditText) view.findViewById(R.id.truck_text_edit)).setText("第一丸");
        ((TextInputEditText) view.findViewById(R.id.staff_text_edit)).setText("S001");
        // Needs the login screen to be the one shown; the home screen only follows the server's
        // answer, hence the 5 s wait.
        view.findViewById(R.id.login_button).performClick();
        waitFor(() -> fragment(main) instanceof jp.fenroria.maritime.ui.home.HomeFragment, 5000);
    }

    /** The screen the nav host shows. */
    static Fragment fragment(MainActivity main) {
        // get(0) throws if no screen is attached yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getFragments().get(0);
    }

    static void idle() {
        // Runs the tasks queued on the main looper; they do not run by themselves, so taps and
        // callbacks are followed by this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass (timers, threads, the server) while the main looper runs. */
    static void waitFor(BooleanSupplier condition, long millis) {
        // The condition is checked before each 50 ms sleep, and the test fails with timed out if
        // it is still false once the deadline passes; 5000 ms allows about 100 tries.
        long end = System.currentTimeMillis() + millis;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(50);
            idle();
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** NMEA 0183 sentence with its XOR checksum. */
    static String sentence(String body) {
        int sum = 0;
        // XOR of every character between '$' and '*': a body of just A gives 0x41, so $A*41.
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X", body, sum);
    }

    /** GGA and VTG for a fix at this position, course and speed, now. */
    static String[] fix(int quality, double lat, double lng, double course, double kmh) {
        SimpleDateFormat time = new SimpleDateFormat("HHmmss.SS", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Degrees and decimal minutes: 34.6030 gives 34 and 0.6030 x 60 = 36.18, so 3436.1800, and
        // 135.2900 gives 13517.4000; N and E are fixed, so only northern and eastern positions
        // fit.
        String gga = String.format(Locale.US, "GPGGA,%s,%02d%07.4f,N,%03d%07.4f,E,%d,08,1.0,10.0,M,35.0,M,,",
                time.format(new Date()), (int) lat, (lat % 1) * 60, (int) lng, (lng % 1) * 60, quality);
        // The speed goes twice: 8 km/h is 8 / 1.852 = 4.3 knots, then 8.0 km/h.
        String vtg = String.format(Locale.US, "GPVTG,%.1f,T,,M,%.1f,N,%.1f,K,A", course, kmh / 1.852, kmh);
        return new String[]{sentence(gga), sentence(vtg)};
    }

    /** The phone's GNSS hands these sentences to the app. */
    static void gnss(String... sentences) {
        for (String sentence : sentences) nmea(sentence + "\r\n");
    }

    /** One NMEA callback of the phone's location manager, as it comes. */
    static void nmea(String text) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow hands the text to the app's registered NMEA listeners with the current time;
        // idle() then runs what they posted.
        shadowOf(manager).simulateNmeaMessage(text, System.currentTimeMillis());
        idle();
    }
}
