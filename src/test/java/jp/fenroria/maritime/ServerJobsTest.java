/*
 * Drives MainActivity against an OperatorServer over real HTTP to check the recurring jobs:
 * position reports, the message they bring back, and event sending with its pairing rule. Each
 * test builds the server first, then runs started() and home() so the app finds its settings and
 * phone number and logs in, and only then feeds GNSS sentences or taps. Answers arrive on server
 * and app threads while the UI reacts on the main looper, so every wait goes through waitFor,
 * which keeps the looper turning.
 */
package jp.fenroria.maritime;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;
import java.util.Map;

import jp.fenroria.maritime.ui.events.EntityEvent;
import jp.fenroria.maritime.ui.events.EventsFragment;
import jp.fenroria.maritime.ui.events.WarningEventData;
import jp.fenroria.maritime.ui.home.HomeFragment;
import jp.fenroria.maritime.ui.messages.MessageStatus;
import jp.fenroria.maritime.ui.messages.MessagesFragment;
import operator.OperatorServer;

import static jp.fenroria.maritime.TestApp.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    @Before
    public void setUp() {
        // Grants location, camera and both Bluetooth permissions, the set StartupTest shows
        // PermissionActivity asking for.
        grantAll();
    }

    @After
    public void tearDown() {
        // Destroys the tracked activities and stops the server, freeing port 80 so the next test
        // can bind it again.
        TestApp.close();
    }

    /** J8: the fix goes to the server; its answer brings the message and the warnings. */
    @Test
    public void positionReportBringsMessageAndWarnings() throws Exception {
        OperatorServer server = server();
        started();
        MainActivity main = home();
        // Quality 1, course 270, 8 km/h; the VTG sentence carries both 4.3 knots and 8.0 km/h, and
        // the report checked below must hold the km/h value.
        gnss(fix(1, 34.6030, 135.2900, 270, 8));

        // The messages screen opens only once a LOCATION answer carries this phone's message; 15 s
        // leaves room for the app's report timing.
        waitFor(() -> fragment(main) instanceof MessagesFragment, 15000);
        Map<String, String> report = server.received("LOCATION").get(0);
        // The latitude went out in degrees and minutes (34 and 36.18, giving 34.603 back), so it
        // is compared as a number with a tolerance, not as text.
        assertEquals(34.603, Double.parseDouble(report.get("LAT")), 1e-6);
        assertEquals(135.29, Double.parseDouble(report.get("LON")), 1e-6);
        assertEquals("8.0", report.get("SPEED"));
        assertEquals(1, main.getMessageId());
        assertEquals("本日16時に北桟橋へ寄港してください", main.getMessage());
        // Showing the message makes the app send MESSAGE with state 1; the server keeps it and
        // repeats it in later LOCATION answers.
        waitFor(() -> !server.received("MESSAGE").isEmpty(), 5000);
        assertEquals("1", server.received("MESSAGE").get(0).get("MSG_STATE"));
        assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());

        // One warning per zone of a mode the app listed, each counting fixes inside the zone since
        // the app's last check; only the first zone holds this fix.
        List<WarningEventData> warnings = main.getWarningEvents();
        assertEquals(2, warnings.size());
        assertEquals("危険海域", warnings.get(0).getName());
        assertTrue(warnings.get(0).getAccrualCount() > 0);
        assertEquals(0, warnings.get(1).getAccrualCount());
        assertEquals("　　危険海域　", main.getWarningText());
        assertEquals("#000000", main.getWarningTextColor());
        assertEquals("#90EE90", main.getWarningBackgroundColor());
    }

    /** J10: events are listed; OK sends the chosen one with the fix; the server's pair error is shown. */
    @Test
    public void eventsAreSentAndTheirErrorsShown() throws Exception {
        // With no message for this phone every LOCATION answer carries MSG_ID -1, so the messages
        // screen never covers the event screens this test taps.
        OperatorServer server = serverWithoutMessage();
        started();
        MainActivity main = home();
        gnss(fix(1, 34.6000, 135.3000, 0, 0));

        ListView list = openEvents(main);
        assertEquals(4, list.getCount());
        assertEquals("運航開始", ((EntityEvent) list.getItemAtPosition(0)).getName());
        // OK with no row chosen stays on the list and only toasts.
        fragment(main).getView().findViewById(R.id.button_OK).performClick();
        assertEquals("選択されていません", ShadowToast.getTextOfLatestToast());
        fragment(main).getView().findViewById(R.id.button_CANCEL).performClick();
        idle();
        assertTrue(fragment(main) instanceof HomeFragment);

        // Row 1's event has a paired start on the server; with no start sent yet the server
        // answers ERR_EVENT_PAIR_ERROR, which the app shows as a toast.
        sendEvent(main, 1);
        waitFor(() -> "開始がない為(48時間以内)終了できません。".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Row 0 is the start, code 101; the server records its time, and the wait also needs the
        // app's date to be set.
        sendEvent(main, 0);
        waitFor(() -> server.received("EVENT").size() == 2 && main.getDate() != null, 5000);
        Map<String, String> start = server.received("EVENT").get(1);
        assertEquals("101", start.get("EVENT_CODE"));
        assertEquals(34.6, Double.parseDouble(start.get("LAT")), 1e-6);
        // DATETIME is yyyyMMddHHmmss, 14 characters, the form the server parses to check the
        // 48-hour pair window.
        assertEquals(14, start.get("DATETIME").length());
        sendEvent(main, 1);
        waitFor(() -> server.received("EVENT").size() == 3, 5000);
        // The end now follows a start within 48 hours and is accepted without a toast: the count
        // stays at 2, the empty-choice toast and the pair error.
        assertEquals(2, ShadowToast.shownToastCount());

        openEvents(main);
        assertTrue(((TextView) fragment(main).getView().findViewById(R.id.text_event)).getText().toString().endsWith("運航終了"));
    }

    /** J11: the message is shown; Cancel goes home, 既読 reports it read and it opens no more. */
    @Test
    public void messageIsShownAndReportedRead() throws Exception {
        // The server attaches the message to every LOCATION answer, with or without a position, so
        // no GNSS fix is needed here.
        OperatorServer server = server();
        started();
        MainActivity main = home();

        waitFor(() -> fragment(main) instanceof MessagesFragment, 15000);
        View screen = fragment(main).getView();
        assertEquals("本日16時に北桟橋へ寄港してください", ((TextView) screen.findViewById(R.id.text_message)).getText().toString());
        // Cancel only leaves the screen; the message is still unread, so a later report opens it
        // again within 5 s.
        screen.findViewById(R.id.button_CANCEL).performClick();
        idle();
        assertTrue(fragment(main) instanceof HomeFragment);
        waitFor(() -> fragment(main) instanceof MessagesFragment, 5000);

        // button_message reports state 2, after which the server's answers carry MSG_STATE 2 for
        // this message.
        fragment(main).getView().findViewById(R.id.button_message).performClick();
        idle();
        assertTrue(fragment(main) instanceof HomeFragment);
        assertEquals(MessageStatus.Read, main.getMessageStatus());
        waitFor(() -> server.received("MESSAGE").stream().anyMatch(m -> "2".equals(m.get("MSG_STATE"))), 5000);
        // One more LOCATION round trip, plus 1.5 s for its answer to be handled, must leave the
        // home screen in place now that the message is read.
        int reports = server.received("LOCATION").size();
        waitFor(() -> server.received("LOCATION").size() > reports, 10000);
        sleep(1500);
        idle();
        assertTrue(fragment(main) instanceof HomeFragment);
    }

    /**
     * Navigates through the drawer menu's item rather than a tap on a view, then hands back the
     * events list.
     */
    private static ListView openEvents(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_events, 0);
        idle();
        assertTrue(fragment(main) instanceof EventsFragment);
        return fragment(main).getView().findViewById(R.id.event_lst);
    }

    /**
     * getChildAt counts laid-out rows, so position must be one of the first visible rows; the item
     * click chooses it before OK sends it.
     */
    private static void sendEvent(MainActivity main, int position) {
        ListView list = openEvents(main);
        list.performItemClick(list.getChildAt(position), position, position);
        fragment(main).getView().findViewById(R.id.button_OK).performClick();
        idle();
        assertTrue(fragment(main) instanceof HomeFragment);
    }
}
