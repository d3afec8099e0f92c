/*
 * Robolectric tests that drive the registered app through its main menu against a local
 * VendorServer, whose received map keeps the JSON bodies posted to each URL. Each test starts its
 * own server and stops it afterward. register writes a registered state straight into G, the asset
 * database and the preferences. synced builds one menu so its sync runs, waits for the result and
 * returns a second menu that reads the synced data. nav, next, tap and waitFor are shared helpers,
 * and because G is static state, the order of steps inside each test matters.
 */
package ir.teldaren.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import ir.teldaren.obd.listView.SNote_Date;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.wizard.Wizard9_Register;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.recyclerview.widget.RecyclerView;

import ir.teldaren.obd.utils.AssetDatabaseOpenHelper;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.VendorServer;

/** The main menu behind the licence: the database, the sync from the server and the cards. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Started fresh for every test, so requests recorded by one test never show up in the next.
     */
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The registered state that a completed registration leaves, written by the test. */
    static void register() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadowed telephony manager reports this IMEI to any code that reads the device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        // A plain, fully set-up Activity serves as G.currentactivity and as the context for
        // G.getGuid, since no app screen exists yet.
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        G.initG(app);
        // The alert tones play as 250 ms media.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(250, 0));
        // No menu node is preselected.
        G.SelectNote_ManMenu = null;
        G.un.forceJobCancel = false; // as a connect leaves it (a closed session sets it)
        G.currentactivity = any;
        G.database = new AssetDatabaseOpenHelper(app).openDatabase();
        // Stores the vehicle record under this device's guid, as a completed registration would.
        LocalDataBase.UpdateCarInfo("", "", "", "1", "", "", G.getGuid(any), 7);
        // The flag goes into both G.prefs and the file named prefs. commit writes synchronously,
        // so each value is in place before any activity reads it.
        G.prefs.edit().putBoolean("firstRun", true).commit();
        app.getSharedPreferences("prefs", 0).edit().putBoolean("firstRun", true).commit();
    }

    /**
     * Each round advances the main looper by 25 ms and sleeps 25 ms of real time, so both
     * background threads and main-thread callbacks make progress. After 400 rounds, about 10 s of
     * looper time, it returns without failing, leaving the caller's assertion to report the
     * timeout. The final idle drains whatever the last round posted.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncFillsTheMenuWithTheDemoVehicle() throws Exception {
        // The first menu starts the sync. A non-empty mts in the local version marks the synced
        // data as stored, and the second menu is built from that data.
        register();
        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        waitFor(() -> !LocalDataBase.getLocalDBVersion().mts.isEmpty());
        assertTrue(LocalDataBase.getCmdCount() > 0 && LocalDataBase.getTroubleCount() > 0);
        menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        RecyclerView cards = menu.findViewById(R.id.recycler_view);
        // Two root cards. One tap keeps two cards, Back still shows two, and two further taps
        // reach a level with a single card. Home then brings back the two root cards.
        assertEquals(2, cards.getAdapter().getItemCount());
        tap(cards, 0);
        assertEquals(2, cards.getAdapter().getItemCount());
        menu.onBackPressed();
        assertEquals(2, cards.getAdapter().getItemCount());
        tap(cards, 0);
        tap(cards, 0);
        assertEquals(1, cards.getAdapter().getItemCount());
        shadowOf(menu).clickMenuItem(R.id.action_home);
        assertEquals(2, cards.getAdapter().getItemCount());
        // The sync also saved the menu image into the menu image folder.
        assertTrue(new File(G.getMenuImagePath(), "demo_motors.png").isFile());
        tap(cards, 0);
        // The motorcycle root from deep in the car menu: Back leaves it, not into the car menu.
        ((com.google.android.material.bottomnavigation.BottomNavigationView) menu.findViewById(R.id.bt_navigation)).setSelectedItemId(R.id.action_motorcycle);
        assertEquals(1, cards.getAdapter().getItemCount());
        menu.onBackPressed();
        // Back from the motorcycle root finishes the activity.
        assertTrue(menu.isFinishing());
    }

    static Activity_Menu synced() throws Exception {
        register();
        // This menu is thrown away; it exists only so the sync runs.
        Robolectric.buildActivity(Activity_Menu.class).setup();
        waitFor(() -> !LocalDataBase.getLocalDBVersion().mts.isEmpty());
        return Robolectric.buildActivity(Activity_Menu.class).setup().get();
    }

    static void nav(Activity_Menu menu, int id) {
        // Calls the selection listener directly instead of opening the drawer, then idles so
        // posted work runs.
        menu.onNavigationItemSelected(((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Class<?> next() {
        // Removes one intent from the started queue, or returns null when the queue is empty.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : classOf(i);
    }

    static Class<?> classOf(Intent i) {
        // An intent without a component, such as ACTION_VIEW, maps to Intent.class so it can still
        // be compared. An unknown class name fails the test.
        if (i.getComponent() == null) return Intent.class;
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void drawerItemsDoTheirJobs() throws Exception {
        Activity_Menu menu = synced();
        while (next() != null) ;
        nav(menu, R.id.menu_about);
        assertEquals(Activity_About.class, next());
        G.Phone = ""; // registered by e-mail
        ListView about = Robolectric.buildActivity(Activity_About.class).setup().get().findViewById(R.id.listView);
        assertTrue(about.getAdapter().getCount() > 3);
        nav(menu, R.id.menu_settings);
        assertEquals(ConfigActivity.class, next());
        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.preference.PreferenceFragment page = (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((android.preference.EditTextPreference) page.findPreference("Wifi_OBD_IP_preference")).setText("127.0.0.1");
        assertEquals("127.0.0.1", ConfigActivity.getWifiObdIp(G.prefs));

        // With phone log storing on and no command logged, send-log only shows the no-log toast.
        G.pc.LogeStorePhone = true;
        nav(menu, R.id.menu_send_log);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(menu.getString(R.string.rc_msg_no_cmd_log_for_send)));
        // One command is logged under eid 1 with type 2. After the confirm dialog, its upload must
        // carry those values and leave the local command log empty.
        G.un.eid = 1;
        G.AddCmdLog(20, "010C", "410C0BB8", 2);
        nav(menu, R.id.menu_send_log);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.received.containsKey(CipherClient.SendtrubleURL()));
        JSONObject sent = server.received.get(CipherClient.SendCmdlogURL()).get(0).getJSONArray("cmd_list").getJSONObject(0);
        assertEquals(2, sent.getInt("type"));
        assertEquals(1, sent.getInt("eid"));
        assertTrue(LocalDataBase.GetNods_Cmd_log("").isEmpty());

        // A file placed in Export_LiveData appears first in the file list, and picking it starts
        // an ACTION_VIEW intent.
        File dir = new File(Tools.getRootASANFolder("Export_LiveData"));
        dir.mkdirs();
        new File(dir, "live.xls").createNewFile();
        nav(menu, R.id.menu_excel_list_file);
        assertEquals("live.xls", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0).toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        nav(menu, R.id.menu_excel_list_file);
        // The negative button opens a second dialog. Its positive button deletes the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!new File(dir, "live.xls").exists());

        nav(menu, R.id.menu_deldatabase);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the database delete clears the app's user data through ActivityManager.
        assertTrue(shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());

        nav(menu, R.id.menu_activation);
        assertEquals(Wizard9_Register.class, next());
        // Activation opens registration and empties G.RegCode, so the next startup routes to the
        // buy wizard.
        assertEquals("", G.RegCode);
        Robolectric.buildActivity(Activity_StartUp.class).setup();
        assertEquals(ir.teldaren.obd.wizard.Wizard_Buy.class, next());
        nav(menu, R.id.menu_exit);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void historyListsDatesAndEntriesDeletesAndReopens() throws Exception {
        synced();
        Activity_History none = Robolectric.buildActivity(Activity_History.class).setup().get();
        // Select and delete on an empty history leave it empty.
        none.findViewById(R.id.btn_select).performClick();
        none.findViewById(R.id.btn_delete).performClick();
        assertEquals(0, ((ListView) none.findViewById(R.id.listView)).getAdapter().getCount());
        // An entry whose menu row is gone is named by what is left: nothing.
        assertEquals("", java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> LocalDataBase.getMenuLevelName("999"))
                .get(10, java.util.concurrent.TimeUnit.SECONDS));
        LocalDataBase.Insert_History(103, "", 1, "Trouble codes");
        // historyId is reset between the two inserts. The result is one date showing the count
        // "(2)" and two entries.
        G.un.historyId = 0;
        LocalDataBase.Insert_History(102, "", 1, "Live data");
        Activity_History history = Robolectric.buildActivity(Activity_History.class).setup().get();
        ListView dates = history.findViewById(R.id.listViewDate), entries = history.findViewById(R.id.listView);
        assertEquals(1, dates.getAdapter().getCount());
        assertEquals("(2)", ((SNote_Date) dates.getAdapter().getItem(0)).cCount);
        assertEquals(2, entries.getAdapter().getCount());

        while (next() != null) ;
        // Position 0 holds entry 102, the one inserted second. Clicking it reopens the menu with
        // that node selected.
        shadowOf(entries).performItemClick(0);
        assertEquals(Activity_Menu.class, next());
        assertEquals(102, G.SelectNote_ManMenu.id);

        // Select then delete empties both the on-screen list and the stored history.
        history.findViewById(R.id.btn_select).performClick();
        history.findViewById(R.id.btn_delete).performClick();
        assertEquals(0, entries.getAdapter().getCount());
        assertTrue(LocalDataBase.GetNods_History("").isEmpty());
    }

    @Test
    public void tripShowsPositionAndSpeedAndUploadsEveryFiveReadings() throws Exception {
        synced();
        android.location.LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        org.robolectric.android.controller.ActivityController<ir.teldaren.obd.trips.Activity_Trip> trip =
                Robolectric.buildActivity(ir.teldaren.obd.trips.Activity_Trip.class).setup();
        // Without the location permission, setup asks for it and Start sends nothing within 3 s.
        assertTrue(shadowOf(trip.get()).getLastRequestedPermission().requestedPermissions.length > 0);
        trip.get().findViewById(R.id.btn_start).performClick();
        Thread.sleep(3000);
        assertTrue(server.received.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Request code 1 with result 0, which is PERMISSION_GRANTED.
        trip.get().onRequestPermissionsResult(1, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = trip.get();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7);
        fix.setLongitude(51.4);
        fix.setSpeed(10);
        shadowOf(gps).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // 10 m/s × 3.6 = 36 km/h, shown with three integer digits and one decimal.
        assertEquals("036.0km/h", ((android.widget.TextView) screen.findViewById(R.id.txt_speed)).getText().toString());
        screen.findViewById(R.id.btn_start).performClick();
        fix.setLatitude(35.8);
        fix.setSpeed(20);
        shadowOf(gps).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing Start again and sending a second fix leads to a location upload.
        waitFor(() -> server.received.containsKey(net.idik.lib.cipher.so.CipherClient.SendLocationURL()));
        screen.findViewById(R.id.btn_stop).performClick();
        org.json.JSONArray readings = server.received.get(net.idik.lib.cipher.so.CipherClient.SendLocationURL()).get(0).getJSONArray("location_list");
        // The upload carries five readings. The fifth holds the second fix: 20 m/s × 3.6 = 72 km/h
        // at latitude 35.8. One trip upload goes with it.
        assertEquals(5, readings.length());
        assertEquals(72.0, readings.getJSONObject(4).getDouble("spd"), 0.01);
        assertEquals(35.8, readings.getJSONObject(4).getDouble("lat"), 0.001);
        assertEquals(1, server.received.get(net.idik.lib.cipher.so.CipherClient.SendTripURL()).size());
        // Closed, the screen no longer takes fixes.
        trip.pause().stop().destroy();
        // Tearing the activity down removes its location listener.
        assertTrue(shadowOf(gps).getLocationUpdateListeners().isEmpty());
    }

    static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Advances 1100 ms of looper time so the scroll and the layout it posts complete before
        // the child is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        android.view.View child = list.getLayoutManager().findViewByPosition(position);
        // Child left and top are relative to the RecyclerView, so the centre point is in the
        // coordinates that dispatchTouchEvent expects.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, a short press that registers as a click rather
        // than a long press.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
