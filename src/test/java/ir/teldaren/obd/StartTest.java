/*
 * Each test starts the vendor server first and stops it in tearDown. Robolectric does not start
 * the activities a screen asks for. next pops the intent the screen recorded, and a test builds
 * the following screen from it or checks its class with started. The config shadow gives MediaDrm
 * a fixed device id. One test walks from the start screen through purchase to registration and
 * checks the refusals. Another checks that a registered start goes to the menu. The others walk
 * the wizard's forward and back buttons and open an HTML message.
 */
package ir.teldaren.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.wizard.Wizard1_Localization;
import ir.teldaren.obd.wizard.Wizard2_Description;
import ir.teldaren.obd.wizard.Wizard3_Description_ELM;
import ir.teldaren.obd.wizard.Wizard4_Guide;
import ir.teldaren.obd.wizard.Wizard5_Setup;
import ir.teldaren.obd.wizard.Wizard6_Contacts;
import ir.teldaren.obd.wizard.Wizard7_Device_Type;
import ir.teldaren.obd.wizard.Wizard8_Connection_Type;
import ir.teldaren.obd.wizard.Wizard9_Register;
import ir.teldaren.obd.wizard.Wizard_Buy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

/** The start, the purchase and registration screens (the licence stays in force) and the setup wizard. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowDeviceDrm.class)
public class StartTest {
    private VendorServer server;

    @Before
    public void setUp() throws Exception {
        server = VendorServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next one and a
     * second call without a new start gives null.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static String started(Activity a) {
        Intent i = next(a);
        // Null when the screen started nothing since the last call.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void firstRunReachesRegistrationWhereTheActivationIsRefused() throws Exception {
        // G is static, so the database handle from an earlier test is cleared and the splash takes
        // the first-run path.
        G.database = null;
        Activity_StartUp splash = Robolectric.buildActivity(Activity_StartUp.class).setup().get();
        Wizard_Buy buy = Robolectric.buildActivity(Wizard_Buy.class, next(splash)).setup().get();
        buy.findViewById(R.id.cmdBuy).performClick();
        // Buy only opens a view intent; nothing inside the app changes.
        assertEquals(Intent.ACTION_VIEW, next(buy).getAction());
        buy.findViewById(R.id.cmdNext).performClick();
        Wizard9_Register register = Robolectric.buildActivity(Wizard9_Register.class, next(buy)).setup().get();
        // The user grants the phone-state request that the screen makes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The register screen reads the IMEI, which needs the permission granted first.
        shadowOf((android.telephony.TelephonyManager) register.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setImei("356938035643809");

        register.findViewById(R.id.right_btn).performClick();
        // With both fields empty, the screen warns and sends nothing.
        assertEquals(register.getString(R.string.rc_msg_please_Fill_invoice_account), ShadowToast.getTextOfLatestToast());
        ((TextView) register.findViewById(R.id.edit_invoiceno)).setText("12345");
        ((TextView) register.findViewById(R.id.edit_phone)).setText("09120000000");
        register.findViewById(R.id.right_btn).performClick();
        // The refusal comes back from the server asynchronously, so the test waits for its toast.
        MenuTest.waitFor(() -> register.getString(R.string.rc_msg_Invalid_Invoice).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(register.getString(R.string.rc_msg_Invalid_Invoice), ShadowToast.getTextOfLatestToast());
        // A refused activation keeps the screen open and leaves firstRun unset.
        assertFalse(register.isFinishing());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getBoolean("firstRun", false));

        register.findViewById(R.id.txt_forget_account).performClick();
        MenuTest.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("licence"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("licence"));
    }

    @Test
    public void registeredStartOpensTheMainMenu() throws Exception {
        MenuTest.register();
        Activity_StartUp splash = Robolectric.buildActivity(Activity_StartUp.class).setup().get();
        // A registered start skips the wizard and goes straight to the main menu.
        assertEquals(Activity_Menu.class.getName(), started(splash));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp") // a phone's height: the screens read every row's radio button
    public void wizardScreensStoreTheirChoicesAndMove() throws Exception {
        MenuTest.register();
        Wizard1_Localization language = Robolectric.buildActivity(Wizard1_Localization.class).setup().get();
        ListView langs = language.findViewById(R.id.itemlist);
        // Row 1 of the language list stores English.
        shadowOf(langs).performItemClick(1);
        language.findViewById(R.id.cmdNext).performClick();
        assertEquals("English", PreferenceManager.getDefaultSharedPreferences(language).getString("language_Select_preference", ""));
        assertEquals(Wizard_Buy.class.getName(), started(language));

        // Each row is a screen, the screen its forward button starts and the screen its back
        // button starts.
        Class<?>[][] moves = {
                {Wizard2_Description.class, Wizard3_Description_ELM.class, Wizard1_Localization.class},
                {Wizard3_Description_ELM.class, Wizard7_Device_Type.class, Wizard1_Localization.class},
                {Wizard4_Guide.class, Wizard5_Setup.class, Wizard3_Description_ELM.class},
                {Wizard5_Setup.class, Wizard6_Contacts.class, Wizard4_Guide.class},
                {Wizard6_Contacts.class, Wizard7_Device_Type.class, Wizard5_Setup.class},
                {Wizard7_Device_Type.class, Wizard8_Connection_Type.class, Wizard3_Description_ELM.class},
        };
        // In a right-to-left language the right button goes back.
        int forward = G.pc.isLocateRTL ? R.id.left_btn : R.id.right_btn, back = G.pc.isLocateRTL ? R.id.right_btn : R.id.left_btn;
        for (Class<?>[] move : moves) {
            Activity screen = Robolectric.buildActivity(move[0].asSubclass(Activity.class)).setup().get();
            screen.findViewById(forward).performClick();
            assertEquals(move[1].getName(), started(screen));
            screen.findViewById(back).performClick();
            assertEquals(move[2].getName(), started(screen));
        }

        Wizard8_Connection_Type type = Robolectric.buildActivity(Wizard8_Connection_Type.class).setup().get();
        ListView types = type.findViewById(R.id.itemlist);
        // Row 1's radio button must exist and be enabled; with too short a screen the row would
        // not be laid out.
        assertTrue(((RadioButton) types.getChildAt(1).findViewById(R.id.rad_btn)).isEnabled());
        shadowOf(types).performItemClick(1);
        type.findViewById(forward).performClick();
        // The stored value is the name of the ConnectionEnum constant at the clicked position.
        assertEquals(ir.teldaren.obd.enums.ConnectionEnum.values()[1].name(), G.prefs.getString("Connection_Type_preference", ""));
        assertEquals(Wizard9_Register.class.getName(), started(type));
        type.findViewById(back).performClick();
        assertEquals(Wizard7_Device_Type.class.getName(), started(type));
    }

    @Test
    public void htmlMessageShowsThePropertyText() throws Exception {
        // synced fills the database that holds the property texts.
        MenuTest.synced();
        Activity_Html_Message message = Robolectric.buildActivity(Activity_Html_Message.class,
                new Intent().putExtra("Propid", 2)).setup().get();
        android.webkit.WebView web = message.findViewById(R.id.dialog_web_view);
        // The text depends on the locale: Persian when right-to-left, English otherwise.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(G.pc.isLocateRTL ? "روشن" : "On"));
        message.findViewById(R.id.btn_ok).performClick();
        assertTrue(message.isFinishing());
    }
}
