package ir.teldaren.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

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

    @After
    public void tearDown() throws Exception {
        adapter.stop();
        server.stop();
        if (G.socketWifi != null) G.socketWifi.close();
        G.socketWifi = null;
    }

    static Activity_Menu wifi() throws Exception {
        Activity_Menu menu = MenuTest.synced();
        G.prefs.edit().putString("Connection_Type_preference", "Wifi_OBD").putString("Wifi_OBD_IP_preference", "127.0.0.1").commit();
        G.pc.SetConfigPreferences();
        return menu;
    }

    @Test
    public void connectCardOverWifiRunsTheInitAndOpensItsLevel() throws Exception {
        Activity_Menu menu = wifi();
        RecyclerView cards = menu.findViewById(R.id.recycler_view);
        MenuTest.tap(cards, 0);
        MenuTest.tap(cards, 0);
        MenuTest.tap(cards, 0);
        MenuTest.waitFor(() -> cards.getAdapter().getItemCount() == 6);
        assertEquals(6, cards.getAdapter().getItemCount());
        assertTrue(adapter.received.contains("0100"));
        assertEquals(1, LocalDataBase.GetNods_History("").size());
    }
}
