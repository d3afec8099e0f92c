/*
 * Drives the diagnostic screens of one demo ECU end to end under Robolectric, over a real loopback
 * socket to an ElmAdapter and with a VendorServer for network calls. Each test first picks a menu
 * entry into the app's globals, builds the screen, and waits for its background work. It then
 * checks three things: what the screen shows, what the adapter received or now holds, and what the
 * server was sent. setUp and tearDown give every test a fresh server, adapter and socket. The
 * static opened list carries the screens a test built, so tearDown can shut them down before the
 * link goes. Screens read their selection from G and LocalDataBase when created, so select (or
 * open, which calls it) has to run before a screen is built.
 */
package ir.teldaren.obd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import ir.teldaren.obd.listView.StructNote_InfoParam;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import standin.ElmAdapter;
import standin.VendorServer;

/** The diagnostic screens of the demo ECU, on the adapter stand-in's vehicle. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    /**
     * Started afresh for each test; its received map and posts list record what the screens sent
     * to it.
     */
    private VendorServer server;
    /**
     * Listens on port 35000; tests set its engineSpeed and read back its received commands,
     * memory, storedCodes, fanDuty and idleTarget.
     */
    private ElmAdapter adapter;
    /**
     * The menu screen that AdapterTest.wifi returns; card taps its cards and reads the intents it
     * starts.
     */
    private Activity_Menu menu;

    /**
     * The adapter has to be listening before the socket in G connects to the same port, else the
     * connect is refused, so the socket is made last.
     */
    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        adapter = ElmAdapter.listen(35000);
        menu = AdapterTest.wifi();
        G.socketWifi = new Socket("127.0.0.1", 35000);
    }

    /**
     * Every screen the test opened is closed first, while the socket is still open, so their
     * polling tasks end before the link they poll over goes. The socket is then nulled so no later
     * code sees a closed one. The list is static, so clearing it keeps one test's screens from
     * being closed again in the next.
     */
    @After
    public void tearDown() throws Exception {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        G.socketWifi.close();
        G.socketWifi = null;
        adapter.stop();
        server.stop();
    }

    /** The screens a test opened, closed after it so that their polling tasks end. */
    static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /**
     * The entry is selected before the screen is built because the screen reads its ECU and
     * commands from G when it is created. setup then creates, starts and resumes it, and opened
     * records it for tearDown.
     */
    static <T extends Activity> T open(Class<T> screen, int parent, int menuId) {
        select(parent, menuId);
        return opened(Robolectric.buildActivity(screen));
    }

    /**
     * Only controllers passed through here are paused, stopped and destroyed by tearDown; screens
     * built with buildActivity(...).setup() directly are closed by the test itself or not at all.
     */
    static <T extends Activity> T opened(org.robolectric.android.controller.ActivityController<T> c) {
        opened.add(c.setup());
        return c.get();
    }

    /** Taps the card at this position and opens the screen that it starts. */
    <T extends Activity> T card(Class<T> screen, androidx.recyclerview.widget.RecyclerView cards, int position) {
        // The screen is built from the very intent the menu started, so any extras the card put in
        // reach it; the assertEquals fails the test if the tap started some other screen.
        MenuTest.tap(cards, position);
        android.content.Intent started = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(screen, MenuTest.classOf(started));
        return opened(Robolectric.buildActivity(screen, started));
    }

    /**
     * The row is looked up by parent with the extra " and id=" condition, and the first match is
     * taken. Its eid becomes G.un.eid, and Fill_EC_INFO loads that ECU's information. Calling it
     * again resets the globals after another screen was opened with a different entry.
     */
    static void select(int parent, int menuId) {
        G.SelectNote_ManMenu = LocalDataBase.GetMenuWithParent(parent, false, false, "", " and id=" + menuId).get(0);
        G.un.eid = G.SelectNote_ManMenu.eid;
        LocalDataBase.Fill_EC_INFO(G.un.eid);
    }

    @Test
    public void infoListsTheIdentificationValuesUnderTheirNames() throws Exception {
        // Entry 101 under parent 100 opens the identification screen with the name and value rows
        // below.
        Activity_InfoParam info = open(Activity_InfoParam.class, 100, 101);
        ListView list = info.findViewById(R.id.listView);
        // The test takes a filled value in the second row as the sign that both rows are loaded,
        // then reads them from the adapter.
        MenuTest.waitFor(() -> list.getAdapter() != null && !((StructNote_InfoParam) list.getAdapter().getItem(1)).value.isEmpty());
        StructNote_InfoParam vin = (StructNote_InfoParam) list.getAdapter().getItem(0), cal = (StructNote_InfoParam) list.getAdapter().getItem(1);
        assertEquals("کد شناسایی:", vin.name);
        // The first row's value must be the adapter's VIN constant exactly as sent.
        assertEquals(ElmAdapter.VIN, vin.value);
        assertEquals("کالیبراسیون:", cal.name);
        // The calibration value is compared as the hex text the screen shows.
        assertEquals("44454D4F", cal.value);
    }

    @Test
    public void filterListsWhatPassesOrItsNotice() throws Exception {
        // 3500 is above the 3000 in the first row's name, so that row passes the filter. At 900
        // nothing passes, and row 0 instead carries the NoFaultCode notice.
        adapter.engineSpeed = 3500;
        Activity_LiveFilterValue filter = open(Activity_LiveFilterValue.class, 100, 106);
        ListView list = filter.findViewById(R.id.listView);
        MenuTest.waitFor(() -> list.getAdapter() != null);
        assertEquals("Engine speed over 3000", ((StructNote_LiveParam) list.getAdapter().getItem(0)).m_Name);
        adapter.engineSpeed = 900;
        // The screen is opened afresh rather than refreshed, so the second list is built with 900
        // from the start.
        filter = open(Activity_LiveFilterValue.class, 100, 106);
        ListView idle = filter.findViewById(R.id.listView);
        MenuTest.waitFor(() -> idle.getAdapter() != null);
        assertEquals(filter.getString(R.string.NoFaultCode), ((StructNote_LiveParam) idle.getAdapter().getItem(0)).m_Name);

        // A heading row's looks do not stay with its view when an ordinary row reuses it.
        android.view.View row = idle.getAdapter().getView(0, null, idle);
        // A plain row with id 20 gets the heading row's view as convertView through a new adapter.
        // It must come back with the edit image visible and gravity-based text alignment, whatever
        // the heading set on that view.
        StructNote_LiveParam plain = new StructNote_LiveParam();
        plain.id = 20;
        plain.m_Name = "Engine speed";
        new ir.teldaren.obd.listView.AdapterNote_GeneralInfo(new java.util.ArrayList<>(java.util.Collections.singletonList(plain))).getView(0, row, idle);
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.img_edit).getVisibility());
        assertEquals(android.view.View.TEXT_ALIGNMENT_GRAVITY, row.findViewById(R.id.txtname).getTextAlignment());

        // Closed while it loads, the screen takes its dialog with it.
        select(100, 106);
        // Built without open, so the select above sets the entry and this controller stays out of
        // opened. Pausing, stopping and destroying it right after setup closes it while it is
        // still loading, and the latest dialog must no longer be showing.
        org.robolectric.android.controller.ActivityController<Activity_LiveFilterValue> closing = Robolectric.buildActivity(Activity_LiveFilterValue.class).setup();
        closing.pause().stop().destroy();
        org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // With the link lost the screen says so.
        G.socketWifi.close();
        // The expected text is read before the new screen opens. The closed socket stays in G, so
        // the screen finds a link it cannot use; closing it again in tearDown has no effect on a
        // closed socket.
        String lost = filter.getString(R.string.rc_msg_NoConnect_to_device);
        open(Activity_LiveFilterValue.class, 100, 106);
        // The toast comes from the screen's background work, so it is polled for; the assert after
        // repeats the check so a failure shows both texts.
        MenuTest.waitFor(() -> lost.equals(toast()));
        assertEquals(lost, toast());
    }

    /**
     * Waits 1500 ms by polling a clock condition through MenuTest.waitFor. Tests use it to let
     * recording, paused polling or a refused step run for a while before checking that something
     * did or did not change.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        MenuTest.waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * getChildAt counts only rows laid out at this moment, so row is a visible position. A row not
     * yet drawn gives "" instead of a NullPointerException, which lets waitFor conditions call
     * this from the first poll on.
     */
    static String text(ListView list, int row, int id) {
        android.view.View v = list.getChildAt(row);
        return v == null ? "" : ((android.widget.TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void liveDataPlaysKeepsMinMaxRecordsAndPauses() throws Exception {
        // 1000 and then 2000 make row 0's minimum 1000 and maximum 2000, the two values checked
        // below.
        adapter.engineSpeed = 1000;
        Activity_LiveParam live = open(Activity_LiveParam.class, 100, 102);
        ListView list = live.findViewById(R.id.listView);
        MenuTest.waitFor(() -> text(list, 0, R.id.txtvalue).equals("1000"));
        adapter.engineSpeed = 2000;
        MenuTest.waitFor(() -> text(list, 0, R.id.txtvalue).equals("2000"));
        assertEquals("1000", text(list, 0, R.id.txt_vmin));
        assertEquals("2000", text(list, 0, R.id.txt_vmax));

        // Rec toggles: the first click starts recording, settle lets about 1.5 s of samples in,
        // and the second click stops it and writes the file. Exactly one file is expected in
        // Export_LiveData, so the folder must hold nothing from before this test.
        org.robolectric.Shadows.shadowOf(live).clickMenuItem(R.id.action_Rec);
        settle();
        org.robolectric.Shadows.shadowOf(live).clickMenuItem(R.id.action_Rec);
        java.io.File[] saved = new java.io.File(ir.teldaren.obd.utils.Tools.getRootASANFolder("Export_LiveData")).listFiles();
        assertEquals(1, saved.length);
        org.junit.Assert.assertTrue(saved[0].getName().endsWith(".xls") && saved[0].length() > 0);

        // Play pauses the updates: 3000 is set and time passes, yet row 0 still shows 2000.
        org.robolectric.Shadows.shadowOf(live).clickMenuItem(R.id.action_Play);
        settle();
        adapter.engineSpeed = 3000;
        settle();
        assertEquals("2000", text(list, 0, R.id.txtvalue));

        // Played again and left: the screen is no longer held on.
        org.robolectric.Shadows.shadowOf(live).clickMenuItem(R.id.action_Play);
        // The second Play resumes updates and holds a wake lock; pausing the controller, as
        // leaving the screen does, must release it.
        org.junit.Assert.assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        opened.get(opened.size() - 1).pause();
        org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        // Brought back to resumed so tearDown's pause, stop and destroy start from the state they
        // expect.
        opened.get(opened.size() - 1).resume();
    }

    @Test
    public void graphOpensTheDiagramFedFromTheEngine() throws Exception {
        adapter.engineSpeed = 1500;
        Activity_LiveParam live = open(Activity_LiveParam.class, 100, 102);
        ListView list = live.findViewById(R.id.listView);
        MenuTest.waitFor(() -> text(list, 0, R.id.txtvalue).equals("1500"));
        // The first graph click has no row selected; the row is then marked selected directly on
        // its data item, and the second click starts the diagram.
        org.robolectric.Shadows.shadowOf(live).clickMenuItem(R.id.action_graf);
        ((StructNote_LiveParam) list.getAdapter().getItem(0)).selected = true;
        org.robolectric.Shadows.shadowOf(live).clickMenuItem(R.id.action_graf);
        android.content.Intent graph = org.robolectric.Shadows.shadowOf(live).getNextStartedActivity();
        assertEquals(Activity_Diagram.class.getName(), graph.getComponent().getClassName());
        // Built from the intent the list screen started and kept out of opened; the test pauses,
        // stops and destroys it itself at the end.
        org.robolectric.android.controller.ActivityController<Activity_Diagram> shown = Robolectric.buildActivity(Activity_Diagram.class, graph).setup();
        Activity_Diagram diagram = shown.get();
        // The diagram's value must read 1500, the engine speed set above, so it is fed by the same
        // live polling.
        MenuTest.waitFor(() -> text(diagram, R.id.txt_value).equals("1500"));
        assertEquals("1500", text(diagram, R.id.txt_value));
        // The number of points that the drawer sets stays for the batches that follow.
        ((android.widget.EditText) diagram.findViewById(R.id.edit_cpoint)).setText("20");
        // The point count typed in the EditText takes effect once the drawer is opened and closed.
        // After settle, the chart's maximum visible X range must equal the typed 20.
        android.widget.SlidingDrawer drawer = diagram.findViewById(R.id.SlidingDrawer);
        drawer.open();
        drawer.close();
        settle();
        assertEquals(20f, ((com.github.mikephil.charting.charts.LineChart) diagram.findViewById(R.id.chart1)).visibleXRangeMaximum, 0f);
        // Turned, the screen is built again with its chart page.
        shown.recreate();
        // recreate rebuilds the screen as a rotation would; the rebuilt screen is closed here, and
        // settle gives its tasks time to stop.
        shown.pause().stop().destroy();
        DiagnosticsTest.settle();
    }

    @Test
    public void addOpensTheSensorChoiceThatIsStoredAndReadBack() throws Exception {
        // Entry 102 is the live-data list, which shows five sensor rows before any change.
        Activity_LiveParam live = open(Activity_LiveParam.class, 100, 102);
        ListView rows = live.findViewById(R.id.listView);
        MenuTest.waitFor(() -> rows.getAdapter() != null);
        assertEquals(5, rows.getAdapter().getCount());
        // Add starts the sensor choice; it is built from that intent and not recorded in opened.
        org.robolectric.Shadows.shadowOf(live).clickMenuItem(R.id.action_Add);
        android.content.Intent add = org.robolectric.Shadows.shadowOf(live).getNextStartedActivity();
        Activity_SelectSensor sensors = Robolectric.buildActivity(Activity_SelectSensor.class, add).setup().get();
        ListView list = sensors.findViewById(R.id.listView);
        // Row 1's switch is the coolant sensor, on at first. Clicking it turns it off and stores
        // the choice. A second choice screen, built from the same intent, must then read it back
        // as off.
        android.widget.Switch coolant = list.getChildAt(1).findViewById(R.id.switch1);
        org.junit.Assert.assertTrue(coolant.isChecked());
        coolant.performClick();
        sensors = Robolectric.buildActivity(Activity_SelectSensor.class, add).setup().get();
        ListView again = sensors.findViewById(R.id.listView);
        org.junit.Assert.assertFalse(((android.widget.Switch) again.getChildAt(1).findViewById(R.id.switch1)).isChecked());
        // A new live list built after the change shows four rows, one fewer than the five counted
        // above.
        Activity_LiveParam fewer = open(Activity_LiveParam.class, 100, 102);
        ListView four = fewer.findViewById(R.id.listView);
        MenuTest.waitFor(() -> four.getAdapter() != null);
        assertEquals(4, four.getAdapter().getCount());
    }

    @Test
    public void headUpSlotIsConfiguredPolledAndCleared() throws Exception {
        // 2500 is the value the head-up slot must show once polled.
        adapter.engineSpeed = 2500;
        select(100, 102);
        // Pindex and eid go in as strings; slot 1 of ECU 1 is what GetHeadUpConfig(1, 1) reads
        // after save and after clear.
        android.content.Intent slot = new android.content.Intent().putExtra("Pindex", "1").putExtra("eid", "1");
        ir.teldaren.obd.headup.Activity_headUp_Config config = Robolectric.buildActivity(ir.teldaren.obd.headup.Activity_headUp_Config.class, slot).setup().get();
        ((android.widget.Spinner) config.findViewById(R.id.spn_param)).setSelection(0);
        ((android.widget.CheckBox) config.findViewById(R.id.chk_show)).setChecked(true);
        // Saving with spinner entry 0 and show checked must store exactly one config for the slot,
        // with cid 20.
        config.findViewById(R.id.btn_save).performClick();
        assertEquals(1, LocalDataBase.GetHeadUpConfig(1, 1).length);
        assertEquals(20, LocalDataBase.GetHeadUpConfig(1, 1)[0].cid);

        // Passed through opened so tearDown closes it. startsWith lets anything the display
        // appends after the number pass.
        org.robolectric.android.controller.ActivityController<ir.teldaren.obd.headup.Activity_headUp> shown = Robolectric.buildActivity(ir.teldaren.obd.headup.Activity_headUp.class,
                new android.content.Intent().putExtra("isconfig", "0"));
        ir.teldaren.obd.headup.Activity_headUp hud = opened(shown);
        MenuTest.waitFor(() -> text(hud, R.id.txt_headup1).startsWith("2500"));
        org.junit.Assert.assertTrue(text(hud, R.id.txt_headup1).startsWith("2500"));

        // Left, it polls nothing and no longer holds the screen on; back, it polls again.
        android.os.PowerManager.WakeLock lock = org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock();
        // The same lock object is checked after pause-stop and again after the restart. It must be
        // held, released and taken again, not replaced by a new lock.
        org.junit.Assert.assertTrue(lock.isHeld());
        shown.pause().stop();
        org.junit.Assert.assertFalse(lock.isHeld());
        // The first settle lets any reply already under way finish. The command count then must
        // not grow across a second settle, showing that the stopped screen sends nothing.
        settle();
        int polled = adapter.received.size();
        settle();
        assertEquals(polled, adapter.received.size());
        adapter.engineSpeed = 3000;
        // restart, start and resume bring back the same instance; it must poll again and show
        // 3000.
        shown.restart().start().resume();
        MenuTest.waitFor(() -> text(hud, R.id.txt_headup1).startsWith("3000"));
        org.junit.Assert.assertTrue(text(hud, R.id.txt_headup1).startsWith("3000") && lock.isHeld());

        // A newly built config screen for the same slot clears it, leaving no stored config.
        config = Robolectric.buildActivity(ir.teldaren.obd.headup.Activity_headUp_Config.class, slot).setup().get();
        config.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, LocalDataBase.GetHeadUpConfig(1, 1).length);
    }

    @Test
    public void troubleCodesAreReadWithTextsClearedAndLogged() throws Exception {
        // Entry 103 reads trouble codes. The adapter holds three, and reading them also writes
        // three entries to the trouble log.
        Activity_TroubleCodes codes = open(Activity_TroubleCodes.class, 100, 103);
        ListView list = codes.findViewById(R.id.listView);
        MenuTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ir.teldaren.obd.listView.SNote_TroubleCodes first = (ir.teldaren.obd.listView.SNote_TroubleCodes) list.getAdapter().getItem(0);
        assertEquals("P0133", first.Code);
        // The description is accepted in either of two texts, whichever the local table holds.
        org.junit.Assert.assertTrue(first.Desc.contains("اکسیژن") || first.Desc.contains("O2"));
        assertEquals(3, LocalDataBase.GetNods_Trouble_log().size());
        org.robolectric.Shadows.shadowOf(codes).clickMenuItem(R.id.action_trouble_share);
        // Share goes through a chooser: the started intent wraps the share intent in EXTRA_INTENT,
        // and that intent's text must list P0420, one of the three codes.
        android.content.Intent shared = org.robolectric.Shadows.shadowOf(codes).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        org.junit.Assert.assertTrue(shared.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("P0420"));
        org.robolectric.Shadows.shadowOf(codes).clickMenuItem(R.id.action_add_to_schedule);
        // Adding to the schedule must leave an entry containing 4:1 in ConfigActivity's stored
        // schedule.
        org.junit.Assert.assertTrue(ir.teldaren.obd.utils.ConfigActivity.getSchedule().contains("4:1"));
        org.robolectric.Shadows.shadowOf(codes).clickMenuItem(R.id.action_trouble_send_service);
        // The send runs in the background. The server's received map is keyed by the URL from
        // CipherClient, and its first body must carry all three codes in dig_list.
        MenuTest.waitFor(() -> server.received.containsKey(net.idik.lib.cipher.so.CipherClient.SendtrubleURL()));
        assertEquals(3, server.received.get(net.idik.lib.cipher.so.CipherClient.SendtrubleURL()).get(0).getJSONArray("dig_list").length());

        // Entry 105 is the history. Opening it reselects the globals, which is why select(100,
        // 103) runs again before the clear.
        Activity_TroubleCodes_history logged = open(Activity_TroubleCodes_history.class, 100, 105);
        ListView history = logged.findViewById(R.id.listView);
        MenuTest.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3);
        ir.teldaren.obd.listView.SNote_TroubleCodes past = (ir.teldaren.obd.listView.SNote_TroubleCodes) history.getAdapter().getItem(0);
        assertEquals(first.Desc, past.Desc);
        // A header row built by hand checks that the trouble-code adapter puts a header's Desc
        // into txtdesc.
        ir.teldaren.obd.listView.SNote_TroubleCodes header = new ir.teldaren.obd.listView.SNote_TroubleCodes();
        header.msgtype = ir.teldaren.obd.listView.SNote_TroubleCodes.msgType.TYPE_HEADER;
        header.Desc = "Engine ECU";
        android.view.View shown = new ir.teldaren.obd.listView.AdapterNote_TroubleCode(new java.util.ArrayList<>(java.util.Collections.singletonList(header))).getView(0, null, history);
        assertEquals("Engine ECU", ((android.widget.TextView) shown.findViewById(R.id.txtdesc)).getText().toString());

        select(100, 103);
        // Clear is clicked on the first codes screen, still alive in opened; the adapter's
        // storedCodes empty once the clear has reached it.
        org.robolectric.Shadows.shadowOf(codes).clickMenuItem(R.id.action_trouble_clear);
        MenuTest.waitFor(() -> adapter.storedCodes.isEmpty());
        org.junit.Assert.assertTrue(adapter.storedCodes.isEmpty());
        codes = open(Activity_TroubleCodes.class, 100, 103);
        ListView none = codes.findViewById(R.id.listView);
        // Reopened with no codes, the list holds a single row whose Desc is the no-errors text.
        MenuTest.waitFor(() -> none.getAdapter() != null && none.getAdapter().getCount() == 1);
        assertEquals(codes.getString(R.string.text_noerrors), ((ir.teldaren.obd.listView.SNote_TroubleCodes) none.getAdapter().getItem(0)).Desc);

        // Reload with no link: nothing runs, so the buttons stay usable.
        Socket link = G.socketWifi;
        // With G.socketWifi null, reload must start nothing and leave both buttons enabled. The
        // socket is put back before the assert so tearDown can still close it.
        G.socketWifi = null;
        codes.findViewById(R.id.btn_reload).performClick();
        G.socketWifi = link;
        org.junit.Assert.assertTrue(codes.findViewById(R.id.btn_reload).isEnabled() && codes.findViewById(R.id.btn_clear).isEnabled());
    }

    @Test
    public void codeDetailTakesTheServersTextsAndItsForumPosts() throws Exception {
        // Every trc_symptoms value in the code table is blanked, so the detail screen has none
        // locally and must fetch them. The check on the table afterwards shows that the fetched
        // text was stored for P0133.
        String table = net.idik.lib.cipher.so.CipherClient.t_d_t_c();
        G.database.execSQL("update " + table + " set trc_symptoms=''");
        Activity_TroubleCodes codes = open(Activity_TroubleCodes.class, 100, 103);
        ListView list = codes.findViewById(R.id.listView);
        MenuTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Clicking row 0 starts the detail screen for P0133, which is built from that intent.
        list.performItemClick(null, 0, 0);
        Activity_TroubleCodeDetail detail = opened(Robolectric.buildActivity(Activity_TroubleCodeDetail.class,
                org.robolectric.Shadows.shadowOf(codes).getNextStartedActivity()));
        ListView rows = detail.findViewById(R.id.listView);
        // The detail list has six rows once loaded; row 3 holds the symptoms.
        MenuTest.waitFor(() -> rows.getAdapter().getCount() == 6);
        String symptoms = ((ir.teldaren.obd.listView.StructNote_TroubleCodesDetail) rows.getAdapter().getItem(3)).Desc;
        org.junit.Assert.assertTrue(symptoms.equals("Higher fuel use") || symptoms.equals("مصرف سوخت بالا"));
        org.junit.Assert.assertFalse(LocalDataBase.Get_value_with_in(table, "trc_symptoms", " and trc_code='P0133' and trc_symptoms<>''").isEmpty());

        // A row first made for the second code, now showing the first, asks about the first.
        list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list).findViewById(R.id.txt_tech).performClick();
        // The view built for position 1 is passed back as convertView for position 0, so its tech
        // link must act on the first code. The forum screen is built from the intent that click
        // started.
        Activity_forums forum = opened(Robolectric.buildActivity(Activity_forums.class,
                org.robolectric.Shadows.shadowOf(codes).getNextStartedActivity()));
        ListView posts = forum.findViewById(R.id.listView);
        MenuTest.waitFor(() -> posts.getAdapter() != null); // the first read, so that it can't answer after the post's
        ((android.widget.TextView) forum.findViewById(R.id.txt_chat)).setText("Sensor replaced, code gone");
        forum.findViewById(R.id.btn_send).performClick();
        // After the send, the list reloads with the one post. The server's first stored post must
        // name the selected trouble code's id as trid.
        MenuTest.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
        assertEquals("Sensor replaced, code gone", ((ir.teldaren.obd.listView.SNote_Forums) posts.getAdapter().getItem(0)).chatTxt);
        assertEquals(G.SelectTroubleCodeNode.id, server.posts.get(0).getInt("trid"));
    }

    @Test
    public void mapSearchListsFiltersAndFindsTheEcusSet() throws Exception {
        // Card 9 of the engine cards opens the map search, which lists three sets at first.
        Activity_MapSearch maps = card(Activity_MapSearch.class, AdapterTest.engineCards(menu), 9);
        ListView sets = maps.findViewById(R.id.listView);
        assertEquals(3, sets.getAdapter().getCount());
        android.widget.EditText search = maps.findViewById(R.id.inputSearch);
        // "econ" leaves only "Economy calibration", whose name starts with a capital, so the
        // search matches regardless of case.
        search.setText("econ");
        MenuTest.waitFor(() -> sets.getAdapter().getCount() == 1);
        assertEquals("Economy calibration", ((ir.teldaren.obd.listView.SNote_mtsdf) sets.getAdapter().getItem(0)).m_name);
        search.setText("");
        ((android.widget.Spinner) maps.findViewById(R.id.sp_dump_group)).setSelection(2);
        // With the search emptied and spinner group 2 chosen, only the gearbox set is left.
        MenuTest.waitFor(() -> sets.getAdapter().getCount() == 1);
        assertEquals("Gearbox calibration", ((ir.teldaren.obd.listView.SNote_mtsdf) sets.getAdapter().getItem(0)).m_name);

        // The gearbox set's VIN check fails first, then the engine set's calibration reply matches.
        maps.findViewById(R.id.btn_autosearch).performClick();
        // The auto search ends with the list narrowed to the set with id 1 alone.
        MenuTest.waitFor(() -> ((ir.teldaren.obd.listView.SNote_mtsdf) sets.getAdapter().getItem(0)).id == 1);
        assertEquals(1, sets.getAdapter().getCount());
        assertEquals("Demo calibration", ((ir.teldaren.obd.listView.SNote_mtsdf) sets.getAdapter().getItem(0)).m_name);
        // The sleep and an idle of the main looper let the result dialog be posted before the
        // latest alert is read; its message must not be the not-found text.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.junit.Assert.assertFalse(String.valueOf(org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains(maps.getString(R.string.ecu_notFound)));
    }

    /** Runs the dump service that the screen started (the connect's wake-up service is passed over). */
    static void runDumpService(Activity screen) {
        android.content.Intent service;
        // getNextStartedService pops started services in order, and the service is built from the
        // first intent that has extras. Robolectric only records startService calls, so the dump
        // service runs only through this explicit create and one start command with flags 0 and
        // start id 1.
        do service = org.robolectric.Shadows.shadowOf(screen).getNextStartedService(); while (service.getExtras() == null);
        Robolectric.buildService(ir.teldaren.obd.utils.Service_DumpReaderWrite.class, service).create().startCommand(0, 1);
    }

    @Test
    public void mapDownloadReadsTheEcuIntoANewFile() throws Exception {
        // The stock file demo_stock.bin must be in the dump folder before any read; a read with it
        // gone fails further down.
        MenuTest.waitFor(() -> new java.io.File(G.getDumpPath() + "demo_stock.bin").isFile());
        androidx.recyclerview.widget.RecyclerView cards = AdapterTest.engineCards(menu);
        // Card 11 opens the same screen in a mode that cannot read: its read button is gone. Card
        // 10 is the one that reads.
        Activity_MapDownload writeOnly = card(Activity_MapDownload.class, cards, 11);
        assertEquals(android.view.View.GONE, writeOnly.findViewById(R.id.btn_read_dump).getVisibility());
        Activity_MapDownload download = card(Activity_MapDownload.class, cards, 10);
        ListView files = download.findViewById(R.id.listView);
        assertEquals(0, files.getAdapter().getCount());
        download.findViewById(R.id.btn_read_dump).performClick();
        runDumpService(download);
        // Up to three waits for the new file, since the service's read can outlast one wait.
        for (int i = 0; i < 3 && files.getAdapter().getCount() == 0; i++) MenuTest.waitFor(() -> files.getAdapter().getCount() == 1);
        assertEquals(1, files.getAdapter().getCount());
        String name = ((ir.teldaren.obd.listView.SNote_mtsdf) files.getAdapter().getItem(0)).file_name;
        java.io.File dump = new java.io.File(G.getDumpPath() + name);
        byte[] read = java.nio.file.Files.readAllBytes(dump.toPath());
        // The file must equal the adapter's memory byte for byte.
        org.junit.Assert.assertArrayEquals(adapter.memory, read);

        // Written back after a change: the ECU's memory then holds the file.
        read[0x42] = 0x7F;
        // The changed file is saved, and that row's txt_down_calibration link writes it back to
        // the ECU.
        java.nio.file.Files.write(dump.toPath(), read);
        files.getAdapter().getView(0, null, files).findViewById(R.id.txt_down_calibration).performClick();
        runDumpService(download);
        // This write is expected to send four commands starting with 3D. Once they have arrived,
        // the adapter's memory must equal the changed file.
        java.util.function.BooleanSupplier written = () -> adapter.received.stream().filter(c -> c.startsWith("3D")).count() == 4;
        for (int i = 0; i < 3 && !written.getAsBoolean(); i++) MenuTest.waitFor(written);
        org.junit.Assert.assertArrayEquals(read, adapter.memory);
        assertEquals(4, adapter.received.stream().filter(c -> c.startsWith("3D")).count());
        // The write closes its session before it says so; a read started earlier would have its init cancelled by that close.
        MenuTest.waitFor(() -> AdapterTest.alert().contains(download.getString(R.string.msg_download_complate)));
        // The file's remap link must open the map choice screen.
        files.getAdapter().getView(0, null, files).findViewById(R.id.btn_remapshow).performClick();
        assertEquals(Activity_MapSelect.class.getName(), org.robolectric.Shadows.shadowOf(download).getNextStartedActivity().getComponent().getClassName());

        // Read in blocks of several sizes, each from where the one before it ended.
        String cmds = net.idik.lib.cipher.so.CipherClient.t_d_c();
        // The block layout of command 80 is stored in its format column, encoded with G.String_ASE
        // as the table expects. The next read must add a second file equal to memory.
        G.database.execSQL("update " + cmds + " set format=? where id=80", new Object[]{G.String_ASE("SPL[100,56,100]", true)});
        download.findViewById(R.id.btn_read_dump).performClick();
        runDumpService(download);
        for (int i = 0; i < 3 && files.getAdapter().getCount() < 2; i++) MenuTest.waitFor(() -> files.getAdapter().getCount() == 2);
        assertEquals(2, files.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // The new file is told apart from the first by name.
            String other = ((ir.teldaren.obd.listView.SNote_mtsdf) files.getAdapter().getItem(i)).file_name;
            if (!other.equals(name)) org.junit.Assert.assertArrayEquals(adapter.memory, java.nio.file.Files.readAllBytes(new java.io.File(G.getDumpPath() + other).toPath()));
        }

        // With the set's original gone there is nothing to copy into: the read says so and sends nothing.
        java.io.File original = new java.io.File(G.getDumpPath() + "demo_stock.bin");
        // The stock bytes are kept so the file can be restored for the next case.
        byte[] stock = java.nio.file.Files.readAllBytes(original.toPath());
        original.delete();
        // File and command counts taken before the read show afterwards that no file was added and
        // no command starting with 23 was sent.
        int kept = new java.io.File(G.getDumpPath()).list().length;
        long reads = adapter.received.stream().filter(c -> c.startsWith("23")).count();
        download.findViewById(R.id.btn_read_dump).performClick();
        runDumpService(download);
        String incomplete = download.getString(R.string.msg_read_Is_Not_Compate);
        MenuTest.waitFor(() -> AdapterTest.alert().contains(incomplete));
        org.junit.Assert.assertTrue(AdapterTest.alert().contains(incomplete));
        assertEquals(reads, adapter.received.stream().filter(c -> c.startsWith("23")).count());
        assertEquals(kept, new java.io.File(G.getDumpPath()).list().length);

        // A refused step of the read leaves no file behind.
        java.nio.file.Files.write(original.toPath(), stock);
        // Command 81 is added as an operation whose reply matters, with command text 3101FF00 and
        // expected reply 71, both encoded. The test waits until the adapter has received it, lets
        // time pass, and then no new file may exist.
        G.database.execSQL("insert into " + cmds + " (id,did,eid,group_id,ctype,smain,ctrynum,cmdtext,cheader,cformula,cdesc,cresp,cmin,cmax,cunit,cseq,ctimewait,decimalp,itype,format)"
                + " values (81,5,1,7,?,0,1,?,'','',?,?,0,0,0,0,50,0,0,'')", new Object[]{ir.teldaren.obd.Command.Commandtype.cmd_Opr_RespIsImportant_39.ordinal(),
                G.String_ASE("3101FF00", true), G.String_ASE("Routine", true), G.String_ASE("71", true)});
        kept = new java.io.File(G.getDumpPath()).list().length;
        download.findViewById(R.id.btn_read_dump).performClick();
        runDumpService(download);
        MenuTest.waitFor(() -> adapter.received.contains("3101FF00"));
        settle();
        assertEquals(kept, new java.io.File(G.getDumpPath()).list().length);
    }

    @Test
    public void mapEditorChangesTheSelectedCellsAndFixesTheChecksum() throws Exception {
        // Selects the entry whose maps the editor works on.
        select(10, 100);
        byte[] dump = standin.VendorServer.original("demo_stock.bin");
        // A copy of the server's stock dump is saved as edit.bin and registered through
        // Insert_mtsf_cmd; the returned id names it in the intents.
        java.nio.file.Files.write(new java.io.File(ir.teldaren.obd.utils.Tools.crateDumpFolder() + "edit.bin").toPath(), dump);
        int mtsfid = LocalDataBase.Insert_mtsf_cmd(1, "edit.bin", "test", "", "");
        android.content.Intent pick = new android.content.Intent().putExtra("mhid", 1).putExtra("mtsfid", mtsfid);
        Activity_MapSelect maps = Robolectric.buildActivity(Activity_MapSelect.class, pick).setup().get();
        ListView list = maps.findViewById(R.id.listView);
        // The map choice lists two maps; map 1 is opened in the editor.
        assertEquals(2, list.getAdapter().getCount());
        maps.onButtonMapDetailEditClickListener(1);
        Activity_MapTable_Editor editor = opened(Robolectric.buildActivity(Activity_MapTable_Editor.class,
                org.robolectric.Shadows.shadowOf(maps).getNextStartedActivity()));
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_select_all);
        ((android.widget.EditText) editor.findViewById(R.id.txt_updn_val)).setText("5");
        // All cells selected with step 5, then add and save write the file.
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_add);
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_save);
        byte[] saved = java.nio.file.Files.readAllBytes(new java.io.File(ir.teldaren.obd.utils.Tools.crateDumpFolder() + "edit.bin").toPath());
        // Map 1's cells are the sixteen bytes 0x10 to 0x1F. Each must be 5 higher, wrapping at 256
        // (0xFE + 5 gives 0x03), and byte 0x20 just after them must be untouched.
        for (int i = 0x10; i < 0x20; i++) assertEquals((dump[i] + 5) & 0xFF, saved[i] & 0xFF);
        assertEquals(dump[0x20], saved[0x20]);
        int sum = 0;
        // The save must also rebalance a checksum. The first 256 bytes, read as 128 big-endian
        // 16-bit words, must sum to 0 modulo 65536; for example, 0x1234 and 0xEDCC add to 0x10000,
        // whose low 16 bits are 0.
        for (int i = 0; i < 0x100; i += 2) sum += ((saved[i] & 0xFF) << 8) | (saved[i + 1] & 0xFF);
        assertEquals(0, sum & 0xFFFF);
        // The saved set is marked with file_change 1.
        assertEquals("1", LocalDataBase.Get_value_with_in("dig_mtsf", "file_change", " and id=" + mtsfid));

        // An empty step on a ramp, then a spell in the background with the hex display: the bytes stay.
        G.database.execSQL("insert into " + net.idik.lib.cipher.so.CipherClient.t_d_p() + " (unitid, value, pname) values (10931, 1, 'Rising over rows')");
        // A parameter row with unitid 10931 and value 1 is added before reopening. With change
        // direction 1 and no step typed, add must change nothing, even across pause, saved state,
        // stop and restart before save.
        maps.onButtonMapDetailEditClickListener(1);
        org.robolectric.android.controller.ActivityController<Activity_MapTable_Editor> shown = Robolectric.buildActivity(Activity_MapTable_Editor.class,
                org.robolectric.Shadows.shadowOf(maps).getNextStartedActivity());
        editor = opened(shown);
        ((android.widget.Spinner) editor.findViewById(R.id.spinner_change_direction)).setSelection(1, false);
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_select_all);
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_add);
        shown.pause().saveInstanceState(new android.os.Bundle()).stop().restart().start().resume();
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_save);
        byte[] kept = java.nio.file.Files.readAllBytes(new java.io.File(ir.teldaren.obd.utils.Tools.crateDumpFolder() + "edit.bin").toPath());
        // Compared with the first save, not the stock dump, since the file now holds that save.
        for (int i = 0x10; i < 0x20; i++) assertEquals(saved[i], kept[i]);

        // The difference in percent: a fraction of the value, and 0 for a byte that is now zero.
        maps.onButtonMapDetailEditClickListener(1);
        editor = opened(Robolectric.buildActivity(Activity_MapTable_Editor.class, org.robolectric.Shadows.shadowOf(maps).getNextStartedActivity()));
        ((android.widget.RadioButton) editor.findViewById(R.id.rdGroupMulti)).setChecked(true);
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_select_all);
        ((android.widget.EditText) editor.findViewById(R.id.txt_updn_val)).setText("5");
        // With the multiply option set, a step of 5 must produce a change whose percent, shown in
        // table row 1, cell 1, lies between 1 and 9.
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_add);
        // chk_dif switches the table to show differences.
        editor.findViewById(R.id.chk_dif).performClick();
        android.widget.TableLayout table = editor.findViewById(R.id.tableLayout1);
        int percent = Integer.parseInt(((android.widget.TextView) ((android.widget.TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());
        org.junit.Assert.assertTrue(percent > 0 && percent < 10);
        ((android.widget.EditText) editor.findViewById(R.id.txt_updn_val)).setText("255");
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_select_all);
        // Reducing every cell by 255 drives each byte to zero. chk_dif is clicked off and on to
        // redraw, and the percent cell must then read 0.
        org.robolectric.Shadows.shadowOf(editor).clickMenuItem(R.id.mn_reduce);
        editor.findViewById(R.id.chk_dif).performClick();
        editor.findViewById(R.id.chk_dif).performClick();
        assertEquals("0", ((android.widget.TextView) ((android.widget.TableRow) table.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void mapViewerShowsTheHeatMapAndMovesTheLiveCellWithTheEngine() throws Exception {
        select(10, 100);
        G.un.fillGroupIdFormSelectMenu();
        java.nio.file.Files.write(new java.io.File(ir.teldaren.obd.utils.Tools.crateDumpFolder() + "view.bin").toPath(), standin.VendorServer.original("demo_stock.bin"));
        int mtsfid = LocalDataBase.Insert_mtsf_cmd(1, "view.bin", "test", "", "");
        Activity_MapTable_Viewer viewer = opened(Robolectric.buildActivity(Activity_MapTable_Viewer.class,
                new android.content.Intent().putExtra("mhid", 1).putExtra("mdid", 1).putExtra("mtsfid", mtsfid)));
        // Page 0 of the viewer's pager adapter is the heat map; map 1 has 16 cells.
        Activity_MapTableHeatFragment heat = (Activity_MapTableHeatFragment) viewer.adapter.getItem(0);
        assertEquals(16, heat.data.size());
        // Rows are engine speeds 1000 to 4000, four cells each; columns are throttle 0 to 75 %,
        // which the stand-in's throttle follows (88 % at 3000 rpm, 8 % at 1000 rpm).
        adapter.engineSpeed = 3000;
        org.robolectric.Shadows.shadowOf(viewer).clickMenuItem(R.id.mn_action_play);
        // LastSelect is row times four plus column. At 3000 rpm (row 2 of 1000, 2000, 3000, 4000)
        // and 88 % throttle, past the last column's 75 %, the index is 2*4+3 = 11. At 1000 rpm and
        // 8 % it is row 0, column 0, index 0.
        MenuTest.waitFor(() -> heat.LastSelect == 2 * 4 + 3);
        assertEquals(2 * 4 + 3, heat.LastSelect);
        adapter.engineSpeed = 1000;
        MenuTest.waitFor(() -> heat.LastSelect == 0);
        assertEquals(0, heat.LastSelect);
        // The second play click stops the tracing.
        org.robolectric.Shadows.shadowOf(viewer).clickMenuItem(R.id.mn_action_play);

        // A map of one row with no end given for its axis opens and traces.
        G.database.execSQL("update " + net.idik.lib.cipher.so.CipherClient.t_m_d() + " set pattern=? where id=2",
                new Object[]{G.String_Enc("SZ[4*1]XS[1000]YS[0]YE[75]BT[8]PS[30]XCID[20]YCID[23]", true)});
        // Map 2's pattern is rewritten to size 4*1, encoded with G.String_Enc. Its viewer must
        // show four cells and come through a play, settle and stop.
        Activity_MapTable_Viewer row = opened(Robolectric.buildActivity(Activity_MapTable_Viewer.class,
                new android.content.Intent().putExtra("mhid", 1).putExtra("mdid", 2).putExtra("mtsfid", mtsfid)));
        assertEquals(4, ((Activity_MapTableHeatFragment) row.adapter.getItem(0)).data.size());
        org.robolectric.Shadows.shadowOf(row).clickMenuItem(R.id.mn_action_play);
        settle();
        org.robolectric.Shadows.shadowOf(row).clickMenuItem(R.id.mn_action_play);

        // A set whose file is gone: the screen says so and closes.
        int gone = LocalDataBase.Insert_mtsf_cmd(1, "gone.bin", "test", "", "");
        // A set registered for gone.bin, which is never written, makes the viewer toast
        // FileNotFound and finish at once. It is built outside opened because it closes itself.
        Activity_MapTable_Viewer none = Robolectric.buildActivity(Activity_MapTable_Viewer.class,
                new android.content.Intent().putExtra("mhid", 1).putExtra("mdid", 1).putExtra("mtsfid", gone)).setup().get();
        assertEquals(none.getString(R.string.FileNotFound), toast());
        org.junit.Assert.assertTrue(none.isFinishing());
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void operationRefusesABadInputAndRunsItsStepsToTheEnd() throws Exception {
        // Entry 104 is the fan operation. 150 is outside its allowed range, so the first tap only
        // toasts.
        Activity_Operate fan = open(Activity_Operate.class, 100, 104);
        android.widget.TextView value = fan.findViewById(R.id.txt_range);
        androidx.recyclerview.widget.RecyclerView buttons = fan.findViewById(R.id.recyclerView);
        value.setText("150");
        MenuTest.tap(buttons, 0);
        assertEquals(fan.getString(R.string.rc_msg_please_fill_value_in_range), toast());
        value.setText("60");
        MenuTest.tap(buttons, 0);
        // The run at 60 shows a progress dialog whose negative button appears when a step waits
        // for the user. By then the fan duty is 60 and 3E00 has been sent three times.
        android.app.ProgressDialog steps = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button next = steps.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        MenuTest.waitFor(() -> next.getVisibility() == android.view.View.VISIBLE);
        assertEquals(60, adapter.fanDuty);
        assertEquals(3, java.util.Collections.frequency(adapter.received, "3E00"));
        next.performClick();
        // Next moves on to step 5; the positive button then ends the run, the completion toast
        // shows and the fan duty returns to 0.
        MenuTest.waitFor(() -> fan.currentSeq == 5);
        steps.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        MenuTest.waitFor(() -> fan.getString(R.string.msg_Opr_Is_Compalte).equals(toast()));
        assertEquals(fan.getString(R.string.msg_Opr_Is_Compalte), toast());
        assertEquals(0, adapter.fanDuty);

        // With the coolant check as the last step, the run ends after it.
        opened.remove(0).pause().stop().destroy(); // its live polling would hold the task queue
        // Index 0 is the fan screen, the first opened in this test since tearDown cleared the
        // list. Deleting commands 41 and 45 makes the coolant check the last step. Resetting
        // toasts stops the wait from matching the earlier completion toast.
        G.database.execSQL("delete from " + net.idik.lib.cipher.so.CipherClient.t_d_c() + " where id in (41, 45)");
        org.robolectric.shadows.ShadowToast.reset();
        Activity_Operate run = open(Activity_Operate.class, 100, 104);
        ((android.widget.TextView) run.findViewById(R.id.txt_range)).setText("60");
        MenuTest.tap(run.findViewById(R.id.recyclerView), 0);
        android.app.ProgressDialog last = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button proceed = last.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
        MenuTest.waitFor(() -> proceed.getVisibility() == android.view.View.VISIBLE);
        proceed.performClick();
        MenuTest.waitFor(() -> run.getString(R.string.msg_Opr_Is_Compalte).equals(toast()));
        assertEquals(run.getString(R.string.msg_Opr_Is_Compalte), toast());
        // Ending after that last step must also dismiss the dialog.
        org.junit.Assert.assertFalse(last.isShowing());
    }

    @Test
    public void configurationWritesTheValueOnlyForAnExpert() throws Exception {
        // Entry 108 uses the live list for settings; its first row's value has to be read before
        // the row is opened.
        Activity_LiveParam settings = open(Activity_LiveParam.class, 100, 108);
        ListView rows = settings.findViewById(R.id.listView);
        MenuTest.waitFor(() -> rows.getAdapter() != null && !G.to_str(((StructNote_LiveParam) rows.getAdapter().getItem(0)).MainValue).isEmpty());
        org.robolectric.Shadows.shadowOf(rows).performItemClick(0);
        Activity_Operate config = Robolectric.buildActivity(Activity_Operate.class, org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        ((android.widget.TextView) config.findViewById(R.id.txt_range)).setText("900");
        androidx.recyclerview.widget.RecyclerView buttons = config.findViewById(R.id.recyclerView);
        // Without the expert box checked, the write is refused with a toast. Once it is checked,
        // 900 reaches the adapter's idle target.
        MenuTest.tap(buttons, 0);
        assertEquals(config.getString(R.string.rc_msg_please_sel_i_am_professional), toast());
        ((android.widget.CheckBox) config.findViewById(R.id.chk_ImExpert)).setChecked(true);
        MenuTest.tap(buttons, 0);
        MenuTest.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(config.getString(R.string.frm_EcuConfigurationDone)));
        org.junit.Assert.assertTrue(org.robolectric.shadows.ShadowToast.showedToast(config.getString(R.string.frm_EcuConfigurationDone)));
        assertEquals(900, adapter.idleTarget);

        // A value three bytes wide lands in three bytes in a row.
        G.database.execSQL("update " + net.idik.lib.cipher.so.CipherClient.t_d_c() + " set cmdtext=?, cformula=? where id=61",
                new Object[]{G.String_ASE("3B01000000", true), G.String_ASE("B[3]C[3]/10", true)});
        // Command 61 becomes 3B01000000 with formula B[3]C[3]/10, both encoded. The expected "3B
        // 01 00 00 5A" holds 90, a tenth of the 900 typed, as 00 00 5A over three bytes.
        org.robolectric.Shadows.shadowOf(rows).performItemClick(0);
        Activity_Operate wide = Robolectric.buildActivity(Activity_Operate.class, org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity()).setup().get();
        ((android.widget.TextView) wide.findViewById(R.id.txt_range)).setText("900");
        ((android.widget.CheckBox) wide.findViewById(R.id.chk_ImExpert)).setChecked(true);
        MenuTest.tap(wide.findViewById(R.id.recyclerView), 0);
        MenuTest.waitFor(() -> adapter.received.contains("3B 01 00 00 5A"));
        org.junit.Assert.assertTrue(adapter.received.contains("3B 01 00 00 5A"));
    }

    @Test
    public void flashRunsItsGroupsAndTellsTheOutcome() throws Exception {
        // Entry 109 is the flash. At the adapter's starting engine speed the run reports not OK
        // after four 3E00 commands; with speed 0 it reports done.
        Activity_FlashEcu flash = open(Activity_FlashEcu.class, 100, 109);
        flash.findViewById(R.id.btn_start).performClick();
        MenuTest.waitFor(() -> flash.getString(R.string.msg_flash_notOK).equals(toast()));
        assertEquals(flash.getString(R.string.msg_flash_notOK), toast());
        assertEquals(4, java.util.Collections.frequency(adapter.received, "3E00"));
        adapter.engineSpeed = 0;
        flash.findViewById(R.id.btn_start).performClick();
        MenuTest.waitFor(() -> flash.getString(R.string.msg_flas_is_done).equals(toast()));
        assertEquals(flash.getString(R.string.msg_flas_is_done), toast());

        // With no socket, start must toast no-connection at once and send nothing in the next 500
        // ms. The link is restored for the following step and for tearDown.
        Socket link = G.socketWifi;
        G.socketWifi = null;
        int sent = adapter.received.size();
        flash.findViewById(R.id.btn_start).performClick();
        assertEquals(flash.getString(R.string.rc_msg_NoConnect_to_device), toast());
        Thread.sleep(500);
        assertEquals(sent, adapter.received.size());
        G.socketWifi = link;

        // A group with no operation step to report on still ends, and the start button comes back.
        G.database.execSQL("delete from " + net.idik.lib.cipher.so.CipherClient.t_d_c() + " where id = 72");
        // Deleting command 72 leaves a group with no operation step; the run must still end and
        // enable start again.
        flash.findViewById(R.id.btn_start).performClick();
        MenuTest.waitFor(() -> flash.findViewById(R.id.btn_start).isEnabled());
        org.junit.Assert.assertTrue(flash.findViewById(R.id.btn_start).isEnabled());
    }

    /**
     * Same null-safe read as the list version, for a text view found by id on the whole activity.
     */
    static String text(Activity a, int id) {
        android.widget.TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }
}
