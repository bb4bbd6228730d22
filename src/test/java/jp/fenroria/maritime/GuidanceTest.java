/*
 * Drives the dashboard, the operation choice and route and area guidance under Robolectric. Each
 * test starts the app through TestApp helpers, often with OPERATION=本港航路 and the operation that
 * operation() provides. It then pushes fixes with gnss(fix(quality, lat, lng, course, speed)) and
 * waits for the screen or MainActivity state to follow. text() reads a TextView's text by id from
 * the dashboard view.
 */
package jp.fenroria.maritime;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.fenroria.maritime.ui.home.HomeFragment;
import jp.fenroria.maritime.ui.operations.Operation;
import jp.fenroria.maritime.ui.operations.OperationsFragment;
import jp.fenroria.maritime.ui.operations.RoundTrip;
import operator.OperatorServer;

import static jp.fenroria.maritime.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {

    @Before
    public void setUp() {
        grantAll();
    }

    @After
    public void tearDown() {
        TestApp.close();
    }

    /** J9: the dashboard shows the fix, the operation, the leg buttons and the warning banner. */
    @Test
    public void homeShowsFixOperationAndWarning() throws Exception {
        serverWithoutMessage();
        started("OPERATION=本港航路");
        operation();
        MainActivity main = home();
        View home = fragment(main).getView();
        ImageView gps = home.findViewById(R.id.image_gps);
        TextView speed = home.findViewById(R.id.text_speed);
        waitFor(() -> home.findViewById(R.id.button_on).getVisibility() == View.VISIBLE, 3000);
        assertEquals(R.drawable.ic_gps_off, shadowOf(gps.getDrawable()).getCreatedFromResId());
        assertEquals("本港航路", text(home, R.id.text_operation));

        gnss(fix(1, 34.6030, 135.2900, 45, 12));
        waitFor(() -> speed.getText().toString().equals("12.0 km/h"), 3000);
        assertEquals("45.0", text(home, R.id.text_direction));
        int icon = shadowOf(gps.getDrawable()).getCreatedFromResId();
        // Quality 1 may give either the fixed or the not-fixed icon, so both are accepted; quality
        // 0 below must give not-fixed.
        assertTrue(icon == R.drawable.ic_gps_fixed || icon == R.drawable.ic_gps_not_fixed);
        // Tapping the speed switches units: 12 km/h divided by 1.852 is about 6.48, shown to one
        // decimal as 6.5 knot.
        speed.performClick();
        waitFor(() -> speed.getText().toString().equals("6.5 knot"), 3000);
        gnss(fix(0, 34.6030, 135.2900, 45, 12));
        waitFor(() -> shadowOf(gps.getDrawable()).getCreatedFromResId() == R.drawable.ic_gps_not_fixed, 3000);

        home.findViewById(R.id.button_on).performClick();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.button_off).getVisibility());
        waitFor(() -> text(home, R.id.text_destination).equals("北桟橋"), 3000);

        // Checked with contains rather than equals, because the banner may show only a scrolled
        // suffix of the warning.
        waitFor(() -> text(home, R.id.text_warning).contains("危険海域"), 20000);
        assertEquals(0xFF000000, ((TextView) home.findViewById(R.id.text_warning)).getCurrentTextColor());
        assertEquals(0xFF90EE90, ((ColorDrawable) home.findViewById(R.id.warning_constraint).getBackground()).getColor());

        // Paused and resumed with its view kept, the banner scrolls on and comes back whole after its end.
        Fragment dashboard = fragment(main);
        // Lowering the max state to STARTED pauses the fragment without destroying its view, and
        // raising it back resumes it; commitNow applies each step before the next line.
        dashboard.getParentFragmentManager().beginTransaction().setMaxLifecycle(dashboard, Lifecycle.State.STARTED).commitNow();
        dashboard.getParentFragmentManager().beginTransaction().setMaxLifecycle(dashboard, Lifecycle.State.RESUMED).commitNow();
        // The visible text becomes empty once scrolling passes the last character, one character
        // per one-second tick; the next tick restores the whole text, which is why the second wait
        // needs only 3000 ms and the two full texts then match.
        waitFor(() -> main.getVisibleWarningText().isEmpty(), 12000);
        waitFor(() -> !main.getVisibleWarningText().isEmpty(), 3000);
        assertEquals(main.getWarningText(), main.getVisibleWarningText());
    }

    /** J12: operations from operation/; OK stores the choice, plays 案内開始.wav and resets guidance. */
    @Test
    public void operationChoiceIsStored() throws Exception {
        serverWithoutMessage();
        started();
        operation();
        otherOperations();
        File start = new File(AppCommon.SOUND_DIR, "案内開始.wav");
        write(start, "RIFF");
        // Setting this file as a MediaPlayer data source now throws an IOException with this
        // message, so a play attempt turns into a log entry the test can find.
        ShadowMediaPlayer.addException(DataSource.toDataSource(start.getPath()), new IOException("played 案内開始"));
        MainActivity main = home();
        // A non-empty destination is set first so that the reset on OK can be seen.
        main.setDestination("北桟橋");

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_operations, 0);
        idle();
        assertTrue(fragment(main) instanceof OperationsFragment);
        ListView list = fragment(main).getView().findViewById(R.id.route_lst);
        // Four operations are listed: the ones operation() and otherOperations() provide.
        assertEquals(4, list.getCount());
        fragment(main).getView().findViewById(R.id.button_OK).performClick();
        // OK with nothing selected only shows a toast and stays on the operations screen.
        assertEquals("選択されていません", ShadowToast.getTextOfLatestToast());
        int chosen = 0;
        while (!((Operation) list.getItemAtPosition(chosen)).getName().equals("本港航路")) chosen++;
        list.performItemClick(list.getChildAt(chosen), chosen, chosen);
        fragment(main).getView().findViewById(R.id.button_OK).performClick();
        idle();

        assertTrue(fragment(main) instanceof HomeFragment);
        assertEquals("本港航路", main.getSelectedOperation().getName());
        assertEquals("港内", main.getSelectedOperation().getAreas().get(0).getName());
        assertTrue(read(new File(AppCommon.SETTING_DIR, "setting.txt")).contains("\r\nOPERATION=本港航路\r\n"));
        // Choosing an operation clears the destination and resets the leg direction to Unknown.
        assertEquals("", main.getDestination());
        assertEquals(RoundTrip.Unknown, main.getCurrentRoundTrip());
        // The play attempt is seen through the IOException set up above, logged under
        // AppCommon.Tag with that message.
        waitFor(() -> ShadowLog.getLogsForTag(AppCommon.Tag).stream()
                .anyMatch(log -> log.throwable != null && "played 案内開始".equals(log.throwable.getMessage())), 3000);
    }

    /** J14: a point's entry radius announces it in red, its exit radius moves on in blue, the last point turns the leg. */
    @Test
    public void routeGuidanceAnnouncesPointsAlongTheLeg() throws Exception {
        serverWithoutMessage();
        started("OPERATION=本港航路");
        operation();
        MainActivity main = home();
        View home = fragment(main).getView();
        waitFor(() -> home.findViewById(R.id.button_on).getVisibility() == View.VISIBLE, 3000);
        home.findViewById(R.id.button_on).performClick();

        // This fix lies within the entry radius of the point 本港, which is announced on a red
        // background.
        gnss(fix(1, 34.6010, 135.3000, 0, 10));
        waitFor(() -> text(home, R.id.text_current_announce).equals("本港"), 3000);
        assertEquals("#FF0000", main.getAnnounceBackColor());
        waitFor(() -> ((ColorDrawable) home.findViewById(R.id.announce_constraint).getBackground()).getColor() == 0xFFFF0000, 3000);
        // The next point's distance shows as 100.0 to 119.9 m: one decimal followed by " m".
        assertTrue(text(home, R.id.text_next_announce).matches("1[01][0-9]\\.[0-9] m"));

        // Moving 0.0009 degrees of latitude south, about 100 m since one degree is about 111 km,
        // leaves 本港's exit radius and moves on to 第一灯浮標 at index 1, shown in blue.
        gnss(fix(1, 34.6001, 135.3000, 0, 10));
        waitFor(() -> text(home, R.id.text_current_announce).equals("第一灯浮標"), 3000);
        assertEquals("#0000ff", main.getAnnounceBackColor());
        assertEquals(1, main.getAnnounceViewIndex());

        // This fix is taken as reaching the leg's last point, so the direction turns to WayBack
        // and the destination becomes 本港.
        gnss(fix(1, 34.6100, 135.3100, 0, 10));
        waitFor(() -> main.getCurrentRoundTrip() == RoundTrip.WayBack, 3000);
        assertEquals("本港", main.getDestination());
        waitFor(() -> text(home, R.id.text_destination).equals("本港"), 3000);
    }

    /** J15: consecutive fixes inside an area raise its event; above its speed the speed shows red. */
    @Test
    public void areaEntryAndSpeedAreJudged() throws Exception {
        OperatorServer server = serverWithoutMessage();
        started("OPERATION=本港航路");
        operation();
        MainActivity main = home();
        View home = fragment(main).getView();

        gnss(fix(1, 34.6010, 135.3000, 0, 5));
        // Entry needs consecutive fixes inside the area, hence the 6000 ms bound rather than 3000.
        waitFor(() -> "港内".equals(main.getAreaName()), 6000);
        assertEquals("港内進入", main.getEventName());
        assertEquals("港内進入.wav", main.getSoundName0());
        waitFor(() -> text(home, R.id.text_area_name).equals("港内") && text(home, R.id.text_event_name).equals("港内進入"), 3000);
        assertEquals("#000000", main.getSpeedTextColor());

        // The same spot at 15 km/h breaks the area's speed range: the speed turns white on red and
        // a second EVENT follows.
        gnss(fix(1, 34.6010, 135.3000, 0, 15));
        waitFor(() -> main.getSpeedBackgroundColor().equals("#FF0000"), 6000);
        assertEquals("#FFFFFF", main.getSpeedTextColor());
        waitFor(() -> server.received("EVENT").size() == 2, 12000);
        // Events arrive in order: the entry first with code 301, then the speed event with code
        // 303.
        Map<String, String> entry = server.received("EVENT").get(0);
        assertEquals("301", entry.get("EVENT_CODE"));
        assertEquals("303", server.received("EVENT").get(1).get("EVENT_CODE"));
        assertEquals(0xFFFF0000, ((ColorDrawable) home.findViewById(R.id.text_speed).getBackground()).getColor());
    }

    /**
     * Reads the displayed text of the TextView with this id under view; the cast fails if the id
     * names another kind of view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
