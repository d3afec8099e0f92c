/*
 * Reads a trouble group's stored codes and turns them into list notes. getNotes runs the group's
 * commands and passes each successful reply to decode, which cuts the reply bytes into fixed-width
 * codes and has format write each one as text. Each code is then logged, looked up in the trouble
 * table and kept in dtcList. dtcList is the only shared state: it grows across getNotes calls
 * until clear() empties it.
 */
package ir.teldaren.obd.utils;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.listView.SNote_StringInfo;
import ir.teldaren.obd.listView.SNote_TroubleCodes;

import java.util.ArrayList;

/**
 * Reads the stored codes of a trouble group: runs its reading commands (not the clear ones),
 * walks each reply with the trouble formula B[start] C[bits] I[step] R[repeater] as
 * Activity_StartUp.test_troublecoe does, fills the texts from the trouble tables and logs the
 * codes in the history.
 */
public class TroubleCode {

    private final ArrayList<String> dtcList = new ArrayList<String>();

    public void clear() {
        dtcList.clear();
    }

    public ArrayList<SNote_TroubleCodes> getNotes(int dtcGroupId, int mid, int eid) {
        ArrayList<SNote_TroubleCodes> notes = new ArrayList<SNote_TroubleCodes>();
        ArrayList<Response> rsps = new ArrayList<Response>();
        try {
            // The appended filter leaves out every command whose ctype is the clear type's
            // ordinal, so only reading commands run.
            rsps = new Run_Request().exe_cmd(LocalDataBase.get_CmdArrayList(dtcGroupId, " and ctype <> " + Commandtype.cmd_ClearTrouble.ordinal()), true);
        } catch (CloneNotSupportedException e) {
            // rsps then stays the empty list, so the method returns only the no-errors note.
            G.ExceptionHandel(e);
        }
        for (Response rsp : rsps) {
            if (!rsp.success) continue;
            SNote_StringInfo type = new SNote_StringInfo();
            type.Code = "" + rsp.cmd_type.ordinal();
            type.Name = rsp.cmdDesc;
            for (String code : decode(rsp.formula, rsp.value, rsp.cmd_type)) {
                dtcList.add(code);
                LocalDataBase.Insert_log_dig(code, "", rsp.mainValue);
                notes.addAll(LocalDataBase.GetNods_Trouble_LocalDb(code, G.pc.isLocateRTL ? "FA" : "EN", 0, G.getDate(), eid, "", type));
            }
        }
        // The history receives all of dtcList, including codes from earlier calls unless clear()
        // ran in between.
        if (!dtcList.isEmpty()) LocalDataBase.updateHistoryTroubleCode(mid, dtcList);
        // Also reached when codes were decoded but no table row matched them; the returned list
        // always holds at least this note.
        if (notes.isEmpty()) {
            SNote_TroubleCodes none = new SNote_TroubleCodes();
            none.msgtype = SNote_TroubleCodes.msgType.TYPE_MESSAGE;
            none.Code = "";
            none.Desc = G.context.getString(R.string.text_noerrors);
            notes.add(none);
        }
        return notes;
    }

    /** The codes in the reply; all-zero codes are padding and are left out. */
    static ArrayList<String> decode(String formula, String hex, Commandtype type) {
        ArrayList<String> codes = new ArrayList<String>();
        byte[] in = G.ToByteArray(G.RSP(hex));
        if (in == null) return codes;
        int B = Math.max(1, G.GetIndexFormFormula(formula, "B"));
        int C = G.GetIndexFormFormula(formula, "C");
        int I = G.GetIndexFormFormula(formula, "I");
        int R = G.GetIndexFormFormula(formula, "R");
        // Width is C bits divided by 8, otherwise 2 bytes; step is I, otherwise the width; B is
        // 1-based and treated as at least 1, so start is at least 0.
        int width = C > 0 ? C / 8 : 2;
        int step = I > 0 ? I : width;
        int start = B - 1;
        // E.g. B1 C16 R7 on 14 bytes: i=0 is a multiple of R, so it is skipped and start becomes
        // 1; codes are read at 1, 3 and 5, then 7 is skipped, and codes follow at 8, 10 and 12.
        for (int i = start; i + width <= in.length; i++) {
            if (R > 0 && i % R == 0) {
                start++;
                continue;
            }
            if (i != start) continue;
            byte[] c = new byte[width];
            System.arraycopy(in, i, c, 0, width);
            String code = format(c, type);
            if (code != null) codes.add(code);
            start += step;
            i += step - 1;
        }
        return codes;
    }

    private static String format(byte[] c, Commandtype type) {
        boolean zero = true;
        for (byte b : c) zero &= b == 0;
        if (zero) return null;
        if (type == Commandtype.cmd_Trouble_ReverseCode)
            for (int i = 0; i < c.length / 2; i++) {
                byte t = c[i];
                c[i] = c[c.length - 1 - i];
                c[c.length - 1 - i] = t;
            }
        String hex = G.RSP(G.to_Hex(c)).toUpperCase();
        // || binds looser than &&, so only 2-byte codes of these two types get the letter form;
        // everything else is returned as plain uppercase hex.
        if (type != Commandtype.cmd_Trouble && type != Commandtype.cmd_PendingTrouble_16 || c.length != 2) return hex;
        // The first byte's top two bits pick P, C, B or U, and the next two bits give the second
        // digit: 01 33 gives P0133, and C1 23 gives U0123. The & 3 masks drop the sign bits that
        // >> brings in.
        return "PCBU".charAt((c[0] >> 6) & 3) + "" + ((c[0] >> 4) & 3) + hex.substring(1);
    }
}
