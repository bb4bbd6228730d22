/*
 * Drives the devices screen and the Bluetooth links under Robolectric. setUp grants permissions
 * and registers one paired device named RADAR-1 at MAC. Tests start the app through TestApp
 * helpers with optional setting entries, then feed bytes into, or read bytes out of, the socket
 * that socket() returns for that device. tearDown calls TestApp.close after every test.
 */
package jp.fenroria.maritime;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import jp.fenroria.maritime.ui.devices.DevicesFragment;
import jp.fenroria.maritime.ui.devices.EntityDevice;
import jp.fenroria.maritime.ui.devices.EntityExternal;
import jp.fenroria.maritime.ui.home.HomeFragment;
import operator.OperatorServer;

import static jp.fenroria.maritime.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private static final String MAC = "00:11:22:33:44:55";

    @Before
    public void setUp() {
        grantAll();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("RADAR-1");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }

    @After
    public void tearDown() {
        TestApp.close();
    }

    /** J13: paired devices and external kinds are listed; OK stores DEVICE and EXTERNAL. */
    @Test
    public void deviceChoiceIsStored() throws Exception {
        serverWithoutMessage();
        started();
        MainActivity main = home();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_devices, 0);
        idle();
        assertTrue(fragment(main) instanceof DevicesFragment);
        ListView devices = fragment(main).getView().findViewById(R.id.bluetooth_lst);
        ListView externals = fragment(main).getView().findViewById(R.id.external_lst);
        // Index 0 is the fixed 使用しない entry, so the single paired device appears at index 1.
        assertEquals("使用しない", ((EntityDevice) devices.getItemAtPosition(0)).getName());
        assertEquals("RADAR-1", ((EntityDevice) devices.getItemAtPosition(1)).getName());
        assertEquals(4, externals.getCount());
        assertEquals("パトライト", ((EntityExternal) externals.getItemAtPosition(1)).getName());

        devices.performItemClick(devices.getChildAt(1), 1, 1);
        // The external row at index 2 carries code 3, which is what EXTERNAL=3 below checks.
        externals.performItemClick(externals.getChildAt(2), 2, 2);
        fragment(main).getView().findViewById(R.id.button_OK).performClick();
        idle();

        assertTrue(fragment(main) instanceof HomeFragment);
        String settings = read(new File(AppCommon.SETTING_DIR, "setting.txt"));
        // Each entry sits on its own CRLF-terminated line, and matching the CRLF on both sides
        // keeps a longer value from passing.
        assertTrue(settings.contains("\r\nDEVICE=" + MAC + "\r\n"));
        assertTrue(settings.contains("\r\nEXTERNAL=3\r\n"));
        // The chosen kind takes effect at once, not only in setting.txt.
        assertEquals(Integer.valueOf(3), main.getSelectedExternal().getCode());
    }

    /** J16: the radar's TTM targets are queued by number and sent; its raw lines show on the devices screen. */
    @Test
    public void radarTargetsAreSent() throws Exception {
        OperatorServer server = serverWithoutMessage();
        // started receives the same KEY=value entries the first test finds in setting.txt, so the
        // app starts already linked to RADAR-1 as kind 3.
        started("DEVICE=" + MAC, "EXTERNAL=3");
        MainActivity main = home();
        BluetoothSocket socket = socket();
        // The socket returned here is the one the app connects, so waiting for isConnected waits
        // for the app's link.
        waitFor(socket::isConnected, 3000);

        // Target 11 arrives twice, first at 1.50 and then at 1.20, and target 12 once; sentence
        // adds the leading $ that the raw-text check below looks for.
        feed(socket, sentence("RATTM,11,1.50,45.0,T,12.0,90.0,T,0.5,3.0,N,TGT,T,") + "\r\n"
                + sentence("RATTM,11,1.20,46.0,T,12.5,91.0,T,0.4,2.5,N,TGT,T,") + "\r\n"
                + sentence("RATTM,12,2.00,80.0,T,8.0,180.0,T,1.5,9.0,N,TGT2,T,") + "\r\n");
        // The queue is keyed by target number, so three sentences give two entries, and the later
        // 1.20 replaces 1.50 for target 11.
        waitFor(() -> main.getQueueRadar().size() == 2, 3000);
        assertEquals(1.2, main.getQueueRadar().getAt(0).getDistance(), 1e-9);

        waitFor(() -> !server.received("RADAR_TTM").isEmpty(), 12000);
        Map<String, String> sent = server.received("RADAR_TTM").get(0);
        // Fields are suffixed by queue position, so target 11, queued first, is 0 and target 12 is
        // 1.
        assertEquals("2", sent.get("TARGET_COUNT"));
        assertEquals("11", sent.get("TARGET_NUM0"));
        assertEquals("1.2", sent.get("TARGET_DISTANCE0"));
        assertEquals("12", sent.get("TARGET_NUM1"));
        waitFor(() -> main.getQueueRadar().size() == 0, 3000);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_devices, 0);
        idle();
        TextView raw = fragment(main).getView().findViewById(R.id.txt_message_radar);
        // Target 12's sentence was fed last, so its raw line is the one that must show on the
        // devices screen.
        waitFor(() -> raw.getText().toString().contains("$RATTM,12,2.00"), 3000);
    }

    /** J17: the Bluetooth GNSS receiver's byte stream becomes the fix, line by line. */
    @Test
    public void bluetoothReceiverGivesTheFix() throws Exception {
        serverWithoutMessage();
        started("DEVICE=" + MAC, "EXTERNAL=4");
        MainActivity main = home();
        BluetoothSocket socket = socket();
        waitFor(socket::isConnected, 3000);

        String[] fix = fix(4, 34.5, 135.25, 180, 20);
        // Only the first 20 characters of the first sentence, with no line end, are fed; a partial
        // line must leave the fix untouched.
        feed(socket, fix[0].substring(0, 20));
        sleep(300);
        idle();
        assertTrue(main.getNmeaMessage().Lat.isNaN());
        // The rest of the first line plus the second line complete both; the two chunks of the
        // first line must be joined before parsing for Lat to come out as 34.5.
        feed(socket, fix[0].substring(20) + "\r\n" + fix[1] + "\r\n");
        waitFor(() -> !main.getNmeaMessage().Speed.isNaN(), 3000);
        assertEquals(34.5, main.getNmeaMessage().Lat, 1e-6);
        assertEquals(135.25, main.getNmeaMessage().Lng, 1e-6);
        // Quality 4 passed to fix shows up as Status 5, RTK FIX in NmeaMessage's numbering, and
        // the speed argument 20 comes back as 20.0 km/h.
        assertEquals(5, main.getNmeaMessage().Status);
        assertEquals(20.0, main.getNmeaMessage().Speed, 1e-9);
    }

    /** J19: a position answer sends 7-byte frames to the signal tower. */
    @Test
    public void signalTowerGetsFrames() throws Exception {
        OperatorServer server = serverWithoutMessage();
        started("DEVICE=" + MAC, "EXTERNAL=2");
        MainActivity main = home();
        gnss(fix(1, 34.6030, 135.2900, 0, 5));
        // The LOCATION record at the server shows the position exchange has happened, after which
        // the frames can be read.
        waitFor(() -> !server.received("LOCATION").isEmpty(), 12000);

        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        // 21 bytes is three 7-byte frames.
        byte[] frames = new byte[21];
        int read = 0;
        while (read < frames.length) read += sink.read(frames, read, frames.length - read);
        assertEquals("@??0??!@??0??!@??0??!", new String(frames, StandardCharsets.US_ASCII));
    }

    /**
     * Builds an RFCOMM socket for MAC with a fixed service UUID; the tests use it as the link the
     * app holds.
     */
    private static BluetoothSocket socket() throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /**
     * Bytes written to the feeder become the socket's input as the app reads it; flush hands them
     * over at once.
     */
    private static void feed(BluetoothSocket socket, String text) throws Exception {
        shadowOf(socket).getInputStreamFeeder().write(text.getBytes(StandardCharsets.US_ASCII));
        shadowOf(socket).getInputStreamFeeder().flush();
    }
}
