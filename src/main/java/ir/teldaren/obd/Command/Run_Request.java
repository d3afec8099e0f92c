package ir.teldaren.obd.Command;

import ir.teldaren.obd.exceptions.ConnectionLostException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.exceptions.UnsupportedCommandException;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.UInfo;
import ir.teldaren.obd.utils.cn.cnMan;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs requests on the open link (Bluetooth, Wi-Fi, the remote session or, in make-data mode, the
 * stored replies) and turns each reply into a Response through the command's formula.
 * Formula tags: B[n] first byte (1-based), C[n] byte count, or bit count after O[n] (bit offset,
 * most significant first), V[n] byte n of the previous reply, FMC[n] offset added to every B,
 * FRML(..) the formula inside; the rest is arithmetic (+ - * / and comparisons giving 1 or 0).
 * A formula with IF keeps its text, with the tags replaced by their values.
 */
public class Run_Request {

    cnMan cnm = new cnMan();

    public ArrayList<Response> exe_cmd(ArrayList<Request> list, boolean getData) throws CloneNotSupportedException {
        return exe_cmd(list, getData, !G.pc.isMakeData);
    }

    /**
     * Without getData a failed init command ends the list; with it every command runs.
     * toDevice false answers each command from the stored make-data replies.
     */
    public ArrayList<Response> exe_cmd(ArrayList<Request> list, Boolean getData, boolean toDevice) throws CloneNotSupportedException {
        ArrayList<Response> result = new ArrayList<Response>();
        if (list == null) return result;
        for (Request item : list) {
            if (G.un.forceJobCancel) break;
            Request r = (Request) item.clone();
            Response rsp = Exec_Cmd(r, toDevice);
            result.add(rsp);
            if (!getData && !rsp.success && r.cmd_type == Commandtype.cmd_InitCommunication) break;
            if (rsp.success && r.cmd_type == Commandtype.cmd_findFirstValidResultInGroup) break;
        }
        return result;
    }

    public Response Exec_Cmd(Request r) {
        return Exec_Cmd(r, !G.pc.isMakeData);
    }

    public Response Exec_Cmd_try(Request r, boolean NoDelimiterSnd, boolean NoDelimiterRec, boolean hexSend) {
        Response rsp = newResponse(r);
        String raw = get_ObdCmdResult(command(r, NoDelimiterSnd, NoDelimiterRec, hexSend));
        fillResponse(r, rsp, raw);
        return rsp;
    }

    /** The request as a command, with the reply timings of its TIMRSP / TIMDTA attributes. */
    private Run_Command command(Request r, boolean NoDelimiterSnd, boolean NoDelimiterRec, boolean hexSend) {
        return new Run_Command(r, NoDelimiterSnd, NoDelimiterRec, hexSend, G.GIFB(r.Attribute, "TIMRSP"), G.GIFB(r.Attribute, "TIMDTA"));
    }

    private Response Exec_Cmd(Request r, boolean toDevice) {
        Response rsp = newResponse(r);
        boolean reuse = r.cmd_SMain == SubCmdType.cmd_SubMain || r.cmd_text == null || r.cmd_text.trim().isEmpty();
        if (reuse) {
            fillResponse(r, rsp, UInfo.LastRSP.mainValue);
            rsp.success &= UInfo.LastRSP.success;
            return rsp;
        }
        G.un.AdaptCmdText(r);
        int tries = Math.max(1, r.cmd_try_num);
        for (int t = 0; t < tries && !rsp.success; t++) {
            String raw;
            try {
                if (!toDevice) {
                    if (G.pc.makeSleep > 0) Thread.sleep(G.pc.makeSleep);
                    raw = LocalDataBase.getMakData(G.un.eid, r.cmd_text, r.cmd_type, r.cmd_id);
                } else if (G.IsCnnTypeOnline()) {
                    raw = G.to_str(G.CLRemoute.SendRequestList(r));
                } else if (G.un.IsLargeCmdForCan(r.cmd_text)) {
                    raw = sendFrames(r);
                } else {
                    raw = get_ObdCmdResult(command(r, false, false, false));
                }
            } catch (UnsupportedCommandException e) {
                rsp.notSupport = true;
                break;
            } catch (InterruptedException e) {
                break;
            }
            fillResponse(r, rsp, raw);
        }
        UInfo.LastCmd = r;
        UInfo.LastRSP = rsp;
        return rsp;
    }

    /**
     * A CAN command of eight bytes or more goes as numbered frames; the reply of the last one
     * counts.
     */
    private String sendFrames(Request r) {
        String[] frames = G.un.addEnter(r.cmd_text).split("\n");
        String raw = "";
        for (String frame : frames) {
            Request f = G.un.getCmdReq(r, frame.trim(), r.cmd_resp, r.cmd_time_delay, r.cmd_header);
            raw = get_ObdCmdResult(new Run_Command(f, false, false, false, 0, 0));
        }
        return raw;
    }

    /**
     * Sends the command on the open link and returns the adapter's reply; an adapter error in the
     * reply is thrown as its ResponseException.
     */
    public String get_ObdCmdResult(Run_Command command) {
        if (!cnm.IsConnectSocket(G.prefs)) throw new UnableToConnectException();
        try {
            InputStream in;
            OutputStream out;
            if (G.IsCnnTypeBT()) {
                in = G.socket.getInputStream();
                out = G.socket.getOutputStream();
            } else {
                in = G.socketWifi.getInputStream();
                out = G.socketWifi.getOutputStream();
            }
            command.run(in, out);
        } catch (Exception e) {
            G.ExceptionHandel(e, "get_ObdCmdResult");
            throw new ConnectionLostException();
        }
        if (command.getFormattedResult().contains("NO RESP DEVICE")) {
            if (++G.un.countNoRespDevice[0] >= G.un.countNoRespDevice.length) {
                G.un.countNoRespDevice[0] = 0;
                throw new ConnectionLostException();
            }
        } else G.un.countNoRespDevice[0] = 0;
        command.checkForErrors();
        return command.getFormattedResult();
    }

    private Response newResponse(Request r) {
        Response rsp = new Response();
        rsp.cmd_id = r.cmd_id;
        rsp.cmd_type = r.cmd_type;
        rsp.cmd_SubMainType = r.cmd_SMain;
        rsp.formula = G.to_str(r.cmd_formula);
        rsp.min = r.cmd_min;
        rsp.max = r.cmd_max;
        rsp.cmd_group_id = r.cmd_group_id;
        rsp.cmdText = G.to_str(r.cmd_text);
        rsp.unit_sim = G.to_str(r.cmd_unit_sim);
        rsp.cmdDesc = G.to_str(r.cmd_Desc);
        rsp.cmdHeader = G.to_str(r.cmd_header);
        return rsp;
    }

    /**
     * Judges the reply against the expected one and computes the values: "NO DATA" is not
     * supported, "7F sid nrc" a refusal whose nrc is kept.
     */
    private void fillResponse(Request r, Response rsp, String raw) {
        raw = G.to_str(raw).trim();
        rsp.mainValue = raw;
        String data = ReplaceArrayHead(r.cmd_text, raw, r.cmd_header);
        String plain = G.RSP(raw).toUpperCase();
        rsp.Error7FCode = 0;
        if (plain.startsWith("7F") && plain.length() >= 6) rsp.Error7FCode = G.HexToInt(plain.substring(4, 6));
        rsp.notSupport = plain.equals("NODATA");
        String expected = G.RSP(G.to_str(r.cmd_resp)).toUpperCase();
        rsp.success = !plain.isEmpty() && !rsp.notSupport && rsp.Error7FCode == 0 && plain.contains(expected)
                && !(G.IsCnnTypeWiFi_ASAN() && G.IsErrorRespWIFI_ASAN(raw));
        if (r.cmd_type == Commandtype.cmd_Opr_IgnoreResp_36) rsp.success = true;
        if (!rsp.success) return;
        try {
            String formula = G.to_str(r.cmd_formula);
            // A configuration write's formula places the value in the request (Activity_Operate.FixCmd), not in the reply.
            rsp.value = (formula.trim().isEmpty() || isTroubleType(r.cmd_type) || r.cmd_type == Commandtype.cmd_SetValue_Configuration_15)
                    ? data : getValueExp(formula, data, r.cmd_type, r.cmd_decmin);
            rsp.netValue = rsp.value;
            if (r.cmd_type == Commandtype.cmd_AvgParam) rsp.value = average(r, rsp.value);
            if (r.isporp > 0 && r.cmd_proplist != null)
                for (CmdPropItem p : r.cmd_proplist)
                    if (G.to_str(p.value).equals(rsp.netValue))
                        rsp.value = G.pc.isLocateRTL ? p.pname : p.ename;
        } catch (RuntimeException e) {
            G.ExceptionHandel(e, "fillResponse");
            rsp.success = false;
        }
    }

    private boolean isTroubleType(Commandtype t) {
        return t == Commandtype.cmd_Trouble || t == Commandtype.cmd_PendingTrouble_16 || t == Commandtype.cmd_Trouble_No_OBD2_CAN
                || t == Commandtype.cmd_Trouble_NoObd2 || t == Commandtype.cmd_Trouble_ReverseCode || t == Commandtype.cmd_Trouble_NoOby2_NoFaultCode;
    }

    private String average(Request r, String value) {
        avg old = G.un.avg.get(r.cmd_id);
        avg now = new avg((old == null ? 0 : old.getCountValue()) + 1, (old == null ? 0 : old.getSumValue()) + Double.parseDouble(value));
        G.un.avg.put(r.cmd_id, now);
        return formatNumber(now.getSumValue() / now.getCountValue(), r.cmd_decmin);
    }

    /**
     * Strips the header from each line of the reply (XX in the header matches any byte) and
     * joins the lines as one hex string; an echoed request line is dropped.
     */
    public String ReplaceArrayHead(String req, String resp, String head) {
        StringBuilder sb = new StringBuilder();
        String echo = G.RSP(G.to_str(req)).toUpperCase();
        for (String line : G.to_str(resp).split("[\r\n]+")) {
            String l = G.RSP(line).toUpperCase();
            if (l.isEmpty() || l.equals(echo)) continue;
            sb.append(G.to_str(head).isEmpty() ? l : G.replaceStartWith(l, G.RSP(head)));
        }
        return sb.toString();
    }

    public String getValueExp(String formula, String raw, Commandtype type) {
        return getValueExp(formula, raw, type, -1);
    }

    private String getValueExp(String formula, String raw, Commandtype type, int decimals) {
        if (formula.contains("IF")) return make_expression(formula, raw, type, null);
        switch (type) {
            case cmd_ReadChar_09:
            case cmd_TextStr:
                return G.HexToChar(pickHex(formula, raw));
            case cmd_ReadHex_12:
                return pickHex(formula, raw);
            case cmd_ReadAlphabetWithIndex_33:
                return G.HexToAlphabetWithIndex(pickHex(formula, raw));
            case cmd_AllDecimal_13:
                String hex = pickHex(formula, raw);
                return hex.isEmpty() ? "" : new BigInteger(hex, 16).toString();
            case cmd_SingleDecimal_28:
                StringBuilder sb = new StringBuilder();
                for (byte b : G.ToByteArray(pickHex(formula, raw))) sb.append(sb.length() > 0 ? " " : "").append(b & 0xFF);
                return sb.toString();
            default:
                return calc_formula(make_expression(formula, raw, type, null), decimals);
        }
    }

    /**
     * The bytes that the B tag names (C bytes, else up to the end), as hex; all without a B tag.
     */
    private String pickHex(String formula, String raw) {
        String data = G.RSP(raw);
        int b = G.GetIndexFormFormula(formula, "B") + fmc(formula);
        if (b < 1) return data;
        int c = G.GetIndexFormFormula(formula, "C");
        int end = c > 0 ? (b - 1 + c) * 2 : data.length();
        return data.substring((b - 1) * 2, end);
    }

    private int fmc(String formula) {
        return formula.contains("FMC") ? G.GetIndexFormFormula(formula, "FMC") : 0;
    }

    /**
     * Replaces every tag group of the formula with its value read from the reply; V[n] reads the
     * previous response (UInfo.LastRSP when none is given).
     */
    public String make_expression(String formula, String raw, Commandtype type, Response previous) {
        String f = formula.toUpperCase();
        if (f.contains("FRML")) f = G.GetStrFormParenthesis(f, "FRML");
        int fmc = fmc(f);
        f = f.replaceAll("FMC\\[[^]]*]", "");
        byte[] data = bytes(raw);
        byte[] last = bytes((previous == null ? UInfo.LastRSP : previous).mainValue);
        int v;
        while ((v = f.indexOf("V[")) > -1) {
            int e = f.indexOf("]", v);
            f = f.substring(0, v) + (last[G.to_int(f.substring(v + 2, e).trim()) - 1] & 0xFF) + f.substring(e + 1);
        }
        int b;
        while ((b = f.indexOf("B[")) > -1) {
            int e = GetEndBTagIndex(b, f);
            String tag = f.substring(b, e);
            f = f.substring(0, b) + readTag(tag, data, fmc) + f.substring(e);
        }
        return f;
    }

    private byte[] bytes(String hex) {
        byte[] b = G.ToByteArray(G.RSP(G.to_str(hex)));
        return b == null ? new byte[0] : b;
    }

    private long readTag(String tag, byte[] data, int fmc) {
        int start = G.GetIndexFormFormula(tag, "B") + fmc - 1;
        int c = G.GetIndexFormFormula(tag, "C");
        long value = 0;
        if (tag.contains("O[")) {
            int bit = start * 8 + G.GetIndexFormFormula(tag, "O");
            for (int i = 0; i < Math.max(1, c); i++, bit++)
                value = (value << 1) | ((data[bit / 8] >> (7 - bit % 8)) & 1);
        } else {
            for (int i = 0; i < Math.max(1, c); i++)
                value = (value << 8) | (data[start + i] & 0xFF);
        }
        return value;
    }

    /**
     * The index just after the tag group that starts at start: B[n] and the O[n] / C[n] tags that
     * follow it.
     */
    public int GetEndBTagIndex(int start, String data) {
        int i = data.indexOf("]", start) + 1;
        while (data.startsWith("O[", i) || data.startsWith("C[", i)) i = data.indexOf("]", i) + 1;
        return i;
    }

    /**
     * Evaluates arithmetic with + - * /, brackets and the comparisons = != < > <= >= (1 or 0).
     * decimals above 0 fixes the decimal places, 0 rounds to a whole number and below 0 keeps
     * what the sum gives; a formula that cannot be evaluated gives "".
     */
    public String calc_formula(String formula, int decimals) {
        try {
            Parser p = new Parser(formula.replace(" ", ""));
            double v = p.comparison();
            if (p.pos != p.s.length() || Double.isNaN(v) || Double.isInfinite(v)) return "";
            return formatNumber(v, decimals);
        } catch (RuntimeException e) {
            G.ExceptionHandel(e, "calc_formula");
            return "";
        }
    }

    private String formatNumber(double v, int decimals) {
        if (decimals > 0) return String.format(Locale.US, "%." + decimals + "f", v);
        if (decimals == 0 || v == Math.rint(v)) return Long.toString(Math.round(v));
        return Double.toString(v);
    }

    private static class Parser {
        final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        boolean eat(String op) {
            if (s.startsWith(op, pos)) {
                pos += op.length();
                return true;
            }
            return false;
        }

        double comparison() {
            double a = sum();
            if (eat("<=")) return a <= sum() ? 1 : 0;
            if (eat(">=")) return a >= sum() ? 1 : 0;
            if (eat("!=") || eat("<>")) return a != sum() ? 1 : 0;
            if (eat("==") || eat("=")) return a == sum() ? 1 : 0;
            if (eat("<")) return a < sum() ? 1 : 0;
            if (eat(">")) return a > sum() ? 1 : 0;
            return a;
        }

        double sum() {
            double a = product();
            while (true) {
                if (eat("+")) a += product();
                else if (eat("-")) a -= product();
                else return a;
            }
        }

        double product() {
            double a = unary();
            while (true) {
                if (eat("*")) a *= unary();
                else if (eat("/")) a /= unary();
                else return a;
            }
        }

        double unary() {
            if (eat("-")) return -unary();
            if (eat("+")) return unary();
            if (eat("(")) {
                double a = comparison();
                if (!eat(")")) throw new IllegalArgumentException("missing ) at " + pos);
                return a;
            }
            int st = pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
            return Double.parseDouble(s.substring(st, pos));
        }
    }
}
