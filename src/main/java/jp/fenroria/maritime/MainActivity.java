package jp.fenroria.maritime;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.fenroria.maritime.gps.NmeaMessage;
import jp.fenroria.maritime.net.AsyncEvent;
import jp.fenroria.maritime.net.AsyncLogin;
import jp.fenroria.maritime.net.AsyncMessage;
import jp.fenroria.maritime.net.AsyncOperation;
import jp.fenroria.maritime.net.AsyncTaskCallback;
import jp.fenroria.maritime.net.CommandLocation;
import jp.fenroria.maritime.net.CommandRadar;
import jp.fenroria.maritime.net.HttpCallbackFactory;
import jp.fenroria.maritime.net.IHttpCallback;
import jp.fenroria.maritime.net.RequestCode;
import jp.fenroria.maritime.net.RequestThread;
import jp.fenroria.maritime.ui.devices.DevicesFragment;
import jp.fenroria.maritime.ui.devices.EntityDevice;
import jp.fenroria.maritime.ui.devices.EntityExternal;
import jp.fenroria.maritime.ui.devices.EntityRadar;
import jp.fenroria.maritime.ui.devices.QueueRadar;
import jp.fenroria.maritime.ui.devices.RadarStatus;
import jp.fenroria.maritime.ui.events.EntityEvent;
import jp.fenroria.maritime.ui.events.EventsFragment;
import jp.fenroria.maritime.ui.events.WarningEventData;
import jp.fenroria.maritime.ui.home.HomeFragment;
import jp.fenroria.maritime.ui.login.LoginFragment;
import jp.fenroria.maritime.ui.messages.MessageStatus;
import jp.fenroria.maritime.ui.messages.MessagesFragment;
import jp.fenroria.maritime.ui.operations.AreaFile;
import jp.fenroria.maritime.ui.operations.AreaJudge;
import jp.fenroria.maritime.ui.operations.AreaReader;
import jp.fenroria.maritime.ui.operations.Operation;
import jp.fenroria.maritime.ui.operations.OperationsFragment;
import jp.fenroria.maritime.ui.operations.RoundTrip;
import jp.fenroria.maritime.ui.operations.RouteFile;
import jp.fenroria.maritime.ui.operations.RouteJudge;
import jp.fenroria.maritime.ui.operations.RouteReader;

/**
 * Each fragment listener interface hands button clicks back to this activity, and
 * AsyncTaskCallback lets the async request tasks report their results through callback.
 */
public class MainActivity
        extends AppCompatActivity
        implements
            AsyncTaskCallback,
            LoginFragment.LoginFragmentListener,
            HomeFragment.HomeFragmentListener,
            EventsFragment.EventsFragmentListener,
            MessagesFragment.MessagesFragmentListener,
            OperationsFragment.OperationsFragmentListener,
            DevicesFragment.DevicesFragmentListener {
    /**
     * Read once in onCreate for the saved theme style id; the Shrine theme is used when the
     * "themeData" store has no "theme" entry.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private AppBarConfiguration configAppBar;

    /**
     * Starts empty; loginClick, downloadClick, sendLocation and sendRadar all return early while
     * either this or staffNumber is empty, so both must be set through the setters before any of
     * those requests is made.
     */
    private String truckNumber = "";
    public String getTruckNumber() { return truckNumber; }
    public void setTruckNumber(String value) { this.truckNumber = value; }

    private String staffNumber = "";
    public String getStaffNumber() { return staffNumber; }
    public void setStaffNumber(String value) { this.staffNumber = value; }

    /**
     * The getter hands out the live list rather than a copy, so callers that modify it change this
     * state; setEvent appends instead of replacing, and clearEvent is the only way to empty it.
     */
    private final List<EntityEvent> events = new ArrayList<>();
    public List<EntityEvent> getEvents() { return this.events; }
    public void setEvent(EntityEvent event) { this.events.add(event); }
    public void clearEvent() { this.events.clear(); }

    /**
     * setCargoOnEvents appends one value per call; this class offers no way to remove entries from
     * this list or from cargoOffEvents.
     */
    private final List<Integer> cargoOnEvents = new ArrayList<>();
    public List<Integer> getCargoOnEvents() { return this.cargoOnEvents; }
    public void setCargoOnEvents(Integer value) { this.cargoOnEvents.add(value); }

    private final List<Integer> cargoOffEvents = new ArrayList<>();
    public List<Integer> getCargoOffEvents() { return this.cargoOffEvents; }
    public void setCargoOffEvents(Integer value) { this.cargoOffEvents.add(value); }

    /**
     * Grows one entry per setWarningEvent call until clearWarningEvents empties it; the getter
     * returns the live list.
     */
    private final List<WarningEventData> warningEvents = new ArrayList<>();
    public List<WarningEventData> getWarningEvents() { return warningEvents; }
    public void setWarningEvent(WarningEventData value) { this.warningEvents.add(value); }
    public void clearWarningEvents() { this.warningEvents.clear(); }

    /**
     * Seconds between location and radar sends. The timer compares whole elapsed seconds with a
     * strict greater-than, so with 60 a send happens on the first tick where at least 61 seconds
     * have passed: 60.9 s truncates to 60 and waits, 61.0 s gives 61 and sends.
     */
    private int interval = 60;
    public int getInterval() { return interval; }
    public void setInterval(int value) { this.interval = value; }

    public String getAppVersion() {
        // Zero-padded to six digits: version code 70101 becomes "070101".
        return String.format(Locale.US, "%06d", BuildConfig.VERSION_CODE);
    }

    /**
     * Set by loginClick and downloadClick before their requests start; callback dismisses it when
     * a LOGIN or OPERATION result arrives, so those two results rely on it being assigned.
     */
    private ProgressDialog dialog;

    /**
     * Filled by ReadSettingFile in onCreate from setting.txt, and read there for DEVICE, EXTERNAL
     * and OPERATION. editSetting and fileWrite change only the file, so this map keeps the values
     * loaded at start.
     */
    private final HashMap<String, String> applicationSettings = new HashMap<>();
    public HashMap<String, String> getApplicationSettings() { return this.applicationSettings; }

    private EntityEvent selectedEvent;
    public EntityEvent getSelectedEvent() { return selectedEvent; }
    public void setSelectedEvent(EntityEvent value) { this.selectedEvent = value; }

    private int eventLoadStatus = -1;
    public int getEventLoadStatus() { return this.eventLoadStatus; }
    public void setEventLoadStatus(int value) { this.eventLoadStatus = value; }

    private EntityDevice selectedDevice;
    public EntityDevice getSelectedDevice() { return this.selectedDevice; }
    public void setSelectedDevice(EntityDevice selectedDevice) { this.selectedDevice = selectedDevice; }

    private EntityExternal selectedExternal;
    public EntityExternal getSelectedExternal() { return this.selectedExternal; }
    public void setSelectedExternal(EntityExternal selectedExternal) { this.selectedExternal = selectedExternal; }

    /**
     * Created lazily by ActionExternal when external code 3 is selected, then cancelled and reset
     * to null in onStop so a later ActionExternal can build a new one; threadGPTEST follows the
     * same pattern for code 4.
     */
    private ThreadRadar threadRadar = null;
    /**
     * receiveRadar inserts or replaces entries by number, sendRadar calls remove after queuing
     * each request, and closeRadar calls remove when a Close message arrives.
     */
    private final QueueRadar queueRadar = new QueueRadar();
    public QueueRadar getQueueRadar() { return this.queueRadar; }

    /**
     * Each String delivered to ExternalHandler with the Message status under code 3 is appended
     * here in arrival order.
     */
    private String messageRadar = "";
    public String getMessageRadar() { return this.messageRadar; }

    private ThreadGPTEST threadGPTEST = null;
    /**
     * Final and created once, so sendLocation, JudgeRoute, JudgeArea and callers of getNmeaMessage
     * all see the same object that both NMEA paths parse into as data arrives.
     */
    private final NmeaMessage nmeaMessage = new NmeaMessage();
    public NmeaMessage getNmeaMessage() { return this.nmeaMessage; }

    private Operation selectedOperation;
    public Operation getSelectedOperation() { return this.selectedOperation; }
    public void setSelectedOperation(Operation value) { this.selectedOperation = value; }

    private String destination;
    public String getDestination() { return this.destination; }
    public void setDestination(String value) { this.destination = value; }

    private String currentAnnounce;
    public String getCurrentAnnounce() { return this.currentAnnounce; }
    public void setCurrentAnnounce(String value) { this.currentAnnounce = value; }

    private String announceTextColor;
    public String getAnnounceTextColor() { return this.announceTextColor; }
    public void setAnnounceTextColor(String value) { this.announceTextColor = value; }

    private String announceBackColor = "#0000ff";
    public String getAnnounceBackColor() { return this.announceBackColor; }
    public void setAnnounceBackColor(String value) { this.announceBackColor = value; }

    private String nextAnnounce;
    public String getNextAnnounce() { return this.nextAnnounce; }
    public void setNextAnnounce(String value) { this.nextAnnounce = value; }

    private int announceViewIndex = -1;
    public int getAnnounceViewIndex() { return this.announceViewIndex; }
    public void setAnnounceViewIndex(int value) { this.announceViewIndex = value; }

    private int announceSoughtIndex = 0;
    public int getAnnounceSoughtIndex() { return this.announceSoughtIndex; }
    public void setAnnounceSoughtIndex(int value) { this.announceSoughtIndex = value; }

    /**
     * Unknown until onClick or offClick picks a direction; operationClick sets it back to Unknown
     * when an operation is chosen.
     */
    private RoundTrip currentRoundTrip = RoundTrip.Unknown;
    public RoundTrip getCurrentRoundTrip() { return this.currentRoundTrip; }
    public void setCurrentRoundTrip(RoundTrip value) { this.currentRoundTrip = value; }

    private String areaName;
    public String getAreaName() { return this.areaName; }
    public void setAreaName(String value) { this.areaName = value; }

    private String soundName0;
    public String getSoundName0() { return this.soundName0; }
    public void setSoundName0(String value) { this.soundName0 = value; }

    private String soundName1;
    public String getSoundName1() { return this.soundName1; }
    public void setSoundName1(String value) { this.soundName1 = value; }

    private String eventName;
    public String getEventName() { return this.eventName; }
    public void setEventName(String value) { this.eventName = value; }

    private int messageId = -1;
    public int getMessageId() { return this.messageId; }
    public void setMessageId(int value) { this.messageId = value; }

    private String message = "";
    public String getMessage() { return this.message; }
    public void setMessage(String value) { this.message = value; }

    private MessageStatus messageStatus = MessageStatus.Unsent;
    public MessageStatus getMessageStatus() { return this.messageStatus; }
    public void setMessageStatus(MessageStatus value) { this.messageStatus = value; }

    /**
     * Starts at the earliest representable Date and is replaced in onCreate with the value
     * DateTimeFormat.forPattern returns for the 2000/01/01 00:00:00 pattern.
     */
    private Date warningCheckDate = new Date(Long.MIN_VALUE);
    public Date getWarningCheckDate() { return this.warningCheckDate; }
    public void setWarningCheckDate(Date value) { this.warningCheckDate = value; }

    private String warningText = "";
    public String getWarningText() { return this.warningText; }
    public void setWarningText(String value) { this.warningText = value; }

    private String visibleWarningText = "";
    public String getVisibleWarningText() { return this.visibleWarningText; }
    public void setVisibleWarningText(String value) { this.visibleWarningText = value; }

    private String warningTextColor;
    public String getWarningTextColor() { return this.warningTextColor; }
    public void setWarningTextColor(String value) { this.warningTextColor = value; }

    private String warningBackgroundColor;
    public String getWarningBackgroundColor() { return this.warningBackgroundColor; }
    public void setWarningBackgroundColor(String value) { this.warningBackgroundColor = value; }

    /**
     * Created in onStart only when location permission is granted, and stopped and cleared in
     * onStop; sendLocation and sendRadar queue their requests on it with addAsyncSend.
     */
    private RequestThread requestThread = null;
    public RequestThread getRequestThread() { return this.requestThread; }

    private int speedUnit = 0;
    public int getSpeedUnit() { return speedUnit; }
    public void setSpeedUnit(int value) { this.speedUnit = value; }

    private String speedTextColor = "#000000";
    public String getSpeedTextColor() { return this.speedTextColor; }
    public void setSpeedTextColor(String value) { this.speedTextColor= value; }

    private String speedBackgroundColor = "#FFFFFF";
    public String getSpeedBackgroundColor() { return this.speedBackgroundColor;}
    public void setSpeedBackgroundColor(String value) { this.speedBackgroundColor = value; }

    /**
     * Null until onResume schedules it. timerHandler is created with the activity, which Android
     * constructs on the main thread, so runnables posted to it run there.
     */
    private Timer timer = null;
    private final Handler timerHandler = new Handler();
    /**
     * Set when the activity is constructed, so the first location send waits a full interval
     * instead of firing on the first tick.
     */
    private long lastDateTime = System.currentTimeMillis();

    /**
     * Each holds its request task while that request is in flight; loginClick, downloadClick and
     * eventClick start a task only when the field is null, and callback sets it back to null when
     * the matching result arrives.
     */
    private AsyncLogin asyncLogin = null;
    private AsyncMessage asyncMessage = null;
    private AsyncOperation asyncOperation = null;
    private AsyncEvent asyncEvent = null;

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    /**
     * The parser shared by both NMEA paths. receiveBuilder carries the unfinished tail of the
     * platform NMEA stream from one onNmeaMessage call to the next.
     */
    private final jp.fenroria.maritime.gps.NMEA nmea = new jp.fenroria.maritime.gps.NMEA();
    private final StringBuffer receiveBuilder = new StringBuffer();

    /**
     * Rebuilt by getOperations from the operation folder; onCreate picks selectedOperation from it
     * by name.
     */
    private final ArrayList<Operation> operations = new ArrayList<>();

    /**
     * Receives messages from the external device threads, which are given this handler in
     * ActionExternal, and routes them by the selected external code: code 3 updates radar state
     * and code 4 feeds raw bytes into the NMEA parser. It holds the activity only through a
     * WeakReference, so pending messages do not keep a finished activity alive, and it drops
     * messages once the activity is gone.
     */
    private static class ExternalHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            MainActivity activity = this.refActivity.get();
            if (activity == null) {
                return;
            }

            try {
                // Codes 0, 1 and 2 start no device thread in ActionExternal, so any message seen
                // under them is ignored.
                if (activity.selectedExternal.getCode() == 0) {
                    return;
                }

                if (activity.selectedExternal.getCode() == 1 | activity.selectedExternal.getCode() == 2) {
                    return;
                }

                if (activity.selectedExternal.getCode() == 3) {
                    // Under code 3, Receive carries an EntityRadar, Close carries nothing used
                    // here, and Message carries a String; each goes to the matching activity
                    // method.
                    if (message.what == RadarStatus.Receive.getId()) {
                        activity.receiveRadar((EntityRadar)message.obj);
                    }

                    if (message.what == RadarStatus.Close.getId()) {
                        activity.closeRadar();
                    }

                    if (message.what == RadarStatus.Message.getId()) {
                        activity.appendRadarMessage((String)message.obj);
                    }

                    return;
                }

                if (activity.selectedExternal.getCode() == 4) {
                    if (message.what == RadarStatus.Receive.getId()) {
                        // Under code 4, obj is a byte buffer of which only the first arg1 bytes
                        // are valid, so just those are copied; a buffer shorter than arg1 throws
                        // and is logged by the outer catch.
                        byte[] array = new byte[message.arg1];
                        System.arraycopy((byte[])message.obj, 0, array, 0, message.arg1);

                        // Decoded with the platform default charset and appended to the text
                        // already held from earlier messages.
                        String data = new String(array);
                        this.m_GNSS1RS232Builder.append(data);
                        // Nothing is parsed until at least one CRLF has arrived, since NMEA
                        // sentences end with CRLF and a partial sentence cannot be parsed whole.
                        if (this.m_GNSS1RS232Builder.indexOf("\r\n") != -1) {
                            // With the limit -1 trailing empty strings are kept: "A\r\nB\r\nC"
                            // gives A, B and C, so A and B are parsed and C is held; "A\r\n" gives
                            // A and an empty string, so A is parsed and the builder ends up empty.
                            String[] datas = this.m_GNSS1RS232Builder.toString().split("\r\n", -1);
                            for (int n = 0; n < datas.length; n++) {
                                if (n == datas.length -1) {
                                    // 未完の行は次回の受信まで保持する
                                    this.m_GNSS1RS232Builder.setLength(0);
                                    this.m_GNSS1RS232Builder.append(datas[n]);
                                } else {
                                    try {
                                        // Each complete line is parsed inside its own try, so one
                                        // malformed sentence is logged and the following lines are
                                        // still parsed.
                                        activity.nmea.parse(datas[n], activity.nmeaMessage);
                                        if (datas[n].indexOf("GGA") != -1) {
                                            if (activity.nmeaMessage.DateTime.getTime() != new Date(0).getTime()) {
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTime(activity.nmeaMessage.DateTime);
                                                calendar.get(Calendar.MILLISECOND);
                                            }
                                        }
                                    }
                                    catch (Exception ex) {
                                        Log.e(AppCommon.Tag, ex.getMessage(), ex);
                                    }
                                }
                            }
                        }
                    }

                    return;
                }
            } catch(Exception ex) {
                // Any other exception while handling, such as an obj of an unexpected type, is
                // logged and the message dropped.
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }

        /**
         * Holds code 4 bytes that do not yet form a full line; it lives as long as this handler,
         * which is as long as the activity.
         */
        private StringBuilder m_GNSS1RS232Builder = new StringBuilder();

        ExternalHandler(MainActivity activity) {
            this.refActivity = new WeakReference<>(activity);
        }

        private final WeakReference<MainActivity> refActivity;
    }

    /**
     * Created during construction on the main thread, so ExternalHandler uses the main looper and
     * its handleMessage runs on the main thread.
     */
    private final ExternalHandler handler = new ExternalHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before setContentView inflates the layout, so the saved style
        // id is read and set first.
        super.onCreate(savedInstanceState);
        Log.d(AppCommon.Tag, "MainActivity - onCreate()");

        this.mPreferences = getSharedPreferences("themeData", MODE_PRIVATE);
        int colorId = this.mPreferences.getInt("theme", jp.fenroria.maritime.R.style.Theme_Shrine);
        setTheme(colorId);

        // Settings are loaded before the device, external code and operation are chosen below,
        // because those lookups read applicationSettings.
        ReadSettingFile();

        setContentView(jp.fenroria.maritime.R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);/// 画面をスリープさせない
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 画面の向きを固定(縦向き)

        Toolbar toolbar = findViewById(jp.fenroria.maritime.R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(jp.fenroria.maritime.R.id.drawer_layout);
        NavigationView navigationView = findViewById(jp.fenroria.maritime.R.id.nav_view);

        // The listed destinations are treated as top level, so the toolbar shows the drawer icon
        // on them instead of an Up arrow.
        this.configAppBar = new AppBarConfiguration
                .Builder(
                    jp.fenroria.maritime.R.id.nav_login,
                    jp.fenroria.maritime.R.id.nav_home,
                    jp.fenroria.maritime.R.id.nav_events,
                    jp.fenroria.maritime.R.id.nav_messages,
                    jp.fenroria.maritime.R.id.nav_operations,
                    jp.fenroria.maritime.R.id.nav_devices
                )
                .setDrawerLayout(drawer)
                .build();
        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, this.configAppBar);
        NavigationUI.setupWithNavController(navigationView, navController);

        // ロケーションマネージャの生成
        this.locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        // All callbacks are empty; position is taken from NMEA sentences through nmeaListener, and
        // this listener exists to be passed to requestLocationUpdates and removeUpdates.
        this.locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {}

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}
        };

        this.warningCheckDate = DateTimeFormat.forPattern("2000/01/01 00:00:00", "yyyy/MM/dd HH:mm:ss");
        // The device is built with the DEVICE value that deviceClick saved, or with null when
        // setting.txt has no DEVICE line.
        this.setSelectedDevice(new EntityDevice("", this.applicationSettings.get("DEVICE")));
        // A missing EXTERNAL (no setting.txt) counts as StartActivity's default 0. Integer.valueOf
        // throws on a non-numeric value.
        this.setSelectedExternal(new EntityExternal(Integer.valueOf(this.applicationSettings.getOrDefault("EXTERNAL", "0")), ""));

        // getOperations clears the list as well, then reads every route file together with its
        // area file.
        this.operations.clear();
        this.getOperations();

        // The first operation whose name equals the saved OPERATION is selected; with no match or
        // no saved value selectedOperation stays null and JudgeRoute and JudgeArea do nothing.
        for (int n = 0; n < this.operations.size(); n++) {
            if (this.operations.get(n).getName().equals(this.applicationSettings.get("OPERATION"))) {
                this.setSelectedOperation(this.operations.get(n));
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(AppCommon.Tag, "MainActivity - onStart()");

        // ACCESS_FINE_LOCATIONの許可が得られているかを判定
        if (this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Under external code 4 the position comes from the device thread through ExternalHandler,
        // so the platform GPS listeners are not registered.
        if (this.selectedExternal.getCode() != 4) {
            // リスナーの登録
            this.locationManager.addNmeaListener(this.nmeaListener);
            // Asks for GPS updates at most every 1000 ms and after at least 1 m of movement.
            this.locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000L,
                    1.0F,
                    this.locationListener
            );
        }

        // Any request thread left from an earlier start is stopped before a new one is created, so
        // only one runs at a time.
        if (this.requestThread != null) {
            this.requestThread.stop();
            this.requestThread = null;
        }

        this.requestThread = new RequestThread(this, 5000);
        this.requestThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(AppCommon.Tag, "MainActivity - onResume()");

        try {
            if (this.timer == null) {
                // Daemon timer whose first run is after 1 s and then every 1 s; its task runs on
                // the timer's own thread, so the work is posted to timerHandler to run on the main
                // thread, where fragments and activity state are touched.
                this.timer = new Timer(true);
                this.timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.timerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (MainActivity.this.timer == null) { return; }

                                MainActivity.this.selectedExternal.getCode().intValue();

                                // While the first child of the navigation host is the
                                // LoginFragment the tick ends here, so nothing is sent, judged or
                                // connected before login.
                                Fragment fragment = getSupportFragmentManager().findFragmentById(jp.fenroria.maritime.R.id.nav_host_fragment);
                                if (fragment != null) {
                                    fragment = fragment.getChildFragmentManager().getFragments().get(0);
                                    if (fragment instanceof LoginFragment) {
                                        return;
                                    }
                                }

                                try {
                                    // Whole seconds since the last send are compared with
                                    // interval, as worked out at that field; lastDateTime is reset
                                    // only after both sends have been queued.
                                    if ((System.currentTimeMillis() - MainActivity.this.lastDateTime)/1000 > MainActivity.this.interval) {
                                        MainActivity.this.sendLocation();
                                        MainActivity.this.sendRadar();

                                        MainActivity.this.lastDateTime = System.currentTimeMillis();
                                    }

                                    // These run on every tick regardless of interval, in this
                                    // order; an exception from any of them is logged and the
                                    // remaining ones are skipped until the next tick.
                                    MainActivity.this.JudgeRoute();
                                    MainActivity.this.JudgeArea();
                                    MainActivity.this.ActionExternal();
                                } catch(Exception ex) {
                                    Log.e(AppCommon.Tag, ex.getMessage(), ex);
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            }
        } catch(Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(AppCommon.Tag, "MainActivity - onPause()");

        // Calling finish here closes the activity whenever it leaves the foreground, so onStop and
        // onDestroy follow and coming back needs a new instance.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(AppCommon.Tag, "MainActivity - onStop()");

        // Stops the one-second tick so no more sends or judgements are posted.
        if (this.timer != null) {
            this.timer.cancel();
        }

        // リスナーの解除
        this.locationManager.removeNmeaListener(this.nmeaListener);
        // Both listeners are removed even under code 4, where onStart did not add them.
        this.locationManager.removeUpdates(this.locationListener);

        // Device threads are cancelled and set to null, matching the null checks in ActionExternal
        // that decide when to create them.
        if (this.threadRadar != null) {
            this.threadRadar.cancel();
            this.threadRadar = null;
        }

        if (this.threadGPTEST != null) {
            this.threadGPTEST.cancel();
            this.threadGPTEST = null;
        }

        // onStart creates no request thread without the location permission.
        if (this.requestThread != null) {
            this.requestThread.stop();
            this.requestThread = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(AppCommon.Tag, "MainActivity - onDestroy()");
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, this.configAppBar) || super.onSupportNavigateUp();
    }

    /**
     * Keeps one entry per radar number: an entity whose number is already queued replaces it in
     * place, otherwise it is appended. If the queue holds numbers 3 and 5, a new 5 overwrites the
     * second slot and a new 7 becomes a third entry. The loop does not stop at the first match, so
     * every slot with that number is overwritten.
     */
    private void receiveRadar(EntityRadar entity) {
        if (this.queueRadar.size() == 0) {
            this.queueRadar.add(entity);
        } else {
            boolean found = false;
            for (int n =0; n < this.queueRadar.size(); n++) {
                if (this.queueRadar.getAt(n).getNumber() == entity.getNumber()) {
                    this.queueRadar.setQueue(n, entity);
                    found = true;
                }
            }

            if (!found) {
                this.queueRadar.add(entity);
            }
        }
    }

    /**
     * Runs when a Close message arrives under code 3 and calls remove on the queue once.
     */
    private void closeRadar() {
        this.queueRadar.remove();
    }

    private void appendRadarMessage(String message) {
        this.messageRadar += message;
    }

    /**
     * Nothing is queued until both truck and staff numbers are set; CommandLocation builds the
     * request from this activity and it is handed to requestThread.
     */
    private void sendLocation() {
        if (this.getNmeaMessage() == null) { return; }
        if (this.truckNumber.isEmpty()) { return; }
        if (this.staffNumber.isEmpty()) { return; }

        CommandLocation request = new CommandLocation(this);
        this.requestThread.addAsyncSend(request.getRequest(), 10);
    }

    /**
     * Queues one radar request per call, only when the queue holds something, then calls remove on
     * the queue, so each interval sends at most one radar request.
     */
    private void sendRadar() {
        if (this.getNmeaMessage() == null) { return; }
        if (this.truckNumber.isEmpty()) { return; }
        if (this.staffNumber.isEmpty()) { return; }
        if (this.getQueueRadar() == null) { return; }
        if (this.queueRadar.size() == 0) { return; }

        CommandRadar request = new CommandRadar(this);
        this.requestThread.addAsyncSend(request.getRequest(), 10);

        this.queueRadar.remove();
    }

    /**
     * Runs only when an operation with a route is selected; a new RouteJudge is built on every
     * tick with the shared NmeaMessage.
     */
    private void JudgeRoute() {
        if (this.selectedOperation == null) { return; }
        if (this.getNmeaMessage() == null) { return; }
        if (this.selectedOperation.getRoute() == null) { return; }

        new RouteJudge(this, nmeaMessage, this.selectedOperation.getRoute()).run();
    }

    /**
     * Needs a selected operation with at least one area. Exceptions from AreaJudge are logged
     * here, so ActionExternal, which runs next on the same tick, still runs.
     */
    private void JudgeArea() {
        if (this.selectedOperation == null) { return; }
        if (this.getNmeaMessage() == null) { return; }
        if (this.selectedOperation.getAreas() == null) { return; }
        if (this.selectedOperation.getAreas().size() <= 0) { return; }

        AreaJudge judge = new AreaJudge(this, this.nmeaMessage, this.selectedOperation.getAreas());
        try {
            judge.run();
        } catch(Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
    }

    /**
     * Starts the device thread for the selected external code once, on the first tick where a
     * device address is set; later ticks find the thread already present and do nothing until
     * onStop clears it.
     */
    private void ActionExternal() {
        if (this.selectedDevice == null) { return; }
        if (this.selectedDevice.getMacAddress().isEmpty()) { return; }
        if (this.selectedExternal == null) { return; }

        if (this.selectedExternal.getCode() == 0) { return; }
        if (this.selectedExternal.getCode() == 1 | this.selectedExternal.getCode() == 2) { return; }

        // Code 3 starts a ThreadRadar on the device address, calling connect before start, and its
        // messages reach ExternalHandler.
        if (this.selectedExternal.getCode() == 3) {
            if (this.threadRadar == null) {
                if (this.selectedDevice.getMacAddress().isEmpty()) { return; }
                this.threadRadar = new ThreadRadar(this.selectedDevice.getMacAddress(), false, this.handler);

                this.threadRadar.connect();
                this.threadRadar.start();
            }
        }

        // Code 4 starts a ThreadGPTEST the same way; its raw bytes are parsed as NMEA in
        // ExternalHandler, which is why onStart skips the platform GPS under this code.
        if (this.selectedExternal.getCode() == 4) {
            if (this.threadGPTEST == null) {
                Log.d(AppCommon.Tag, "GPTESTが選択されました");
                if (this.selectedDevice.getMacAddress().isEmpty()) { return; }
                this.threadGPTEST = new ThreadGPTEST(this.selectedDevice.getMacAddress(), false, this.handler);

                this.threadGPTEST.connect();
                this.threadGPTEST.start();
            }
        }
    }

    /* *********************************************************************
     * 通信からのコールバック
     * *********************************************************************/
    public void callback(RequestCode requestCode, int status, String response) {
        // The factory's handler for this request code runs on the response first; a null handler
        // is skipped and a false return shows a toast. The bookkeeping below runs whatever that
        // handler returned.
        IHttpCallback httpCallback = new HttpCallbackFactory().getInstance(this, requestCode);
        if (httpCallback != null) {
            if (!httpCallback.run(response)) {
                AsyncToast toast = new AsyncToast(this, "レスポンスコールバックが異常終了しました");
                toast.execute();
            }
        }

        // A LOGIN result frees asyncLogin and closes the progress dialog; a response containing
        // <<ERROR>> is shown as a toast, otherwise navigation moves from the login screen to home.
        if (requestCode == RequestCode.LOGIN) {
            this.asyncLogin = null;
            this.dialog.dismiss();

            if (response.contains("<<ERROR>>") == true) {
                AsyncToast toast = new AsyncToast(this, response);
                toast.execute();
            } else {
                NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
                navController.navigate(R.id.action_nav_login_to_nav_home);
            }
        } else if (requestCode == RequestCode.OPERATION) {
            // An OPERATION result only frees asyncOperation and closes the dialog shown by
            // downloadClick.
            this.asyncOperation = null;
            this.dialog.dismiss();
        } else if (requestCode == RequestCode.LOCATION) {
            if (response.contains("<<ERROR>>") == true) {
                AsyncToast toast = new AsyncToast(this, response);
                toast.execute();
            }
        } else if (requestCode == RequestCode.EVENT) {
            // The date is copied from the task before asyncEvent is cleared, since that field is
            // this class's only reference to it.
            if (this.asyncEvent != null) {
                this.setDate(this.asyncEvent.getDate());
                Log.d(AppCommon.Tag, "MainActivity " + DateTimeFormat.forPattern(this.getDate(), "yyyy/MM/dd HH:mm:ss"));
            }
            this.asyncEvent = null;

            // The two server error prefixes are tested before the generic <<ERROR>> check, so they
            // get their own messages instead of the raw response.
            if (response.startsWith("ERROR=[ERR_EVENT_DISCLAIM_ERROR]") == true) {
                AsyncToast toast = new AsyncToast(this, "班(ポンプ車)に誤りはありませんか?");
                toast.execute();
            } else if (response.startsWith("ERROR=[ERR_EVENT_PAIR_ERROR]") == true) {
                AsyncToast toast = new AsyncToast(this, "開始がない為(48時間以内)終了できません。");
                toast.execute();
            } else if (response.contains("<<ERROR>>") == true) {
                AsyncToast toast = new AsyncToast(this, response);
                toast.execute();
            }
        } else if (requestCode == RequestCode.MESSAGE) {
            this.asyncMessage = null;

            if (response.contains("<<ERROR>>") == true) {
                AsyncToast toast = new AsyncToast(this, response);
                toast.execute();
            }
        } else if (requestCode == RequestCode.RADAR) {
            if (response.contains("<<ERROR>>") == true) {
                AsyncToast toast = new AsyncToast(this, response);
                toast.execute();
            }
        }
    }

    /**
     * Set from the finished AsyncEvent in callback.
     */
    private Date eventDate;
    public Date getDate() { return this.eventDate; }
    public void setDate(Date value) { this.eventDate = value; }

    /* *********************************************************************
     * LoginFragmentListener
     * *********************************************************************/
    public void loginClick() {
        // The dialog is shown before validation and closed again when either number is empty, so
        // an empty field just flashes the dialog and sends nothing.
        this.dialog = ProgressDialog.newInstance("送信中...");
        this.dialog.show(this.getSupportFragmentManager(), "Tag");

        if (this.truckNumber.isEmpty() == true) {
            this.dialog.dismiss();
            return;
        }
        if (this.staffNumber.isEmpty() == true) {
            this.dialog.dismiss();
            return;
        }

        if (this.asyncLogin == null) {
            // 同時実行を抑止するためプロパティに保持
            this.asyncLogin = new AsyncLogin(this, RequestCode.LOGIN);
            try {
                // Runs on the thread pool executor, so this request does not wait behind other
                // AsyncTasks on the default serial executor.
                this.asyncLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
    }

    /* *********************************************************************
     * HomeFragmentListener
     * *********************************************************************/
    /*
     * ダウンロード
     */
    public void downloadClick() {
        // Same pattern as loginClick: the dialog closes here on empty numbers, otherwise callback
        // closes it when the OPERATION result arrives.
        this.dialog = ProgressDialog.newInstance("ダウンロード中...");
        this.dialog.show(this.getSupportFragmentManager(), "Tag");

        if (this.truckNumber.isEmpty() == true) {
            this.dialog.dismiss();
            return;
        }
        if (this.staffNumber.isEmpty() == true) {
            this.dialog.dismiss();
            return;
        }

        // Only one download runs at a time; callback clears asyncOperation when its result
        // arrives.
        if (this.asyncOperation == null) {
            this.asyncOperation = new AsyncOperation(this, RequestCode.OPERATION);
            try {
                this.asyncOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }
    }

    /*
     * 帰社
     */
    public void offClick() {
        // The direction is set before the route is read, so it changes even if the route cannot be
        // read. The destination is the last off point: with off points A, B and C it becomes C. A
        // missing operation or route throws, is logged, and leaves destination unchanged.
        this.currentRoundTrip = RoundTrip.WayBack;

        try {
            int size = this.selectedOperation.getRoute().getOffPoints().size();
            if (size == 0) { return; }

            this.destination = this.selectedOperation.getRoute().getOffPoints().get(size -1).getName();
        } catch(Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
    }

    /*
     * 往路
     */
    public void onClick() {
        // Mirrors offClick for the outbound way, using the last on point as the destination.
        this.currentRoundTrip = RoundTrip.WayTo;

        try {
            int size = this.selectedOperation.getRoute().getOnPoints().size();
            if (size == 0) { return; }

            this.destination = this.selectedOperation.getRoute().getOnPoints().get(size - 1).getName();
        } catch(Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }
    }

    /* *********************************************************************
     * EventsFragmentListener
     * *********************************************************************/
    /*
     * 処理
     */
    public void eventClick() {
        // Nothing happens without a selected event. If an event request is already in flight no
        // new one starts, but navigation to home still happens.
        if (this.selectedEvent == null) { return; }

        // The event code is set on the task before it is executed.
        if (this.asyncEvent == null) {
            this.asyncEvent = new AsyncEvent(this, RequestCode.EVENT);
            this.asyncEvent.SetEventData(this.selectedEvent.getCode());
            try {
                this.asyncEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch(Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }
        }

        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_events_to_nav_home);
    }

    /*
     * キャンセル
     */
    @Override
    public void eventCancelClick() {
        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_events_to_nav_home);
    }

    /* *********************************************************************
     * MessagesFragmentListener
     * *********************************************************************/
    /*
     * 既読
     */
    @Override
    public void messageClick() {
        // The status is set to Read before the task is built, because SetMessageData takes it from
        // this field. A new task is created on every click, unlike login and event, which check
        // for one in flight.
        this.messageStatus = MessageStatus.Read;

        this.asyncMessage = new AsyncMessage(this, RequestCode.MESSAGE);
        this.asyncMessage.SetMessageData(this.messageStatus);
        try {
            this.asyncMessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch(Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }

        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_messages_to_nav_home);
    }

    /*
     * キャンセル
     */
    @Override
    public void messageCancelClick() {
        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_messages_to_nav_home);
    }

    /* *********************************************************************
     * OperationsFragmentListener
     * *********************************************************************/
    /*
     * 選択
     */
    @Override
    public void operationClick() {
        // Needs a selected operation with a non-empty name.
        if (this.selectedOperation == null) { return; }
        if (this.selectedOperation.getName().isEmpty()) { return; }

        // Rewrites setting.txt with the new OPERATION value; editSetting only replaces an existing
        // OPERATION line, so the value is saved only when the file already holds that key.
        String settingFile = MainActivity.this.editSetting("OPERATION", this.selectedOperation.getName());
        MainActivity.fileWrite(new File(AppCommon.SETTING_DIR + File.separator + "setting.txt"), settingFile);

        // The start sound plays only when its wav file exists in the sound folder.
        if (new File(AppCommon.SOUND_DIR + File.separator + "案内開始.wav").exists()) {
            AsyncPlaySound sound = new AsyncPlaySound(AppCommon.SOUND_DIR + File.separator + "案内開始.wav");
            sound.execute();
        }

        // Guidance state from the previous operation is reset, so the new one starts with no
        // direction, destination, announcements, area, sounds or event name.
        this.currentRoundTrip = RoundTrip.Unknown;
        this.destination = "";
        this.currentAnnounce = "";
        this.nextAnnounce = "";
        this.areaName = "";
        this.soundName0 = "";
        this.soundName1 = "";
        this.eventName = "";

        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_operations_to_nav_home);
    }

    /*
     * キャンセル
     */
    @Override
    public void operationCancelClick() {
        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_operations_to_nav_home);
    }

    /* *********************************************************************
     * DevicesFragmentListener
     * *********************************************************************/
    /*
     * 選択
     */
    @Override
    public void deviceClick() {
        // Nothing is saved without a device address.
        if (this.selectedDevice == null) { return; }
        if (this.selectedDevice.getMacAddress().isEmpty()) {
            return;
        }

        // DEVICE is written before EXTERNAL is edited, so the second editSetting reads the file
        // that already holds the new DEVICE value; building both from one read would lose one of
        // them.
        String deviceFile = editSetting("DEVICE", this.selectedDevice.getMacAddress());
        fileWrite(new File(AppCommon.SETTING_DIR + File.separator + "setting.txt"), deviceFile);

        // With no external selected, DEVICE stays saved but the method returns without saving
        // EXTERNAL or navigating home.
        if (this.selectedExternal == null) { return; }

        String externalFile = editSetting("EXTERNAL", this.selectedExternal.getCode().toString());
        fileWrite(new File(AppCommon.SETTING_DIR + File.separator + "setting.txt"), externalFile);

        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_devices_to_nav_home);
    }

    /*
     * キャンセル
     */
    @Override
    public void deviceCancelClick() {
        NavController navController = Navigation.findNavController(this, jp.fenroria.maritime.R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_devices_to_nav_home);
    }

    /**
     * Reads setting.txt line by line into applicationSettings. If the file is missing the
     * exception is logged and the map stays as it was, so each setting falls back to the default
     * its reader uses.
     */
    private void ReadSettingFile() {
        BufferedReader br = null;

        try {
            String settingFile = AppCommon.SETTING_DIR + File.separator + "setting.txt";

            File file = new File(settingFile);
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String lineBuffer = "";
            while ((lineBuffer = br.readLine()) != null) {
                // Split with limit -1 so a line such as DEVICE= gives two items and stores an
                // empty value; a line with no = or with two or more is skipped.
                String[] items = lineBuffer.split("=" ,-1);
                if (items.length == 2) {
                    this.applicationSettings.put(items[0] , items[1]);
                }
            }
        } catch(Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch(Exception ex) {
                    Log.e(AppCommon.Tag, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Returns the whole file text with the line for name replaced by name=value, each kept line
     * ending in CRLF. Lines without exactly one = are dropped, and a name not already present is
     * not added. If the file cannot be read, the error is logged and an empty or partial string is
     * returned, which the callers then write back.
     */
    private String editSetting(String name, String value) {
        StringBuffer str = new StringBuffer("");
        try {
            String settingFile = AppCommon.SETTING_DIR + File.separator + "setting.txt";
            File file = new File(settingFile);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            while (line != null) {
                String[] items = line.split("=" ,-1);
                if (items.length == 2) {
                    if (items[0].equals(name) == true) {
                        str.append(name + "=" + value + "\r\n");
                    } else {
                        str.append(line + "\r\n");
                    }
                }
                line = br.readLine();
            }
            br.close();
        } catch (FileNotFoundException ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        } catch (IOException ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        } catch (Exception ex) {
            Log.e(AppCommon.Tag, ex.getMessage(), ex);
        }

        return str.toString();
    }

    /**
     * FileWriter replaces the file's whole content with the given text; an IOException is printed
     * to standard output and not rethrown.
     */
    private static void fileWrite(File file, String content) {
        try {
            FileWriter fw = new FileWriter(file);
            fw.write(content);
            fw.close();
        } catch(IOException ex) {
            System.out.println(ex);
        }
    }

    private void getOperations() {
        // The list is left empty when the operation folder is missing, after a long toast, or when
        // it cannot be listed.
        this.operations.clear();

        File folderOperation = new File(AppCommon.OPERATION_DIR);
        if (!folderOperation.exists()) {
            Toast.makeText(MainActivity.this, "operationフォルダがありません", Toast.LENGTH_LONG).show();
            return;
        }

        // Matches any name that contains RouteFile.ROUTE_FILENAME, not only names ending with it;
        // listFiles returns null on an I/O error, which is handled below.
        File[] routeFiles = folderOperation.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File folderOperation, String name) {
                return name.contains(RouteFile.ROUTE_FILENAME);
            }
        });
        if (routeFiles == null) { return; }

        // Each route file is paired with the area file of the same name, since File.listFiles
        // returns them in no guaranteed order. "ABC_R.txt" becomes the operation name "ABC", whose
        // areas are read from "ABC_A.txt".
        for (int n = 0; n < routeFiles.length; n++) {
            Operation operation = new Operation();
            // The operation name is the file name with every occurrence of ROUTE_FILENAME removed.
            operation.setName(routeFiles[n].getName().replace(RouteFile.ROUTE_FILENAME, ""));
            RouteReader routeReader = new RouteReader();
            operation.setRoute(routeReader.read(routeFiles[n]));
            AreaReader areaReader = new AreaReader();
            operation.setAreas(areaReader.read(new File(folderOperation, operation.getName() + AreaFile.AREA_FILENAME)));

            this.operations.add(operation);
        }
    }

    // NMEAメッセージのリスナー
    private final OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            // Sentences are cut on CRLF below, so a message with only CR or only LF has each of
            // them turned into CRLF first: "$GPGGA,...\n" becomes "$GPGGA,...\r\n". A message that
            // already holds CRLF is left as it is.
            if (message.contains("\r\n") == false) {
                if (message.contains("\r")) {
                    message = message.replace("\r", "\r\n");
                } else if (message.contains("\n")) {
                    message = message.replace("\n", "\r\n");
                }
            }

            byte[] readBuffer = null;
            /*
             * String → byte[]
             */
            try {
                readBuffer = message.getBytes(StandardCharsets.UTF_8);
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
            }

            if (readBuffer == null) {
                return;
            }

            // The text is added to the tail kept from the previous call and split as in
            // ExternalHandler: every piece but the last is a complete sentence and is parsed, and
            // the last piece, empty when the text ended with CRLF, becomes the new tail.
            MainActivity.this.receiveBuilder.append(new String(readBuffer));
            String[] datas = MainActivity.this.receiveBuilder.toString().split("\r\n", -1);
            for (int n = 0; n < datas.length; n++) {
                if (n == datas.length -1) {
                    MainActivity.this.receiveBuilder.setLength(0);
                    MainActivity.this.receiveBuilder.append(datas[n]);
                } else {
                    MainActivity.this.nmea.parse(datas[n], MainActivity.this.nmeaMessage);
                }
            }
        }
    };
}
