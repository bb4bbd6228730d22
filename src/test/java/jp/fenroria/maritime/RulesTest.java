/*
 * Tests the rules that MainActivity's helpers apply: the Bluetooth radar reader's TTM filter,
 * route and area files written and read back, area entry and exit judged by AreaJudge, route
 * guidance by RouteJudge, warning banners, and refusal of malformed server answers. Every test
 * gets a freshly started activity in main, and the judges write their results both into the Area
 * or Announce objects they are given and into main, where the assertions read them. Areas come
 * from CSV text parsed in memory, positions from bare NmeaMessage objects, and route fixtures from
 * the DATA directory, so each test builds exactly the input its rule needs. Status fields change
 * only through repeated judge runs, so the number of runs per fix is part of each check.
 */
package jp.fenroria.maritime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.fenroria.maritime.gps.NmeaMessage;
import jp.fenroria.maritime.net.HttpCallbackLocation;
import jp.fenroria.maritime.net.HttpCallbackLogin;
import jp.fenroria.maritime.net.HttpCallbackOperation;
import jp.fenroria.maritime.net.RequestCode;
import jp.fenroria.maritime.ui.devices.EntityRadar;
import jp.fenroria.maritime.ui.devices.RadarStatus;
import jp.fenroria.maritime.ui.events.EntityEvent;
import jp.fenroria.maritime.ui.operations.Announce;
import jp.fenroria.maritime.ui.operations.Area;
import jp.fenroria.maritime.ui.operations.AreaFile;
import jp.fenroria.maritime.ui.operations.AreaJudge;
import jp.fenroria.maritime.ui.operations.AreaReader;
import jp.fenroria.maritime.ui.operations.EntryExit;
import jp.fenroria.maritime.ui.operations.LoadStatus;
import jp.fenroria.maritime.ui.operations.RoundTrip;
import jp.fenroria.maritime.ui.operations.Route;
import jp.fenroria.maritime.ui.operations.RouteFile;
import jp.fenroria.maritime.ui.operations.RouteJudge;
import jp.fenroria.maritime.ui.operations.RouteReader;
import jp.fenroria.maritime.ui.operations.Shape;

import static jp.fenroria.maritime.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the jobs rest on, run on the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Rebuilt in setUp for every test; AreaJudge, RouteJudge and the callbacks write their results
     * into it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Startup order: permissions first, then the app files, then the activity.
        grantAll();
        started();
        main = main();
    }

    @After
    public void tearDown() {
        TestApp.close();
    }

    /** ThreadRadar passes on every complete line, and as a target only a TTM line that is whole and valid. */
    @Test
    public void radarKeepsOnlyValidTargets() throws Exception {
        // The line counter is a one-element array so the anonymous handler can increment it.
        List<Object> targets = new ArrayList<>();
        int[] lines = {0};
        // The handler sits on the main looper: Receive messages carry an EntityRadar whose number
        // is recorded, and Message messages are counted once per complete line.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == RadarStatus.Receive.getId()) targets.add(((EntityRadar) message.obj).getNumber());
                if (message.what == RadarStatus.Message.getId()) lines[0]++;
            }
        };
        ThreadRadar radar = new ThreadRadar("00:11:22:33:44:66", false, handler);
        // The radar thread connects before it starts reading.
        radar.connect();
        radar.start();
        // A socket for the same device and service UUID gives the test its shadow, and bytes
        // written to its input feeder are what the radar thread reads.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Only 11, 12 and 13 may pass: 12 has extra trailing fields and 13 differs only in its
        // lower-case checksum. 14 was altered after its checksum was made, 15 has K instead of N
        // as its unit, 16 has R instead of T after the bearing, 17 has an empty distance, 18 is
        // missing a field, and the GGA line is no TTM at all.
        String[] input = {
                sentence("RATTM,11,1.50,45.0,T,12.0,90.0,T,0.5,3.0,N,A,T,"),
                sentence("RATTM,12,0.80,10.0,T,5.0,20.0,T,0.1,1.0,N,B,T,,120000.00,A"),
                lowerCaseSum(sentence("RATTM,13,1.50,45.0,T,12.0,90.0,T,0.5,3.0,N,X,T,")),
                sentence("RATTM,14,1.50,45.0,T,12.0,90.0,T,0.5,3.0,N,D,T,").replace("14,1.50", "14,1.55"),
                sentence("RATTM,15,1.50,45.0,T,12.0,90.0,T,0.5,3.0,K,E,T,"),
                sentence("RATTM,16,1.50,45.0,R,12.0,90.0,T,0.5,3.0,N,F,T,"),
                sentence("RATTM,17,,45.0,T,12.0,90.0,T,0.5,3.0,N,G,T,"),
                sentence("RATTM,18,1.50,45.0,T,12.0,90.0,T,0.5,N,H,T,"),
                sentence("GPGGA,120000.00,3500.0000,N,13900.0000,E,1,07,1.0,10.0,M,35.0,M,,"),
        };
        // Every line, the last included, ends in CRLF so that all of them are complete.
        shadowOf(socket).getInputStreamFeeder().write((String.join("\r\n", input) + "\r\n").getBytes(StandardCharsets.US_ASCII));

        // Waiting until all nine lines are reported ensures every target has been handled before
        // the thread is cancelled.
        waitFor(() -> lines[0] == input.length, 5000);
        radar.cancel();
        assertEquals(List.of(11, 12, 13), targets);
    }

    /** A route written by RouteFile reads back as the same legs. */
    @Test
    public void routeFileRoundTrip() throws Exception {
        Route route = new RouteReader().read(new File(DATA, "operations/本港航路_R.txt"));
        new RouteFile("試験", route).save();
        Route read = new RouteReader().read(new File(AppCommon.OPERATION_DIR, "試験" + RouteFile.ROUTE_FILENAME));

        assertEquals(describe(route.getOnPoints()), describe(read.getOnPoints()));
        assertEquals(describe(route.getOffPoints()), describe(read.getOffPoints()));
        // The off legs run from the pier back to port, every point with radii 150 and 30; nothing
        // follows the bar because each point's second voice is empty.
        assertEquals("[北桟橋 34.61/135.31 150.0/30.0 到着.wav|, 第二灯浮標 34.605/135.295 150.0/30.0 灯浮標.wav|, 本港 34.6/135.3 150.0/30.0 出港.wav|]",
                describe(read.getOffPoints()));
        // writeObject throws NotSerializableException if anything reachable from an Announce is
        // not serializable, so this line is the check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(read.getOnPoints().get(0));
    }

    /** Areas written by AreaFile read back with their shape, voices, events and conditions. */
    @Test
    public void areaFileRoundTrip() throws Exception {
        // Going by the assertions: a name, a shape code, five voices, then event codes 401 to 403
        // with their names, round trip 2 as WayBack, a time window, the speed range 5 to 12, count
        // 3 and load status 1 as On, followed by the centre and radius lines.
        List<Area> areas = areas("円,11,a.wav,b.wav,c.wav,,e.wav,,401,402,403,入,出,速,2,08:30-17:00,5-12,3,1\r\n"
                + "34.5,135.5,250,\r\n"
                + "多角,2,,,,,,,404,,,入2,,,,,,,\r\n34.0,135.0\r\n34.0,135.1\r\n34.1,135.1\r\n");
        new AreaFile("試験", areas).save();
        List<Area> read = new AreaReader().read(new File(AppCommon.OPERATION_DIR, "試験" + AreaFile.AREA_FILENAME));

        assertEquals(2, read.size());
        Area circle = read.get(0);
        assertEquals(Shape.Circle, circle.getShape());
        assertEquals(250.0, circle.getEntryRadius(), 0);
        assertEquals("a.wav b.wav c.wav  e.wav", circle.getVoiceInside().getVoice0().getName() + " " + circle.getVoiceInside().getVoice1().getName()
                + " " + circle.getVoiceOutside().getVoice0().getName() + " " + circle.getVoiceOutside().getVoice1().getName()
                + " " + circle.getVoiceSpeed().getVoice0().getName());
        assertEquals("401 入 402 出 403 速", circle.getEventInside().getCode() + " " + circle.getEventInside().getName() + " "
                + circle.getEventOutside().getCode() + " " + circle.getEventOutside().getName() + " "
                + circle.getEventSpeed().getCode() + " " + circle.getEventSpeed().getName());
        assertEquals(RoundTrip.WayBack, circle.getJudgeParameter().getRoundTrip());
        assertEquals("08:30-17:00", DateTimeFormat.forPattern(circle.getJudgeParameter().getBeginEnd().getBegin(), "HH:mm")
                + "-" + DateTimeFormat.forPattern(circle.getJudgeParameter().getBeginEnd().getEnd(), "HH:mm"));
        assertEquals(5, circle.getJudgeParameter().getSpeed().getMin());
        assertEquals(12, circle.getJudgeParameter().getSpeed().getMax());
        assertEquals(3, circle.getJudgeParameter().getCount());
        assertEquals(LoadStatus.On, circle.getJudgeParameter().getLoadStatus());
        Area polygon = read.get(1);
        // Shape code 2 reads as Shape.Rectangle, here with three corners.
        assertEquals(Shape.Rectangle, polygon.getShape());
        assertEquals(3, polygon.getLocations().size());
        assertEquals(135.1, polygon.getLocations().get(2).getLng(), 0);
        // Empty fields read as -1 codes and count, a begin time of Date(Long.MIN_VALUE) and
        // RoundTrip.Unknown.
        assertEquals(-1, polygon.getEventOutside().getCode());
        assertEquals(-1, polygon.getJudgeParameter().getCount());
        assertEquals(new Date(Long.MIN_VALUE), polygon.getJudgeParameter().getBeginEnd().getBegin());
        assertEquals(RoundTrip.Unknown, polygon.getJudgeParameter().getRoundTrip());

        File capped = new File(AppCommon.OPERATION_DIR, "上限" + AreaFile.AREA_FILENAME);
        // The speed range "-12" has no lower bound, which reads as min -1 and max 12.
        write(capped, "上限,1,,,,,,,,,,,,,,,-12,0,\r\n34.0,135.0,100,\r\n");
        Area cappedArea = new AreaReader().read(capped).get(0);
        assertEquals(-1, cappedArea.getJudgeParameter().getSpeed().getMin());
        assertEquals(12, cappedArea.getJudgeParameter().getSpeed().getMax());
    }

    /** An area changes state only after `count` consecutive fixes beyond the first; an interruption starts again. */
    @Test
    public void areaNeedsConsecutiveFixes() throws Exception {
        // Count 2 means three consecutive fixes are needed.
        List<Area> areas = areas("港,1,,,,,,,,,,入,出,,,,,2,\r\n34.0,135.0,100,\r\n");
        // 0.0005 degrees of latitude is about 56 m, inside the 100 m radius; 34.01 is about 1.1 km
        // away, outside.
        NmeaMessage in = position(34.0005, 135.0, 5);
        NmeaMessage out = position(34.01, 135.0, 5);
        // in, in, out, in, in: the interruption resets the run, so the two fixes after it are not
        // enough.
        for (NmeaMessage fix : new NmeaMessage[]{in, in, out, in, in}) new AreaJudge(main, fix, areas).run();
        assertEquals(EntryExit.OutSide, areas.get(0).getAreaStatus());
        // This third consecutive fix inside turns the area to Start and records its name in main.
        new AreaJudge(main, in, areas).run();
        assertEquals(EntryExit.Start, areas.get(0).getAreaStatus());
        assertEquals("港", main.getAreaName());

        // Three consecutive fixes outside are needed to turn it back.
        for (int i = 0; i < 3; i++) new AreaJudge(main, out, areas).run();
        assertEquals(EntryExit.OutSide, areas.get(0).getAreaStatus());

        // With count 0 a single fix changes the state; the square spans 34.0 to 34.1 by 135.0 to
        // 135.1.
        List<Area> polygon = areas("枠,2,,,,,,,,,,,,,,,,0,\r\n34.0,135.0\r\n34.0,135.1\r\n34.1,135.1\r\n34.1,135.0\r\n");
        new AreaJudge(main, position(34.05, 135.05, 5), polygon).run();
        assertEquals(EntryExit.Start, polygon.get(0).getAreaStatus());
        new AreaJudge(main, position(34.05, 135.15, 5), polygon).run();
        assertEquals(EntryExit.OutSide, polygon.get(0).getAreaStatus());
    }

    /** Outside its time window an area still changes state but raises nothing; round trip and load must match. */
    @Test
    public void areaTimeWindowRoundTripAndLoad() throws Exception {
        // The window begins two hours from now and lasts one hour, so the current time lies
        // outside it.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        String begin = String.format(Locale.US, "%tH:%<tM", later);
        later.add(Calendar.HOUR_OF_DAY, 1);
        String window = begin + "-" + String.format(Locale.US, "%tH:%<tM", later);
        NmeaMessage in = position(34.0, 135.0, 5);

        List<Area> timed = areas("時間,1,,,,,,,501,,,時,,,," + window + ",,0,\r\n34.0,135.0,100,\r\n");
        new AreaJudge(main, in, timed).run();
        assertEquals(EntryExit.Start, timed.get(0).getAreaStatus());
        // Outside the window the state still changes to Start, but nothing is raised, so the area
        // name stays null.
        assertNull(main.getAreaName());

        // Round trip code 1 refuses the area until the current round trip is WayTo.
        List<Area> wayTo = areas("往路,1,,,,,,,,,,,,,1,,,0,\r\n34.0,135.0,100,\r\n");
        new AreaJudge(main, in, wayTo).run();
        assertEquals(EntryExit.OutSide, wayTo.get(0).getAreaStatus());
        main.setCurrentRoundTrip(RoundTrip.WayTo);
        new AreaJudge(main, in, wayTo).run();
        assertEquals(EntryExit.Start, wayTo.get(0).getAreaStatus());

        // Load status 1 refuses the area while the selected event is a cargo off event (202) and
        // accepts it with a cargo on event (201), after which the event load status is 1.
        List<Area> loaded = areas("積載,1,,,,,,,,,,,,,,,,0,1\r\n34.0,135.0,100,\r\n");
        main.setCargoOnEvents(201);
        main.setCargoOffEvents(202);
        main.setSelectedEvent(new EntityEvent(202, "荷揚", 0));
        new AreaJudge(main, in, loaded).run();
        assertEquals(EntryExit.OutSide, loaded.get(0).getAreaStatus());
        main.setSelectedEvent(new EntityEvent(201, "積込", 0));
        new AreaJudge(main, in, loaded).run();
        assertEquals(EntryExit.Start, loaded.get(0).getAreaStatus());
        assertEquals(1, main.getEventLoadStatus());
    }

    /** Above the area's maximum speed the speed event is raised once, then again every 60 fixes. */
    @Test
    public void speedEventRepeatsEverySixtyFixes() throws Exception {
        // Speed range 0 to 10 with speed event 601; 20 knots exceeds it on every fix.
        List<Area> areas = areas("速度,1,,,,,,,,,601,,,速度超過,,,0-10,0,\r\n34.0,135.0,100,\r\n");
        NmeaMessage fast = main.getNmeaMessage();
        fast.Lat = 34.0;
        fast.Lng = 135.0;
        fast.Speed = 20.0;
        List<Integer> raised = new ArrayList<>();
        for (int fix = 1; fix <= 130; fix++) {
            // Each fix gets its own time, so main.getDate equalling it marks the fixes that raised
            // the event.
            fast.DateTime = new Date(fix * 1000L);
            new AreaJudge(main, fast, areas).run();
            if (fast.DateTime.equals(main.getDate())) raised.add(fix);
        }
        // Raised on the first fix, then on fixes 61 and 121: every 60 fixes.
        assertEquals(List.of(1, 61, 121), raised);
        assertEquals("#FF0000", main.getSpeedBackgroundColor());
        assertEquals("#FFFFFF", main.getSpeedTextColor());

        // The colours follow each fix at once, independent of the 60-fix repeat.
        fast.Speed = 5.0;
        new AreaJudge(main, fast, areas).run();
        assertEquals("#FFFFFF", main.getSpeedBackgroundColor());
        fast.Speed = 20.0;
        new AreaJudge(main, fast, areas).run();
        assertEquals("#FF0000", main.getSpeedBackgroundColor());

        // Leaving the area resets the colours to white and black.
        new AreaJudge(main, position(34.01, 135.0, 20), areas).run();
        assertEquals("#FFFFFF", main.getSpeedBackgroundColor());
        assertEquals("#000000", main.getSpeedTextColor());
    }

    /** Route guidance: entry then exit radius per point, Passed on leaving it, the last point turns the leg. */
    @Test
    public void routeGuidanceStates() throws Exception {
        // The pier is the first off point, at 34.61/135.31, with an entry radius of 150 m and an
        // exit radius of 30 m.
        Route route = new RouteReader().read(new File(DATA, "operations/本港航路_R.txt"));
        Announce pier = route.getOffPoints().get(0);
        main.setCurrentRoundTrip(RoundTrip.WayBack);

        // 34.6091 is 0.0009 degrees, about 100 m, from the pier: inside 150 m but outside 30 m.
        // The first fix gives StartIn, the second Start.
        new RouteJudge(main, position(34.6091, 135.3100, 0), route).run();
        assertEquals(EntryExit.StartIn, pier.getAnnounceStatus());
        new RouteJudge(main, position(34.6091, 135.3100, 0), route).run();
        assertEquals(EntryExit.Start, pier.getAnnounceStatus());
        assertEquals("北桟橋", main.getCurrentAnnounce());
        assertEquals("#FF0000", main.getAnnounceBackColor());
        // At the pier itself, inside 30 m, the state becomes StopIn, the announcement moves on to
        // the next point and the colour turns blue.
        new RouteJudge(main, position(34.6100, 135.3100, 0), route).run();
        assertEquals(EntryExit.StopIn, pier.getAnnounceStatus());
        assertEquals("第二灯浮標", main.getCurrentAnnounce());
        assertEquals("#0000ff", main.getAnnounceBackColor());
        new RouteJudge(main, position(34.6100, 135.3100, 0), route).run();
        assertEquals(EntryExit.Stop, pier.getAnnounceStatus());
        // 34.6090 is about 111 m away, beyond the 30 m exit radius, so the pier is Passed.
        new RouteJudge(main, position(34.6090, 135.3100, 0), route).run();
        assertEquals(EntryExit.Passed, pier.getAnnounceStatus());

        // Reaching 本港, the last off point, turns the leg: WayTo, index 0, the destination becomes
        // the last on point, and the pier returns to OutSide.
        new RouteJudge(main, position(34.6000, 135.3000, 0), route).run();
        assertEquals(RoundTrip.WayTo, main.getCurrentRoundTrip());
        assertEquals(0, main.getAnnounceViewIndex());
        assertEquals("北桟橋", main.getDestination());
        assertEquals(EntryExit.OutSide, pier.getAnnounceStatus());

        // The pier is the last on point, so a single fix there turns the leg back to WayBack.
        new RouteJudge(main, position(34.6100, 135.3100, 0), route).run();
        assertEquals(RoundTrip.WayBack, main.getCurrentRoundTrip());
        assertEquals(0, main.getAnnounceViewIndex());
    }

    /** The banner lists the active warnings; the first of them by priority colours it; COUNT=0 keeps the list. */
    @Test
    public void warningPriorityAndColours() {
        // The tsunami entry has EVENT_COUNT 0 and is left out of the text; mode 1102 gets the
        // (AIS) suffix, and the names are separated by full-width spaces.
        main.callback(RequestCode.LOCATION, 0, location("COUNT=4,EVENT_CODE00=1,EVENT_MODE00=1200,EVENT_NAME00=カメラ,EVENT_COUNT00=2,"
                + "EVENT_CODE01=2,EVENT_MODE01=1601,EVENT_NAME01=津波,EVENT_COUNT01=0,EVENT_CODE02=3,EVENT_MODE02=1600,"
                + "EVENT_NAME02=地震,EVENT_COUNT02=1,EVENT_CODE03=4,EVENT_MODE03=1102,EVENT_NAME03=A区域,EVENT_COUNT03=1"));
        assertEquals("　　カメラ　地震　A区域(AIS)　", main.getWarningText());
        assertEquals("#000000", main.getWarningTextColor());
        assertEquals("#FF0000", main.getWarningBackgroundColor());

        // COUNT=0 keeps the previous four events, the inactive one included, and the text.
        main.callback(RequestCode.LOCATION, 0, location("COUNT=0"));
        assertEquals(4, main.getWarningEvents().size());
        assertEquals("　　カメラ　地震　A区域(AIS)　", main.getWarningText());

        // Mode 2501 gets the (RT) suffix, and with this set the text colour is white.
        main.callback(RequestCode.LOCATION, 0, location("COUNT=2,EVENT_CODE00=1,EVENT_MODE00=1200,EVENT_NAME00=カメラ,EVENT_COUNT00=1,"
                + "EVENT_CODE01=5,EVENT_MODE01=2501,EVENT_NAME01=S区域,EVENT_COUNT01=1"));
        assertEquals("　　カメラ　S区域(RT)　", main.getWarningText());
        assertEquals("#FFFFFF", main.getWarningTextColor());
        assertEquals("#FF0000", main.getWarningBackgroundColor());
    }

    /** Answers with the error marker or without a key the callbacks need are refused, and shown. */
    @Test
    public void faultyAnswersAreRefused() throws Exception {
        // A status of -1 with the error marker shows two toasts: a generic failure message and the
        // answer itself.
        main.callback(RequestCode.LOCATION, -1, "<<ERROR>>500:Internal Server Error");
        waitFor(() -> ShadowToast.shownToastCount() == 2, 3000);
        assertTrue(ShadowToast.showedToast("レスポンスコールバックが異常終了しました"));
        assertTrue(ShadowToast.showedToast("<<ERROR>>500:Internal Server Error"));

        // The answer lacks CHECK_DATETIME and is refused, yet its MSG_ID of 3 has already been
        // stored.
        assertFalse(new HttpCallbackLocation(main).run("CMD=LOCATION,MSG_ID=3,RECV_MSG=,MSG_STATE=2,COUNT=0"));
        assertEquals(3, main.getMessageId());
        // Refused for the missing EVENT_NAME00.
        assertFalse(new HttpCallbackLocation(main).run(location("COUNT=1,EVENT_CODE00=1,EVENT_MODE00=1200,EVENT_COUNT00=1")));
        // Login answers are refused without INTERVAL or without EVENT_NAME00.
        assertFalse(new HttpCallbackLogin(main).run("CMD=LOGIN,EVENT_CODE00=101,EVENT_NAME00=a,EVENT_MODE00=0"));
        assertFalse(new HttpCallbackLogin(main).run("CMD=LOGIN,INTERVAL=5,EVENT_CODE00=101,EVENT_MODE00=0"));
        // A ROUTE answer with incomplete point fields and a bare ROUTE answer are both refused.
        assertFalse(new HttpCallbackOperation().run("CMD=ROUTE,COUNT=1,NAME0=QQA%3D,ANNOUNCE0=QQA%3D"));
        assertFalse(new HttpCallbackOperation().run("CMD=ROUTE"));
        // The operation directory stays empty, so neither refused route answer wrote a file.
        assertEquals(0, new File(AppCommon.OPERATION_DIR).list().length);
    }

    /**
     * Lower-cases only the last two characters, the hex digits of the checksum.
     */
    private static String lowerCaseSum(String sentence) {
        return sentence.substring(0, sentence.length() - 2) + sentence.substring(sentence.length() - 2).toLowerCase(Locale.US);
    }

    private static String location(String warnings) {
        // Prefixes the keys a location answer needs, with MSG_ID and MSG_STATE of -1, so tests
        // supply only the warning part.
        return "CMD=LOCATION,MSG_ID=-1,RECV_MSG=,MSG_STATE=-1,CHECK_DATETIME=20260101000000," + warnings;
    }

    /**
     * Only position and speed are set; every other field keeps NmeaMessage's defaults.
     */
    private static NmeaMessage position(double lat, double lng, double speed) {
        NmeaMessage message = new NmeaMessage();
        message.Lat = lat;
        message.Lng = lng;
        message.Speed = speed;
        return message;
    }

    /**
     * Parses area CSV text straight from memory, without writing a file.
     */
    private static List<Area> areas(String text) {
        return new AreaReader().read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * One string per point with name, position, entry/exit radius and both voices, so two routes
     * compare as strings.
     */
    private static String describe(List<Announce> points) {
        List<String> list = new ArrayList<>();
        for (Announce point : points) {
            list.add(point.getName() + " " + point.getLocation().getLat() + "/" + point.getLocation().getLng() + " "
                    + point.getEntryRadius() + "/" + point.getExitRadius() + " "
                    + point.getAnnounceVoice().getVoice0().getName() + "|" + point.getAnnounceVoice().getVoice1().getName());
        }
        return list.toString();
    }
}
