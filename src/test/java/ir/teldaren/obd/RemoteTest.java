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

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
        adapter = ElmAdapter.listen(35000);
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "18830");
        p.setProperty("persistence_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        // Each phone runs its own tasks: the remote's request waits while the terminal's runs.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class), mqtt.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        broker.stopServer();
        adapter.stop();
        server.stop();
        if (G.socketWifi != null) G.socketWifi.close();
        G.socketWifi = null;
        G.CLRemoute = null;
    }

    static Activity_remote role(int radio, String id) {
        Activity_remote screen = Robolectric.buildActivity(Activity_remote.class).setup().get();
        screen.findViewById(radio).performClick();
        ((EditText) screen.findViewById(R.id.txt_id)).setText(id);
        screen.findViewById(R.id.btn_cn).performClick();
        return screen;
    }

    @Test
    public void handshakeThenACardsCommandRunsOnTheTerminalsAdapter() throws Exception {
        Activity_Menu menu = AdapterTest.wifi();
        G.prefs.edit().putString("Mqtt_Broker_preference", "tcp://127.0.0.1:18830").commit();
        G.Phone = "09120000000";
        role(R.id.rdo_terminal, G.Phone);
        role(R.id.rdo_remote, G.Phone);
        MenuTest.waitFor(() -> G.CLRemoute != null && G.CLRemoute.OnlineSocketState());
        assertTrue(G.CLRemoute.OnlineSocketState());

        G.prefs.edit().putString("Connection_Type_preference", "Online").commit();
        G.pc.SetConfigPreferences();
        assertEquals(ir.teldaren.obd.enums.DeviceTypeEnum.ELM327, G.pc.deviceType);
        RecyclerView cards = AdapterTest.tapEngineCard(menu);
        MenuTest.waitFor(() -> cards.getAdapter().getItemCount() == 9);
        assertEquals(9, cards.getAdapter().getItemCount());
        assertTrue(adapter.received.contains("0100"));
    }
}
