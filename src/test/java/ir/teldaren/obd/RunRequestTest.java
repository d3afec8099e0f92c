/*
 * The first two tests call Run_Request's formula evaluator and tag parser directly, with no
 * device. The third points the static G.socketWifi at the adapter on port 35000 and runs six
 * requests in one exe_cmd call. It then checks each Response by its position in the list. tearDown
 * closes that static socket so later tests do not inherit it.
 */
package ir.teldaren.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.utils.G;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import standin.ElmAdapter;

/** Run_Request: the formula language, and requests run end to end on the adapter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RunRequestTest {
    private ElmAdapter adapter;

    @After
    public void tearDown() throws Exception {
        if (adapter != null) adapter.stop();
        if (G.socketWifi != null) G.socketWifi.close();
        G.socketWifi = null;
    }

    @Test
    public void arithmeticRoundsAsAskedComparesAndRejectsBrokenInput() {
        Run_Request r = new Run_Request();
        // (1+2)*3/2 is 4.5; with one decimal it stays 4.5, and with none it becomes 5.
        assertEquals("4.5", r.calc_formula("(1+2)*3/2", 1));
        assertEquals("5", r.calc_formula("(1+2)*3/2", 0));
        assertEquals("-38", r.calc_formula("2-40", 0));
        // A comparison gives 1 when true and 0 when false.
        assertEquals("1", r.calc_formula("3000>=2999", 0));
        assertEquals("0", r.calc_formula("3=4", 0));
        // A dangling operator or a division by zero gives an empty string rather than an
        // exception.
        assertEquals("", r.calc_formula("2+", 0));
        assertEquals("", r.calc_formula("1/0", 0));
    }

    @Test
    public void tagsPickBytesBitsAndText() {
        Run_Request r = new Run_Request();
        // B[1]C[2] takes two bytes from the first: 0x0BB8 is 3000, and 3000/4 is 750.
        assertEquals("750", r.getValueExp("B[1]C[2]/4", "0BB8", Commandtype.cmd_Param_2));
        assertEquals("1", r.getValueExp("B[1]O[0]C[1]", "83", Commandtype.cmd_Param_2));
        assertEquals("3", r.getValueExp("B[1]O[1]C[7]", "83", Commandtype.cmd_Param_2));
        // For a condition, only the tag is replaced, by the byte's decimal value (0x83 is 131);
        // the IF{} and SEQ[] text is kept.
        assertEquals("IF{131=131}SEQ[3]", r.getValueExp("IF{B[1]=131}SEQ[3]", "83", Commandtype.cmd_Condition_42));
        // B[2] skips the leading 01, so the four bytes 44 45 4D 4F are read as characters for
        // ReadChar and kept as hex for ReadHex.
        assertEquals("DEMO", r.getValueExp("B[2]C[4]", "01 44 45 4D 4F", Commandtype.cmd_ReadChar_09));
        assertEquals("4445", r.getValueExp("B[2]C[2]", "01 44 45 4D 4F", Commandtype.cmd_ReadHex_12));
        // Bits are counted from the first byte given, a zero one too.
        assertTrue(G.HexToBinaryPositionState("0080", 8));
    }

    /**
     * Each request gets zero delay, so the run does not pause between commands, and the given
     * number of tries.
     */
    private static Request req(String text, String header, String formula, String resp, int tries) {
        Request q = new Request();
        q.cmd_type = Commandtype.cmd_Param_2;
        q.cmd_text = text;
        q.cmd_header = header;
        q.cmd_formula = formula;
        q.cmd_resp = resp;
        q.cmd_time_delay = 0L;
        q.cmd_try_num = tries;
        return q;
    }

    @Test
    public void requestsRunOnTheAdapterWithHeadersTriesAndErrors() throws Exception {
        adapter = ElmAdapter.listen(35000);
        G.initG(RuntimeEnvironment.getApplication());
        // forceJobCancel is cleared, since exe_cmd runs here on the test's thread with nothing
        // asking it to stop.
        G.un.forceJobCancel = false;
        G.prefs.edit().putString("Connection_Type_preference", "Wifi_OBD").commit();
        G.pc.SetConfigPreferences();
        G.socketWifi = new Socket("127.0.0.1", 35000);
        Request vin = req("0902", "4902", "B[2]C[17]", "4902", 1);
        vin.cmd_type = Commandtype.cmd_ReadChar_09;
        ArrayList<Response> rsp = new Run_Request().exe_cmd(new ArrayList<>(Arrays.asList(
                vin,
                req("0105", "41XX", "B[1]-40", "41", 1),
                req("2F010100", "", "", "6F", 1),
                req("0120", "4120", "B[1]", "4120", 1),
                req("ZZ", "", "", "", 1),
                req("0101", "4101", "", "4199", 3))), true);
        // The VIN comes back as text: seventeen characters after the 49 02 bytes.
        assertEquals(ElmAdapter.VIN, rsp.get(0).value);
        assertTrue(rsp.get(1).success);
        // Coolant is the OBD-II formula A-40; the range is checked because the adapter's value can
        // vary from run to run.
        int coolant = Integer.parseInt(rsp.get(1).value);
        assertTrue(coolant >= 20 && coolant <= 90);
        assertFalse(rsp.get(2).success);
        // 2F010100 fails with negative response code 0x22 in Error7FCode.
        assertEquals(0x22, rsp.get(2).Error7FCode);
        // The unsupported PID 0120 and the unknown command ZZ both end as notSupport rather than
        // as failures.
        assertTrue(rsp.get(3).notSupport);
        assertTrue(rsp.get(4).notSupport);
        assertFalse(rsp.get(5).success);
        // The expected 4199 never matches the reply, so all three tries reach the adapter.
        assertEquals(3, Collections.frequency(adapter.received, "0101"));
    }
}
