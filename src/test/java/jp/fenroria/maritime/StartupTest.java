/*
 * Walks the start-up chain one screen at a time with Robolectric: PermissionActivity,
 * PhoneFileActivity routing on phonenumber.txt, EntryActivity's QR scan, and StartActivity's
 * storage and theme preparation. Each test builds only the activity under test and reads the next
 * intent it started instead of letting the chain run on, so every step is checked on its own.
 * Files are written to and read back from the app's Documents folder through TestApp; no server is
 * used, and tearDown has at most the splash's tracked controller to destroy.
 */
package jp.fenroria.maritime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static jp.fenroria.maritime.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @After
    public void tearDown() {
        TestApp.close();
    }

    /** J1: with every permission granted the gate goes on to PhoneFileActivity. */
    @Test
    public void grantedPermissionsOpenPhoneFile() {
        // With nothing missing nothing is requested: the gate goes straight on and finishes.
        grantAll();
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        assertEquals(PhoneFileActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    /** J1: missing ones are asked for; each denial is toasted, then the process ends. */
    @Test
    public void missingPermissionsAreAskedAndDenialsEndTheProcess() {
        // Only fine location is granted, so the other three are requested in one call, in the
        // order asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN"), Arrays.asList(request.requestedPermissions));
        assertFalse(gate.isFinishing());
        // Camera and BLUETOOTH_SCAN denied, BLUETOOTH_CONNECT granted: one toast for each denial,
        // two in all, none for the grant.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("カメラの権限が拒否されました。"));
        assertTrue(ShadowToast.showedToast("BLUETOOTH_SCANが拒否されました。"));
        // A denial finishes the gate and kills the process instead of moving on.
        assertTrue(gate.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Drains every intent the gate started; none may name a component, so no screen of the app
        // was opened.
        for (Intent started; (started = shadowOf(gate).getNextStartedActivity()) != null; ) {
            assertNull("only the permission dialog opens", started.getComponent());
        }
    }

    /** J2: a saved phone number goes to StartActivity with it, none to the QR registration. */
    @Test
    public void phoneFileRoutesBySavedNumber() throws Exception {
        // With no phonenumber.txt in the Documents folder the router sends the user to
        // registration.
        Activity router = Robolectric.buildActivity(PhoneFileActivity.class).setup().get();
        assertEquals(EntryActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());

        // The file's single line is PHONENUMBER= followed by the digits, the form EntryActivity
        // writes after a scan.
        write(new File(documents(), "phonenumber.txt"), "PHONENUMBER=08011112222");
        router = Robolectric.buildActivity(PhoneFileActivity.class).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("08011112222", next.getStringExtra("PHONENUMBER"));
        assertTrue(router.isFinishing());
    }

    /** J3: the scanner opens; a cancelled scan keeps the screen, a scanned one is saved and starts StartActivity. */
    @Test
    public void qrScanRegistersThePhoneNumber() throws Exception {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // EntryActivity opens the scanner through the ZXing SCAN action as soon as it is set up.
        Intent scan = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A cancelled scan neither finishes the screen nor starts anything; the button is then the
        // way to scan again.
        shadowOf(entry).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertFalse(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
        entry.findViewById(R.id.scan_from_fragment).performClick();
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(entry).getNextStartedActivity().getAction());

        // A fresh activity, so its first started intent is the scan the result answers; the number
        // comes in ZXing's RESULT extra.
        entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        shadowOf(entry).receiveResult(shadowOf(entry).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "08033334444"));

        // The number is saved with no line end, and the same value travels on in the extra.
        assertEquals("PHONENUMBER=08033334444", read(new File(documents(), "phonenumber.txt")));
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("08033334444", next.getStringExtra(AppCommon.KEY_PHONENUMBER));
        assertTrue(entry.isFinishing());
    }

    /** J4: the splash prepares storage and settings, shows the version and opens MainActivity after about 11 s. */
    @Test
    public void splashPreparesStorageAndOpensMain() throws Exception {
        write(new File(documents(), "phonenumber.txt"), "PHONENUMBER=" + PHONE);
        // Time is taken before setup and the controller tracked, so tearDown destroys the splash
        // if it is still running when the test ends.
        long begin = System.currentTimeMillis();
        StartActivity splash = track(Robolectric.buildActivity(StartActivity.class)).setup().get();

        for (String folder : new String[]{"log", "user", "history", "operation", "sound", "setting"}) {
            assertTrue(folder, new File(documents(), folder).isDirectory());
        }
        // Start-up leaves truck.txt and staff.txt empty and writes the five default keys with CRLF
        // line ends, the same text TestApp.started() starts from.
        assertEquals("", read(new File(documents(), "user/truck.txt")));
        assertEquals("", read(new File(documents(), "user/staff.txt")));
        assertEquals("SYSTEM_TYPE=0\r\nLOGO_TYPE=0\r\nDEVICE=0\r\nEXTERNAL=0\r\nOPERATION=\r\n",
                read(new File(documents(), "setting/setting.txt")));
        assertEquals("7.1.1", ((TextView) splash.findViewById(R.id.txtVersionCodeName)).getText().toString());
        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.progressbar)).getMax());

        // begin is taken before setup and the wait allows 14 s, so MainActivity must start between
        // 10 and 14 s in.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 14000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(System.currentTimeMillis() - begin >= 10000);
    }

    /** J4: an older setting.txt gets the keys it lacks; LOGO_TYPE 1 to 3 stores a theme, others keep it. */
    @Test
    public void splashCompletesOlderSettingsAndStoresTheTheme() throws Exception {
        write(new File(documents(), "phonenumber.txt"), "PHONENUMBER=" + PHONE);
        write(new File(documents(), "setting/setting.txt"), "SYSTEM_TYPE=1\r\nLOGO_TYPE=3\r\n");
        // Run through to destroy and not tracked; only what the run left in files and preferences
        // is checked.
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();

        // The two keys present keep their values and order; DEVICE, EXTERNAL and OPERATION are
        // appended with their defaults.
        assertEquals("SYSTEM_TYPE=1\r\nLOGO_TYPE=3\r\nDEVICE=0\r\nEXTERNAL=0\r\nOPERATION=\r\n",
                read(new File(documents(), "setting/setting.txt")));
        // LOGO_TYPE 3 is stored as Theme_Ses in the themeData preferences under theme, read with 0
        // as the default.
        assertEquals(R.style.Theme_Ses, RuntimeEnvironment.getApplication()
                .getSharedPreferences("themeData", 0).getInt("theme", 0));

        write(new File(documents(), "setting/setting.txt"), "LOGO_TYPE=0\r\nDEVICE=0\r\nEXTERNAL=0\r\nOPERATION=\r\n");
        // LOGO_TYPE 0 stores nothing, so the theme from the run before stays.
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
        assertEquals(R.style.Theme_Ses, RuntimeEnvironment.getApplication()
                .getSharedPreferences("themeData", 0).getInt("theme", 0));

        // PhoneNumber is a static field and still holds the number from the runs above; it is
        // cleared so this run starts from the file's empty number.
        AppCommon.PhoneNumber = null;
        write(new File(documents(), "phonenumber.txt"), "PHONENUMBER=");
        write(new File(documents(), "setting/setting.txt"), "LOGO_TYPE=2\r\n");
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
        // Here SYSTEM_TYPE is absent and stays absent; only the three later keys are appended, and
        // LOGO_TYPE 2 stores Theme_Dra.
        assertEquals("LOGO_TYPE=2\r\nDEVICE=0\r\nEXTERNAL=0\r\nOPERATION=\r\n", read(new File(documents(), "setting/setting.txt")));
        assertEquals(R.style.Theme_Dra, RuntimeEnvironment.getApplication()
                .getSharedPreferences("themeData", 0).getInt("theme", 0));
    }
}
