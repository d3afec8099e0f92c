/*
 * Drives the app under Robolectric against an ElmAdapter listening on port 35000 and a
 * VendorServer, both started before and stopped after each test. Helpers switch the link to Wi-Fi
 * or to a bonded Bluetooth device, tap through to the engine connect card, and hand the app's
 * Bluetooth socket streams to a serving object once the app has opened the socket. Tests share
 * state through static fields of G (sockets, device, preferences), which tearDown resets.
 */
package ir.teldaren.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.recyclerview.widget.RecyclerView;

import net.idik.lib.cipher.so.CipherClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import android.content.Intent;

import ir.teldaren.obd.io.EcuWakeupService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;

import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ElmAdapter;
import standin.VendorServer;

/** The adapter link: a connect card over Wi-Fi OBD and Bluetooth, commands, terminal, wake-up. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    private VendorServer server;
    private ElmAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        adapter = ElmAdapter.listen(35000);
    }

    /**
     * G keeps sockets and the device statically across tests; nulling them makes each test open
     * its own link, and join relies on G.socket staying null until the app connects.
     */
    @After
    public void tearDown() throws Exception {
        if (G.socket != null) G.socket.close();
        G.socket = null;
        G.btDevice = null;
        adapter.stop();
        server.stop();
        if (G.socketWifi != null) G.socketWifi.close();
        G.socketWifi = null;
    }

    static Activity_Menu wifi() throws Exception {
        Activity_Menu menu = MenuTest.synced();
        // commit writes synchronously, so SetConfigPreferences reads the new connection type and
        // IP into G.pc at once.
        G.prefs.edit().putString("Connection_Type_preference", "Wifi_OBD").putString("Wifi_OBD_IP_preference", "127.0.0.1").commit();
        G.pc.SetConfigPreferences();
        return menu;
    }

    /** Demo Motors, Sedan 1.6, then the Engine ECU connect card. */
    static RecyclerView tapEngineCard(Activity_Menu menu) {
        RecyclerView cards = menu.findViewById(R.id.recycler_view);
        for (int level = 0; level < 3; level++) MenuTest.tap(cards, 0);
        return cards;
    }

    /** The demo engine ECU's cards, reached through its connect card. */
    static RecyclerView engineCards(Activity_Menu menu) throws InterruptedException {
        RecyclerView cards = tapEngineCard(menu);
        // The ECU's level fills only after the connect finishes, so the count of 12 is awaited
        // rather than read at once.
        MenuTest.waitFor(() -> cards.getAdapter().getItemCount() == 12);
        return cards;
    }

    @Test
    public void connectCardOverWifiRunsTheInitAndOpensItsLevel() throws Exception {
        Activity_Menu menu = wifi();
        RecyclerView cards = engineCards(menu);
        assertEquals(12, cards.getAdapter().getItemCount());
        // 0100 among the received commands shows the init ran over the Wi-Fi socket, and exactly
        // one history row is written for the session.
        assertTrue(adapter.received.contains("0100"));
        assertEquals(1, LocalDataBase.GetNods_History("").size());
    }

    @Test
    public void withTheAdapterStoppedTheConnectFailsWithoutHanging() throws Exception {
        // Stopping the listener before the menu is built makes the Wi-Fi connect fail.
        adapter.stop();
        Activity_Menu menu = wifi();
        RecyclerView cards = tapEngineCard(menu);
        // The outcome is read from the last alert once it is no longer showing; afterwards the
        // list still holds its single connect card and no history row exists.
        MenuTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(menu.getString(R.string.Connect_device_error_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, cards.getAdapter().getItemCount());
        assertTrue(LocalDataBase.GetNods_History("").isEmpty());
        // The Wi-Fi ASAN adapter unreachable as well: its socket is not made, and no exception escapes.
        org.junit.Assert.assertFalse(new ir.teldaren.obd.utils.cn.cnMan().CreateWIFI_ASAN_Socket());
    }

    @Test
    public void connectCardOverBluetoothTalksThroughTheSocketStreams() throws Exception {
        Activity_Menu menu = MenuTest.synced();
        // Bluetooth is chosen after the menu exists but before the tap, so the connect goes to
        // this bonded device.
        bluetooth("OBDII ELM327");
        RecyclerView cards = tapEngineCard(menu);
        boolean[] joined = {false};
        // join is retried on every poll because G.socket appears only after the app opens it; the
        // joined flag starts the serving thread once.
        MenuTest.waitFor(() -> {
            join(joined, adapter::serve);
            return cards.getAdapter().getItemCount() == 12;
        });
        assertEquals(12, cards.getAdapter().getItemCount());
        // The Bluetooth path sends CipherClient's reset command, which the adapter records.
        assertTrue(adapter.received.contains(CipherClient.ELM_RESET3()));

        // Another paired adapter chosen: the next socket is made to it.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1D:A5:00:00:02");
        G.prefs.edit().putString("bluetooth_list_preference", other.getAddress()).commit();
        assertTrue(ir.teldaren.obd.utils.cn.BluetoothManager.CreateBTSocket());
        assertEquals(other.getAddress(), G.btDevice.getAddress());
    }

    @Test
    public void terminalShowsRepliesRefusalsAndLoops() throws Exception {
        wifi();
        Activity_Terminal terminal = Robolectric.buildActivity(Activity_Terminal.class).setup().get();
        EditText cmd = terminal.findViewById(R.id.txtcmd);
        ListView replies = terminal.findViewById(R.id.in);
        // A reading command gets the positive reply 41 0D; 2F010100 gets a refusal beginning 7F 2F
        // 22.
        cmd.setText("010D");
        terminal.findViewById(R.id.cmdsend).performClick();
        MenuTest.waitFor(() -> replies.getAdapter().getCount() == 1);
        cmd.setText("2F010100");
        terminal.findViewById(R.id.cmdsend).performClick();
        MenuTest.waitFor(() -> replies.getAdapter().getCount() == 2);
        assertTrue(replies.getAdapter().getItem(0).toString().contains("41 0D"));
        assertTrue(replies.getAdapter().getItem(1).toString().contains("7F 2F 22"));
        ((CheckBox) terminal.findViewById(R.id.chk_Loop)).setChecked(true);
        // With Loop checked, the send repeats 0105: five replies after the first two mean at least
        // three rounds, matched by three received 0105 commands.
        cmd.setText("0105");
        terminal.findViewById(R.id.cmdsend).performClick();
        MenuTest.waitFor(() -> replies.getAdapter().getCount() >= 5);
        ((CheckBox) terminal.findViewById(R.id.chk_Loop)).setChecked(false);
        assertTrue(Collections.frequency(adapter.received, "0105") >= 3);
    }

    @Test
    public void wakeupServiceKeepsTheSessionAliveUntilItCloses() throws Exception {
        Activity_Menu menu = wifi();
        RecyclerView cards = engineCards(menu);
        // The connect starts EcuWakeupService; Robolectric only records the intent, so the test
        // builds and starts the service from it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EcuWakeupService.class.getName(), start.getComponent().getClassName());
        ServiceController<EcuWakeupService> service = Robolectric.buildService(EcuWakeupService.class, start).create().startCommand(0, 1);
        // Two 3E00 commands show the service repeats its keep-alive while the session is open.
        MenuTest.waitFor(() -> Collections.frequency(adapter.received, "3E00") >= 2);
        assertTrue(Collections.frequency(adapter.received, "3E00") >= 2);
        // Leaving the menu ends the session; the stop of the service is checked below.
        menu.onBackPressed();
        Intent[] stopped = {null};
        // getNextStoppedService removes what it returns, so the first non-null intent is kept in
        // stopped[0] and later polls cannot replace it with null.
        MenuTest.waitFor(() -> (stopped[0] = stopped[0] != null ? stopped[0] : shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null);
        assertEquals(EcuWakeupService.class.getName(), stopped[0].getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void healthCheckReadsEachUnitsCodesAndOpensOne() throws Exception {
        wifi();
        // The health check opens for parntId 10 and lists four entries once its reads finish.
        Activity_HealthCheck check = Robolectric.buildActivity(Activity_HealthCheck.class, new Intent().putExtra("parntId", "10")).setup().get();
        ListView list = check.findViewById(R.id.listView);
        MenuTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        shadowOf(list).performItemClick(1);
        assertEquals(Activity_TroubleCodeDetail.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoClearRunsTheScheduledGroupFromTheMenuIcon() throws Exception {
        Activity_Menu menu = wifi();
        // A socket is opened straight to the adapter, so the scheduled group runs without going
        // through the connect card.
        G.socketWifi = new java.net.Socket("127.0.0.1", 35000);
        // Schedules command group 4; after the icon click, the 04 command received and the
        // adapter's stored codes emptying show the group ran.
        ir.teldaren.obd.utils.ConfigActivity.addCmdGroupToSchedule(4, 1);
        android.widget.ImageView icon = menu.findViewById(R.id.img_auto_cf);
        icon.performClick();
        MenuTest.waitFor(() -> adapter.storedCodes.isEmpty());
        assertTrue(adapter.received.contains("04"));
        // A second click turns auto clear off, which the off drawable shows.
        icon.performClick();
        MenuTest.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.icon_auto_cf_off);
        assertEquals(R.drawable.icon_auto_cf_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void autoSearchFindsEachUnitsEcuAndChecksTheFoundOnes() throws Exception {
        Activity_Menu menu = wifi();
        // Opens the first level so the auto-search button is on screen.
        MenuTest.tap(menu.findViewById(R.id.recycler_view), 0);
        menu.findViewById(R.id.btn_auto_search).performClick();
        Activity_AutoSearch search = Robolectric.buildActivity(Activity_AutoSearch.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.listView);
        // btn_hCheck becoming enabled marks the search as done; two rows are expected, the second
        // naming the demo engine ECU with its identifier in the custom info.
        MenuTest.waitFor(() -> search.findViewById(R.id.btn_hCheck).isEnabled());
        assertEquals(2, list.getAdapter().getCount());
        ir.teldaren.obd.listView.SNote_eSearchResult hatchback = (ir.teldaren.obd.listView.SNote_eSearchResult) list.getAdapter().getItem(1);
        assertEquals("Engine ECU (demo calibration)", hatchback.EcuName);
        assertTrue(hatchback.EcuCustomInfo.contains("DEMO1234567890123"));
        search.findViewById(R.id.btn_hCheck).performClick();
        // The health check started from the search reads the found units and lists eight entries.
        Activity_HealthCheck check = Robolectric.buildActivity(Activity_HealthCheck.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ListView codes = check.findViewById(R.id.listView);
        MenuTest.waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 8);
        assertEquals(8, codes.getAdapter().getCount());
    }

    /** A Bluetooth adapter by its name, chosen as the link; its socket's streams served by the stand-in. */
    static void bluetooth(String name) {
        // The Bluetooth calls need BLUETOOTH_CONNECT and BLUETOOTH_SCAN; the adapter is enabled
        // and the device bonded so that the preference can select it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        BluetoothDevice obd = bt.getRemoteDevice("00:1D:A5:68:98:8B");
        // The app reads this name; the firmware test checks that a BCM22_ name selects the BCM22
        // device type.
        shadowOf(obd).setName(name);
        shadowOf(bt).setBondedDevices(new HashSet<>(Collections.singletonList(obd)));
        G.prefs.edit().putString("Connection_Type_preference", "Bluetooth").putString("bluetooth_list_preference", obd.getAddress()).commit();
        G.pc.SetConfigPreferences();
    }

    /**
     * The serving side of a link: it reads what the app wrote and writes what the app will read.
     */
    interface Link {
        void serve(java.io.InputStream in, java.io.OutputStream out) throws IOException;
    }

    /** Once the app has opened its Bluetooth socket, serves the socket's streams with the stand-in on a thread of its own. */
    static void join(boolean[] joined, Link standIn) {
        // Returns while the app has no socket yet, or once a thread has started for this flag, so
        // each flag gets at most one serving thread.
        if (joined[0] || G.socket == null) return;
        joined[0] = true;
        BluetoothSocket socket = G.socket;
        new Thread(() -> {
            try {
                // The socket's output sink holds what the app writes, so it is the server's input;
                // the input feeder is what the app reads, so it is the server's output.
                standIn.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            } catch (IOException ignored) {
            }
        }).start();
    }

    static String alert() {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives empty text when no alert exists, so the contains checks fail instead of throwing.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Starts the service that the menu started, serving its Bluetooth link with the stand-in, until the alert says the text. */
    static ServiceController<ir.teldaren.obd.utils.Service_BootLoader> runService(Activity_Menu menu, standin.Bcm22Adapter bcm, String text) throws Exception {
        // The menu started Service_BootLoader; the test builds it from that intent, since
        // Robolectric does not run started services itself.
        Intent start = shadowOf(menu).getNextStartedService();
        ServiceController<ir.teldaren.obd.utils.Service_BootLoader> service = Robolectric.buildService(ir.teldaren.obd.utils.Service_BootLoader.class, start).create().startCommand(0, 1);
        // Up to three waits, each joining the serving thread along the way, run before the alert
        // must contain the text, because one wait can run out while the adapter holds an
        // unanswered command.
        boolean[] joined = {false};
        // The adapter takes up to 5 s on a command it leaves unanswered ($h, a lost block).
        for (int i = 0; i < 3 && !alert().contains(text); i++)
            MenuTest.waitFor(() -> {
                join(joined, bcm::serve);
                return alert().contains(text);
            });
        assertTrue(alert().contains(text));
        return service;
    }

    @Test
    public void firmwareUpdateFromTheDrawerThenItsActivationIsRefused() throws Exception {
        Activity_Menu menu = MenuTest.synced();
        // Waits for the synced database to report firmVer 2 before the update is started.
        MenuTest.waitFor(() -> LocalDataBase.getLocalDBVersion().firmVer.equals("2"));
        bluetooth("BCM22_0042");
        assertEquals(ir.teldaren.obd.enums.DeviceTypeEnum.TELDAREN_BCM22, G.pc.deviceType);
        // The adapter records the commands it receives and the version written to it; afterwards
        // the version is 1.0.2 and three BLOCK commands have arrived.
        standin.Bcm22Adapter bcm = new standin.Bcm22Adapter(3);
        MenuTest.nav(menu, R.id.menu_framware);
        android.app.AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(pass).getView()).setText("PASSWORD_PLACEHOLDER");
        // Confirming the password dialog leads to a second dialog, awaited as a different latest
        // dialog and then confirmed.
        pass.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        MenuTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != pass);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the service start is recorded before
        // runService reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runService(menu, bcm, menu.getString(R.string.menu_no_found_code));
        assertEquals("1.0.2", bcm.version);
        assertEquals(3, bcm.received.stream().filter(c -> c.startsWith("BLOCK")).count());

        // Again, with the adapter falling silent after its first block.
        G.socket.close();
        G.socket = null;
        // With replies stopping after the first block, this run is expected to end with the
        // failure text.
        bcm.silentAfter = 1;
        MenuTest.nav(menu, R.id.menu_framware);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runService(menu, bcm, menu.getString(R.string.m_framware_Fail));
    }

    @Test
    public void unlockFromTheDrawerIsRefused() throws Exception {
        Activity_Menu menu = MenuTest.synced();
        bluetooth("BCM22_0042");
        MenuTest.nav(menu, R.id.menu_unlock);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ServiceController<ir.teldaren.obd.utils.Service_BootLoader> service = runService(menu, new standin.Bcm22Adapter(3), menu.getString(R.string.menu_no_found_code));
        // Started once more while it is up: it connects again and leaves its job alone.
        service.startCommand(0, 2);
        // Lets the restart's work finish before the dialog check below.
        DiagnosticsTest.settle();

        // A progress box of the custom kind shows its own views.
        ir.teldaren.obd.utils.MessageBoxClass box = new ir.teldaren.obd.utils.MessageBoxClass();
        box.Title = "Download";
        box.CustomDialog = true;
        // With max 100 and Progress 60, the percent view reads 60%.
        box.max = 100;
        box.Progress = 60;
        box.ShowProgressMessage();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Download", ((android.widget.TextView) shown.findViewById(R.id.mTitle)).getText().toString());
        assertEquals("60%", ((android.widget.TextView) shown.findViewById(R.id.p_percent)).getText().toString());
    }
}
