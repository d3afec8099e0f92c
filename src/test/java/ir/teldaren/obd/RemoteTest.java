package ir.teldaren.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import ir.teldaren.obd.himq.Activity_remote;
import ir.teldaren.obd.utils.G;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Properties;

import standin.ElmAdapter;
import standin.VendorServer;

/** The remote link over a loopback MQTT broker: one phone's terminal role and another's remote role, here in one run. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    private VendorServer server;
    private ElmAdapter adapter;
    private Server broker;
    /**
     * Kept so tearDown can destroy the service, which ends every client the app opened through it.
     */
    private org.robolectric.android.controller.ServiceController<MqttService> mqtt;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        adapter = ElmAdapter.listen(35000);
        // Moquette's in-memory config: the broker listens only on loopback at the port the tests
        // put in Mqtt_Broker_preference, and persistence is off so no store is left behind between
        // tests.
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "18830");
        p.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        // Each phone runs its own tasks: the remote's request waits while the terminal's runs.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The service is created but not started; the next call makes Robolectric hand its binder
        // to any bindService aimed at MqttService, so the app's clients bind to this instance.
        mqtt = Robolectric.buildService(MqttService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), mqtt.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        // Ends this test's MQTT clients: left alone they would reconnect to the next test's broker.
        mqtt.destroy();
        // The broker stops only after the service is destroyed, so no client is still talking to
        // it when it goes.
        broker.stopServer();
        adapter.stop();
        server.stop();
        // G.socketWifi is static, so a socket left open to the stopped adapter would reach the
        // next test.
        if (G.socketWifi != null) G.socketWifi.close();
        G.socketWifi = null;
        // Clearing the link makes the next test's await wait for a link of its own instead of
        // passing on this one.
        G.CLRemoute = null;
    }

    /** Waits up to 30 s: the broker's round trips take longer on a loaded machine. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most three rounds of MenuTest.waitFor and stops early once done holds; it never
        // fails by itself, so callers assert afterwards.
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) MenuTest.waitFor(done);
    }

    /**
     * Builds and starts a fresh Activity_remote, picks the role by its radio button, types the id
     * and presses connect; it does not wait for the link, so callers await it.
     */
    static Activity_remote role(int radio, String id) {
        Activity_remote screen = Robolectric.buildActivity(Activity_remote.class).setup().get();
        screen.findViewById(radio).performClick();
        ((EditText) screen.findViewById(R.id.txt_id)).setText(id);
        screen.findViewById(R.id.btn_cn).performClick();
        return screen;
    }

    @Test
    public void handshakeThenACardsCommandRunsOnTheTerminalsAdapter() throws Exception {
        // The returned menu is kept for tapping the engine card once the link is up.
        Activity_Menu menu = AdapterTest.wifi();
        G.prefs.edit().putString("Mqtt_Broker_preference", "tcp://127.0.0.1:18830").commit();
        // Both roles take the same phone number as id, which is also the topic the other phone
        // subscribes to in the tests below.
        G.Phone = "09120000000";
        role(R.id.rdo_terminal, G.Phone);
        role(R.id.rdo_remote, G.Phone);
        await(() -> G.CLRemoute != null && G.CLRemoute.OnlineSocketState());
        assertTrue(G.CLRemoute.OnlineSocketState());
        // Reopening the remote screen greets the terminal again, which reports its adapter again.
        G.CLRemoute.OnlineSocketOk = false;
        Robolectric.buildActivity(Activity_remote.class).setup();
        await(() -> G.CLRemoute.OnlineSocketState());
        assertTrue(G.CLRemoute.OnlineSocketState());

        // Online makes SetConfigPreferences route requests through the remote link; the device
        // type must then read ELM327, the adapter the terminal reports.
        G.prefs.edit().putString("Connection_Type_preference", "Online").commit();
        G.pc.SetConfigPreferences();
        assertEquals(ir.teldaren.obd.enums.DeviceTypeEnum.ELM327, G.pc.deviceType);
        RecyclerView cards = AdapterTest.tapEngineCard(menu);
        await(() -> cards.getAdapter().getItemCount() == 12);
        assertEquals(12, cards.getAdapter().getItemCount());
        // "0100" reaching the adapter shows that the card's request crossed the broker and ran on
        // the terminal's adapter socket.
        assertTrue(adapter.received.contains("0100"));
    }

    /** The other phone, played by a plain MQTT client on the same topic: it keeps what it hears. */
    static org.eclipse.paho.client.mqttv3.MqttClient otherPhone(String topic, java.util.List<String> heard) throws Exception {
        // A generated client id keeps this client from clashing with the app's clients on the
        // broker, and MemoryPersistence writes no files.
        org.eclipse.paho.client.mqttv3.MqttClient c = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:18830",
                org.eclipse.paho.client.mqttv3.MqttClient.generateClientId(), new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        c.connect();
        // The callback runs on Paho's thread, which is why phones hands in a synchronized list.
        c.subscribe(topic, (t, m) -> heard.add(new String(m.getPayload(), java.nio.charset.StandardCharsets.UTF_8)));
        return c;
    }

    /** The last message of that kind heard from this app's side (sent with a date), or null. */
    static String said(java.util.List<String> heard, String m) {
        // The loop keeps overwriting last, so the newest match wins. A message the test itself
        // published, such as RT[REM]M[ALLO], has no D[, so it is never returned even though this
        // client hears its own publications.
        String last = null;
        // A synchronized list must still be locked by hand while it is iterated.
        synchronized (heard) {
            for (String s : heard) if (s.contains("M[" + m + "]") && s.contains("D[")) last = s;
        }
        return last;
    }

    /** This phone and the other phone (a plain MQTT client on the phone number's topic). */
    static java.util.List<String> phones(java.util.List<org.eclipse.paho.client.mqttv3.MqttClient> other) throws Exception {
        AdapterTest.wifi();
        G.prefs.edit().putString("Mqtt_Broker_preference", "tcp://127.0.0.1:18830").commit();
        G.Phone = "09120000000";
        java.util.List<String> heard = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        // The caller gets the client back in this list, to publish with and to disconnect at the
        // end.
        other.add(otherPhone(G.Phone, heard));
        return heard;
    }

    @Test
    public void terminalRoleRunsAReceivedCommandAndSendsTheReply() throws Exception {
        java.util.List<org.eclipse.paho.client.mqttv3.MqttClient> other = new java.util.ArrayList<>();
        java.util.List<String> heard = phones(other);
        android.widget.ListView list = role(R.id.rdo_terminal, G.Phone).findViewById(R.id.in);
        // The terminal greets first with ALLO; the answer is sent as the remote role (RT[REM]),
        // and the terminal then reports SOCKETOK_ELM327.
        await(() -> said(heard, "ALLO") != null);
        other.get(0).publish(G.Phone, "RT[REM]M[ALLO]".getBytes(), 1, false);
        await(() -> said(heard, "SOCKETOK_ELM327") != null);
        // Command text travels encoded by String_ASE(..., true) in CTXT, and the reply is decoded
        // below with false.
        other.get(0).publish(G.Phone, ("RT[REM]M[CMD_NOEXEC]CTXT[" + G.String_ASE("010C", true) + "]").getBytes(), 1, false);
        await(() -> said(heard, "RSP") != null);
        // 41 0C is the OBD-II mode 01 reply to 010C: the mode byte gains 0x40.
        assertTrue(G.String_ASE(G.GetStrFormBracket(said(heard, "RSP"), "RSP", false), false).startsWith("41 0C"));
        // The screen's list shows the connect and the adapter's reply.
        java.util.List<Object> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) shown.add(list.getItemAtPosition(i));
        assertTrue(shown.toString(), shown.contains("Connect Success") && shown.stream().anyMatch(l -> l.toString().startsWith("Recv:41 0C")));
        other.get(0).disconnect();
    }

    @Test
    public void terminalOnlineModeSendsTheTypedTextAndShowsTheReply() throws Exception {
        java.util.List<org.eclipse.paho.client.mqttv3.MqttClient> other = new java.util.ArrayList<>();
        java.util.List<String> heard = phones(other);
        // No earlier link is left for the terminal screen, so the connect below makes the one this
        // test checks.
        G.CLRemoute = null;
        G.prefs.edit().putString("Connection_Type_preference", "Online").commit();
        G.pc.SetConfigPreferences();
        Activity_Terminal screen = Robolectric.buildActivity(Activity_Terminal.class).setup().get();
        ((EditText) screen.findViewById(R.id.clientId)).setText(G.Phone);
        screen.findViewById(R.id.img_cn).performClick();
        await(() -> said(heard, "ALLO") != null);
        ((EditText) screen.findViewById(R.id.txtcmd)).setText("0105");
        screen.findViewById(R.id.cmdsend).performClick();
        await(() -> said(heard, "CMD_NOEXEC") != null);
        assertEquals("0105", G.String_ASE(G.GetStrFormBracket(said(heard, "CMD_NOEXEC"), "CTXT", false), false));
        // The reply is tagged RT[TER] and carries the encoded adapter text in RSP.
        other.get(0).publish(G.Phone, ("RT[TER]M[RSP]RSP[" + G.String_ASE("41 05 7B", true) + "]").getBytes(), 1, false);
        android.widget.ListView list = screen.findViewById(R.id.in);
        await(() -> list.getAdapter().getCount() > 0);
        // The screen prefixes a remote reply with "remote:" and two spaces, and the newest line is
        // last.
        assertEquals("remote:  41 05 7B", list.getAdapter().getItem(list.getAdapter().getCount() - 1));
        other.get(0).disconnect();
    }
}
