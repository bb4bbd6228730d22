/*
 * Tests the main activity end to end under Robolectric: startup from settings and operation files,
 * running without settings or location permission, login against a local OperatorServer, and the
 * hidden route download. Each test builds its state in order: server() first when a server is
 * needed, then started(...) with optional setting lines, then any extra files, and only then
 * main(), which brings up the activity and its first fragment. The assertions read results back
 * through MainActivity getters, the views of the current fragment, files under AppCommon
 * directories and the requests the server recorded. Shared state is cleared by TestApp.close after
 * every test.
 */
package jp.fenroria.maritime;

import android.Manifest;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.fenroria.maritime.ui.home.HomeFragment;
import jp.fenroria.maritime.ui.login.LoginFragment;
import jp.fenroria.maritime.ui.operations.Route;
import jp.fenroria.maritime.ui.operations.RouteReader;
import jp.fenroria.maritime.ui.operations.AreaReader;
import operator.OperatorServer;

import static jp.fenroria.maritime.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Permissions are granted before every test; the second test takes location back on its own
     * before building its activity.
     */
    @Before
    public void setUp() {
        grantAll();
    }

    @After
    public void tearDown() {
        TestApp.close();
    }

    /** J5: theme, settings, drawer, operations from operation/ with OPERATION selected. */
    @Test
    public void mainScreenLoadsThemeSettingsAndSelectedOperation() throws Exception {
        // LOGO_TYPE=1 is the setting under which the resolved colorPrimary must be 0xFF1565C0, and
        // OPERATION names the operation that must be selected.
        started("LOGO_TYPE=1", "OPERATION=本港航路");
        operation();
        otherOperations();
        MainActivity main = main();

        TypedValue primary = new TypedValue();
        // With resolveRefs true, resolveAttribute follows attribute references, so primary.data
        // holds the final ARGB colour.
        main.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, primary, true);
        assertEquals(0xFF1565C0, primary.data);
        assertEquals("1", main.getApplicationSettings().get("LOGO_TYPE"));
        assertEquals("本港航路", main.getSelectedOperation().getName());
        assertEquals(3, main.getSelectedOperation().getRoute().getOnPoints().size());
        assertEquals("港内", main.getSelectedOperation().getAreas().get(0).getName());
        assertEquals("北桟橋", main.getSelectedOperation().getAreas().get(1).getName());
        // Before any login the drawer shows the login entry, keeps home hidden, and the login
        // fragment is on screen.
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.nav_home).isVisible());
        assertTrue(fragment(main) instanceof LoginFragment);
    }

    /** J5: without setting.txt or the location permission the main screen still starts and stops. */
    @Test
    public void mainScreenRunsWithoutSettingsOrLocationPermission() throws Exception {
        started();
        // started() must have written setting.txt, because delete() returns false for a missing
        // file and the assertion would then fail.
        assertTrue(new File(AppCommon.SETTING_DIR, "setting.txt").delete());
        // Location is denied before the activity is built, so creation and the later lifecycle
        // calls all run without it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // With no settings the selected external device falls back to code 0.
        assertEquals(Integer.valueOf(0), controller.get().getSelectedExternal().getCode());
        // The test passes only if pause, stop and destroy all complete without throwing in this
        // state.
        controller.pause().stop().destroy();
    }

    /** J6: the login screen fills in, logs in at the server and opens home. */
    @Test
    public void loginSendsLoginAndAppliesTheAnswer() throws Exception {
        OperatorServer server = server();
        started("LOGO_TYPE=2");
        // The saved vessel and staff files prefill the login form; CRLF is the line ending the app
        // writes back, as the checks after login show.
        write(new File(AppCommon.USER_DIR, "truck.txt"), "第二丸\r\n");
        write(new File(AppCommon.USER_DIR, "staff.txt"), "S002\r\n");
        MainActivity main = main();
        View login = fragment(main).getView();
        assertEquals("第二丸", ((TextInputEditText) login.findViewById(R.id.truck_text_edit)).getText().toString());
        assertEquals("S002", ((TextInputEditText) login.findViewById(R.id.staff_text_edit)).getText().toString());
        assertNotNull(((ImageView) login.findViewById(R.id.img_system)).getDrawable());

        // The request below carries 第一丸 and S001 rather than the prefilled values, so the login
        // helper replaces both fields before sending.
        login(main);

        Map<String, String> request = server.received("LOGIN").get(0);
        assertEquals(PHONE, request.get("PHONE"));
        assertEquals("第一丸", request.get("CAR"));
        assertEquals("S001", request.get("ACCOUNT"));
        // Interval, the four events and the cargo on and off event codes all come from the
        // server's answer.
        assertEquals(2, main.getInterval());
        assertEquals(4, main.getEvents().size());
        assertEquals("運航開始", main.getEvents().get(0).getName());
        assertEquals(List.of(201), main.getCargoOnEvents());
        assertEquals(List.of(202), main.getCargoOffEvents());
        // A successful login overwrites both files with the values that were sent.
        assertEquals("第一丸\r\n", read(new File(AppCommon.USER_DIR, "truck.txt")));
        assertEquals("S001\r\n", read(new File(AppCommon.USER_DIR, "staff.txt")));
        assertTrue(fragment(main) instanceof HomeFragment);
    }

    /** J6: an answer with <<ERROR>> is shown and the login screen stays. */
    @Test
    public void loginErrorIsToastedAndLoginStays() throws Exception {
        server();
        started();
        // With this phone number the login must end in a toast that starts with <<ERROR>>.
        AppCommon.PhoneNumber = "0000";
        MainActivity main = main();
        View login = fragment(main).getView();
        // A click with both fields empty must leave no progress dialog behind; it is looked up by
        // its fragment tag after the looper has idled.
        login.findViewById(R.id.login_button).performClick();
        idle();
        assertNull("no progress dialog stays without the numbers", main.getSupportFragmentManager().findFragmentByTag("Tag"));
        ((TextInputEditText) login.findViewById(R.id.truck_text_edit)).setText("第一丸");
        ((TextInputEditText) login.findViewById(R.id.staff_text_edit)).setText("S001");
        login.findViewById(R.id.login_button).performClick();

        // The answer is handled asynchronously, so the test polls for up to 5000 ms for the toast
        // instead of idling once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("<<ERROR>>"), 5000);
        assertTrue(fragment(main) instanceof LoginFragment);
    }

    /** J7: five taps show the route update; it downloads and writes each operation's files. */
    @Test
    public void routeDownloadWritesOperationFiles() throws Exception {
        OperatorServer server = server();
        started();
        MainActivity main = main();
        View login = fragment(main).getView();
        View update = login.findViewById(R.id.update_operation_button);
        // Four taps on the hidden button leave the update button invisible; the fifth reveals it.
        for (int i = 0; i < 4; i++) login.findViewById(R.id.secret_menu_button).performClick();
        assertEquals(View.INVISIBLE, update.getVisibility());
        login.findViewById(R.id.secret_menu_button).performClick();
        assertEquals(View.VISIBLE, update.getVisibility());
        ((TextInputEditText) login.findViewById(R.id.truck_text_edit)).setText("第一丸");
        ((TextInputEditText) login.findViewById(R.id.staff_text_edit)).setText("S001");

        update.performClick();

        File route = new File(AppCommon.OPERATION_DIR, "本港航路_R.txt");
        File areas = new File(AppCommon.OPERATION_DIR, "本港航路_A.txt");
        // The area file appearing is taken as the end of the download; only then is the route file
        // read, and exactly one ROUTE request must have reached the server.
        waitFor(() -> areas.exists(), 5000);
        assertEquals(1, server.received("ROUTE").size());
        Route read = new RouteReader().read(route);
        // The off legs run the on legs' points in reverse order.
        assertEquals(Arrays.asList("本港", "第一灯浮標", "北桟橋"), names(read.getOnPoints()));
        assertEquals(Arrays.asList("北桟橋", "第二灯浮標", "本港"), names(read.getOffPoints()));
        assertEquals(2, new AreaReader().read(areas).size());
    }

    /**
     * Keeps the points' order, so the lists compare point by point.
     */
    private static List<String> names(List<jp.fenroria.maritime.ui.operations.Announce> points) {
        String[] names = new String[points.size()];
        for (int i = 0; i < names.length; i++) names[i] = points.get(i).getName();
        return Arrays.asList(names);
    }
}
