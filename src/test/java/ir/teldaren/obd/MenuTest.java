package ir.teldaren.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        Activity any = Robolectric.buildActivity(Activity.class).setup().get();
        G.initG(app);
        G.currentactivity = any;
        G.database = new AssetDatabaseOpenHelper(app).openDatabase();
        LocalDataBase.UpdateCarInfo("", "", "", "1", "", "", G.getGuid(any), 7);
        G.prefs.edit().putBoolean("firstRun", true).commit();
        app.getSharedPreferences("prefs", 0).edit().putBoolean("firstRun", true).commit();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncFillsTheMenuWithTheDemoVehicle() throws Exception {
        register();
        Activity_Menu menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        waitFor(() -> !LocalDataBase.getLocalDBVersion().mts.isEmpty());
        assertTrue(LocalDataBase.getCmdCount() > 0 && LocalDataBase.getTroubleCount() > 0);
        menu = Robolectric.buildActivity(Activity_Menu.class).setup().get();
        RecyclerView cards = menu.findViewById(R.id.recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        tap(cards, 0);
        assertEquals(2, cards.getAdapter().getItemCount());
        menu.onBackPressed();
        assertEquals(2, cards.getAdapter().getItemCount());
        ((com.google.android.material.bottomnavigation.BottomNavigationView) menu.findViewById(R.id.bt_navigation)).setSelectedItemId(R.id.action_motorcycle);
        assertEquals(1, cards.getAdapter().getItemCount());
    }

    static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View child = list.getLayoutManager().findViewByPosition(position);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
