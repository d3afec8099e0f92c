/*
 * Stand-in for the vendor's server (a host that cannot be had here): a small HTTP server on loopback
 * (JDK's com.sun.net.httpserver) at the address of CipherClient.DomainSarviceURL (system property
 * obd.server). It keeps its own plain rows for one demo vehicle and answers each endpoint that the
 * app calls in the shape that the app reads: the sync (rows changed after the caller's date, as SQL
 * scripts, paged), menu images, the log uploads (stored) and the licence requests, which it always
 * refuses. Columns that the app decodes leave encoded with the app's keys (AES-GCM, Base64).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.idik.lib.cipher.so.CipherClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class VendorServer {

    static final int PAGE = 10;
    static final String SEEDED = "2026-01-01 00:00:00";

    /** One table of plain rows: its columns, the columns sent encoded, the rows. */
    static class Table {
        final String name;
        final List<String> cols;
        final List<String> encoded;
        final List<String> twice;
        final List<String[]> rows = new ArrayList<>();

        Table(String name, String cols, String encoded, String twice) {
            this.name = name;
            this.cols = Arrays.asList(cols.split(","));
            this.encoded = Arrays.asList(encoded.split(","));
            this.twice = Arrays.asList(twice.split(","));
        }

        Table row(String... values) {
            rows.add(values);
            return this;
        }
    }

    final Map<String, Table> tables = new LinkedHashMap<>();
    /** Each upload, by path, as it arrived. */
    public final Map<String, List<JSONObject>> received = new LinkedHashMap<>();
    private HttpServer http;

    public VendorServer() {
        seed();
    }

    /** Starts on the port of obd.server's address (default 18480). */
    public static VendorServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        VendorServer s = new VendorServer();
        URI uri = URI.create(CipherClient.DomainSarviceURL());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    private void seed() {
        add(new Table(CipherClient.t_d_m(), "id,menu_name,menu_desc,menu_parentid,menu_cmdgroupid,menu_cmdid,menu_image,menu_type,menu_isactive,menu_seq,menu_live_def,menu_enable,menu_master,eid,name_en,desc_en",
                "menu_name,menu_desc,menu_image,name_en,desc_en", "")
                .row("1", "دمو موتور", "خودروهای دمو", "0", "0", "0", "demo_motors", "2", "1", "1", "0", "1", "0", "0", "Demo Motors", "Demo vehicles")
                .row("2", "خودرو دوم", "سازنده دوم", "0", "0", "0", "second_make", "2", "1", "2", "0", "1", "0", "0", "Second Make", "Another make")
                .row("3", "موتور دمو", "موتورسیکلت", "9", "0", "0", "demo_moto", "2", "1", "1", "0", "1", "0", "0", "Demo Moto", "Motorcycle")
                .row("10", "سدان ۱.۶", "سدان", "1", "0", "0", "sedan", "2", "1", "1", "0", "1", "0", "0", "Sedan 1.6", "Sedan")
                .row("11", "هاچبک ۱.۴", "هاچبک", "1", "0", "0", "hatchback", "2", "1", "2", "0", "1", "0", "0", "Hatchback 1.4", "Hatchback")
                .row("100", "ای سی یو موتور", "اتصال", "10", "1", "0", "engine_ecu", "1", "1", "1", "0", "1", "0", "1", "Engine ECU", "Connect")
                .row("200", "ای سی یو دوم", "اتصال", "11", "1", "0", "engine_ecu", "1", "1", "1", "0", "1", "100", "2", "Engine ECU (second calibration)", "Connect")
                .row("201", "ای سی یو موتور", "اتصال", "11", "1", "0", "engine_ecu", "1", "1", "2", "0", "1", "100", "1", "Engine ECU", "Connect")
                .row("101", "مشخصات", "شناسایی", "100", "2", "0", "ident", "21", "1", "1", "0", "1", "0", "1", "Identification", "Identification values")
                .row("102", "پارامترها", "داده زنده", "100", "3", "0", "live", "5", "1", "2", "0", "1", "0", "1", "Live data", "Live values")
                .row("103", "خطاها", "کدهای خطا", "100", "4", "0", "trouble", "3", "1", "3", "0", "1", "0", "1", "Trouble codes", "Stored codes")
                .row("104", "تست فن", "فن با درصد وارد شده", "100", "5", "0", "operation", "8", "1", "4", "0", "1", "0", "1", "Cooling fan test", "Runs the fan at the duty you enter")
                .row("140", "دمای آب", "", "104", "3", "21", "", "4", "1", "1", "1", "1", "0", "1", "Coolant temperature", "")
                .row("108", "تنظیمات", "پیکربندی", "100", "10", "0", "settings", "6", "1", "8", "0", "1", "0", "1", "Settings", "ECU configuration")
                .row("150", "دور آرام", "", "108", "10", "60", "", "4", "1", "1", "1", "1", "0", "1", "Idle speed target", "")
                .row("109", "ریست تطبیق", "بازنشانی مقادیر تطبیقی", "100", "11", "0", "flash", "12", "1", "9", "0", "1", "0", "1", "Reset adaptations", "Engine off, ignition on")
                .row("105", "سابقه خطا", "خطاهای ثبت شده", "100", "0", "0", "history", "7", "1", "5", "0", "1", "0", "1", "Trouble history", "Logged codes")
                .row("107", "سفر", "مسیر و سرعت", "100", "0", "0", "trip", "13", "1", "7", "0", "1", "0", "1", "Trip log", "Position and speed")
                .row("106", "فیلتر", "دور بالا", "100", "6", "0", "filter", "15", "1", "6", "0", "1", "0", "1", "High speed filter", "Engine speed over 3000")
                .row("112", "جستجوی نقشه", "مجموعه نقشه ها", "100", "1", "0", "map_search", "22", "1", "10", "0", "1", "0", "1", "Map search", "Map sets of this ECU")
                .row("113", "خواندن دامپ", "از ای سی یو", "100", "1", "0", "read_dump", "19", "1", "11", "0", "1", "0", "1", "Read dump", "From the ECU")
                .row("114", "نوشتن دامپ", "در ای سی یو", "100", "1", "0", "write_dump", "20", "1", "12", "0", "1", "0", "1", "Write dump", "To the ECU")
                .row("110", "کد شناسایی", "", "101", "2", "10", "", "4", "1", "1", "1", "1", "0", "1", "VIN", "")
                .row("111", "کالیبراسیون", "", "101", "9", "11", "", "4", "1", "2", "1", "1", "0", "1", "Calibration", "")
                .row("120", "دور موتور", "", "102", "3", "20", "", "4", "1", "1", "1", "1", "0", "1", "Engine speed", "")
                .row("121", "دمای آب", "", "102", "3", "21", "", "4", "1", "2", "1", "1", "0", "1", "Coolant temperature", "")
                .row("122", "سرعت", "", "102", "3", "22", "", "4", "1", "3", "1", "1", "0", "1", "Vehicle speed", "")
                .row("123", "دریچه گاز", "", "102", "3", "23", "", "4", "1", "4", "1", "1", "0", "1", "Throttle position", "")
                .row("124", "چراغ خطا", "", "102", "3", "24", "", "4", "1", "5", "1", "1", "0", "1", "Warning lamp", "")
                .row("130", "دور بالا", "", "106", "6", "50", "", "4", "1", "1", "1", "1", "0", "1", "Engine speed over 3000", ""));
        add(new Table(CipherClient.t_d_c(), "id,did,eid,group_id,ctype,smain,ctrynum,cmdtext,cheader,cformula,cdesc,cresp,cmin,cmax,cunit,cseq,ctimewait,decimalp,itype,format",
                "cmdtext,cheader,cformula,cdesc,cresp,format", "")
                .row("1", "5", "1", "1", "1", "0", "2", "0100", "", "", "Init", "4100", "0", "0", "0", "1", "100", "0", "0", "")
                .row("2", "5", "1", "1", "23", "0", "1", "3E00", "", "", "Tester present", "7E", "0", "0", "0", "2", "300", "0", "0", "")
                .row("10", "5", "1", "2", "9", "0", "1", "0902", "4902", "B[2]C[17]", "VIN", "4902", "0", "0", "0", "1", "50", "0", "1", "")
                .row("11", "5", "1", "9", "12", "0", "1", "0904", "4904", "B[2]C[4]", "Calibration ID", "4904", "0", "0", "0", "2", "50", "0", "0", "")
                .row("20", "5", "1", "3", "2", "0", "1", "010C", "410C", "B[1]C[2]/4", "Engine speed", "410C", "0", "8000", "1", "1", "50", "0", "0", "")
                .row("21", "5", "1", "3", "2", "0", "1", "0105", "4105", "B[1]-40", "Coolant temperature", "4105", "-40", "120", "2", "2", "50", "0", "0", "")
                .row("22", "5", "1", "3", "2", "0", "1", "010D", "410D", "B[1]", "Vehicle speed", "410D", "0", "220", "3", "3", "50", "0", "0", "")
                .row("23", "5", "1", "3", "2", "0", "1", "0111", "4111", "B[1]*100/255", "Throttle position", "4111", "0", "100", "5", "4", "50", "0", "0", "")
                .row("24", "5", "1", "3", "2", "0", "1", "0101", "4101", "B[1]O[0]C[1]", "Warning lamp", "4101", "0", "1", "4", "5", "50", "0", "0", "")
                .row("30", "5", "1", "4", "4", "0", "1", "03", "43", "B[1]C[16]", "Stored codes", "43", "0", "0", "0", "1", "100", "0", "0", "MTLINE")
                .row("31", "5", "1", "4", "5", "0", "1", "04", "", "", "Clear codes", "44", "0", "0", "0", "2", "100", "0", "0", "")
                .row("40", "5", "1", "5", "3", "0", "1", "2F01010300", "", "B[5]C[1]", "Cooling fan on at the entered duty", "6F", "0", "100", "5", "1", "100", "0", "0", "")
                .row("42", "5", "1", "5", "21", "0", "3", "3E00", "", "", "Fan running", "7E", "0", "0", "0", "2", "100", "0", "0", "")
                .row("43", "5", "1", "5", "29", "0", "1", "00", "", "", "Check that the fan runs", "", "0", "0", "0", "3", "0", "0", "0", "")
                .row("44", "5", "1", "5", "42", "0", "1", "0105", "4105", "IF{B[1]-40<100}SEQ[4]LOOP[2]LOOPEXIT[6]", "Coolant check", "4105", "0", "0", "0", "4", "100", "0", "0", "")
                .row("45", "5", "1", "5", "29", "0", "1", "00", "", "", "Engine too hot: stop the engine", "", "0", "0", "0", "5", "0", "0", "0", "")
                .row("41", "5", "1", "5", "10", "0", "1", "2F010100", "", "", "Cooling fan off", "6F", "0", "0", "0", "6", "100", "0", "0", "")
                .row("60", "5", "1", "10", "2", "0", "1", "2101", "6101", "B[1]*10", "Idle speed target", "6101", "600", "1200", "1", "1", "50", "0", "0", "")
                .row("61", "5", "1", "10", "15", "0", "1", "3B0100", "", "B[3]C[1]/10", "Write idle speed target", "7B", "600", "1200", "1", "2", "50", "0", "0", "")
                .row("70", "5", "1", "11", "1", "0", "1", "0100", "", "", "Init", "4100", "0", "0", "0", "1", "100", "0", "0", "")
                .row("71", "5", "1", "11", "17", "0", "4", "3E00", "", "", "Tester present", "7E", "0", "0", "0", "2", "100", "0", "0", "")
                .row("72", "5", "1", "11", "3", "0", "1", "3101FF00", "", "", "Reset adaptations", "71", "0", "0", "0", "3", "100", "0", "0", "")
                .row("80", "5", "1", "7", "12", "0", "1", "23", "", "ST[000000]EN[0000FF]", "Calibration area", "63", "0", "0", "0", "1", "50", "0", "0", "")
                .row("90", "5", "1", "8", "3", "0", "1", "3D POS LEN XX CHK", "", "ST[000000]EN[0000FF]C[64]", "Calibration area", "7D", "0", "0", "0", "1", "50", "0", "0", "")
                .row("50", "5", "1", "6", "2", "0", "1", "010C", "410C", "B[1]C[2]/4>3000", "Engine speed over 3000", "410C", "0", "1", "0", "1", "50", "0", "0", ""));
        add(new Table(CipherClient.t_d_t_c(), "trc_id,trc_lan,trc_code,trc_type,trc_tdesc,trc_mean,trc_symptoms,trc_causes,trc_solutions", "",
                "trc_tdesc,trc_mean,trc_symptoms,trc_causes,trc_solutions")
                .row("1", "EN", "P0133", "1", "O2 sensor circuit slow response (bank 1 sensor 1)", "The upstream oxygen sensor switches slowly", "Higher fuel use", "Aged sensor, exhaust leak", "Check the exhaust, replace the sensor")
                .row("2", "EN", "P0300", "1", "Random or multiple cylinder misfire detected", "Misfires on more than one cylinder", "Rough idle, lamp flashing", "Spark plugs, coils, fuel pressure", "Check ignition and fuel supply")
                .row("3", "EN", "P0420", "1", "Catalyst system efficiency below threshold (bank 1)", "The catalyst stores too little oxygen", "None beyond the lamp", "Worn catalyst, sensor fault", "Test the sensors, replace the catalyst")
                .row("4", "FA", "P0133", "1", "پاسخ کند سنسور اکسیژن", "سنسور اکسیژن کند است", "مصرف سوخت بالا", "سنسور فرسوده", "تعویض سنسور"));
        add(new Table(CipherClient.t_d_u(), "id,name,Symbol,isporp", "", "")
                .row("1", "دور بر دقیقه", "rpm", "0").row("2", "درجه سانتیگراد", "°C", "0").row("3", "کیلومتر بر ساعت", "km/h", "0")
                .row("4", "وضعیت", "", "1").row("5", "درصد", "%", "0"));
        add(new Table(CipherClient.t_d_p(), "id,unitid,value,pname,ename", "", "")
                .row("1", "4", "0", "خاموش", "Off").row("2", "4", "1", "روشن", "On"));
        add(new Table(CipherClient.Ttype(), "id,name", "", "").row("1", "Powertrain").row("2", "Body"));
        add(new Table(CipherClient.TteTB(), "id,eid,typeid,seq", "", "").row("1", "1", "1", "1"));
        add(new Table(CipherClient.adTB(), "id,name,d,c,type,typew,dw,p,wt,wc,t74,t65,s,baudtype,attribute", "", "")
                .row("1", "Engine ECU", "10", "0", "1", "", "", "0", "0", "", "0", "0", "0", "1", ""));
        add(new Table(CipherClient.t_d_c_type(), "id,pname,ename,pdesc,edesc,autos", "pname,ename,pdesc,edesc", "")
                .row("1", "شماره شاسی", "VIN", "شماره شناسایی خودرو", "Vehicle identification number", "1"));
        add(new Table(CipherClient.t_d_se(), "id,eid,mtsid,cid,cat,respval,unitInfo", "respval,unitInfo", "")
                .row("1", "1", "3", "10", "1", "WVW", "Gearbox calibration (other make)")
                .row("2", "1", "1", "11", "1", "44454D4F", "Engine ECU (demo calibration)")
                .row("3", "2", "0", "11", "1", "58585858", "Engine ECU (second calibration)"));
        add(new Table(CipherClient.t_m_h(), "id,eid,name,pattern,cstype,groupid_r,groupid_d", "name,pattern", "")
                .row("1", "1", "Demo engine maps", "CSW[0,FF,FE]", "1", "7", "8")
                .row("2", "1", "Demo gearbox maps", "CSW[0,FF,FE]", "1", "7", "8"));
        add(new Table(CipherClient.t_m_s(), "id,mhid,m_name,m_desc,m_file,m_pattern", "m_name,m_desc,m_file,m_pattern", "")
                .row("1", "1", "Demo calibration", "Stock calibration", "demo_stock.bin", "")
                .row("2", "1", "Economy calibration", "Lower consumption", "demo_eco.bin", "")
                .row("3", "2", "Gearbox calibration", "Shift points", "demo_gear.bin", ""));
        add(new Table(CipherClient.t_m_d(), "id,mhid,mtype,pattern,name_fa,name_en", "pattern,name_fa,name_en", "")
                .row("1", "1", "1", "SZ[4*4]XS[1000]XE[4000]YS[0]YE[75]BT[8]PS[10]XCID[20]YCID[23]", "نقشه سوخت", "Fuel map")
                .row("2", "1", "2", "SZ[4*4]XS[1000]XE[4000]YS[0]YE[75]BT[8]PS[30]XCID[20]YCID[23]", "نقشه جرقه", "Ignition map"));
        add(new Table("dig_role_group", "id,role_id,value", "", "").row("1", "1", "1"));
        add(new Table(CipherClient.t_d_m_d(), "id,eid,cid,cmd,rsp", "rsp", "")
                .row("1", "1", "20", "010C", "41 0C 0B B8").row("2", "1", "21", "0105", "41 05 7B"));
    }

    private void add(Table t) {
        tables.put(t.name, t);
    }

    private void handle(HttpExchange ex) throws IOException {
        // The service's base path comes off; some callers join the base and a path with a slash each.
        String path = ex.getRequestURI().getPath().replaceFirst("^" + URI.create(CipherClient.DomainSarviceURL()).getPath(), "").replaceAll("^/+|/+$", "");
        JSONObject in;
        try (InputStream body = ex.getRequestBody()) {
            String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            in = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            in = new JSONObject();
        }
        String reply;
        try {
            reply = answer(path, in);
        } catch (JSONException e) {
            reply = fail("400", e.getMessage()).toString();
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    String answer(String path, JSONObject in) throws JSONException {
        String vdate = in.optString("vdate", "");
        if (path.equals(CipherClient.sysdateURL()))
            return new JSONArray().put(new JSONObject().put("sysdate", now())).toString();
        if (path.equals(CipherClient.menuURL())) return paged(tables.get(CipherClient.t_d_m()), vdate, in.optInt("page", 1)).toString();
        if (path.equals(CipherClient.cmdURL())) return paged(tables.get(CipherClient.t_d_c()), vdate, in.optInt("page", 1)).toString();
        if (path.equals(CipherClient.troubleURL())) return whole(tables.get(CipherClient.t_d_t_c()), vdate).toString();
        if (path.equals(CipherClient.OthersURL())) return whole(tables.get(local(in.optString("tname"))), vdate).toString();
        if (path.equals(CipherClient.makdataURL())) return makdata().toString();
        if (path.equals(CipherClient.ImageURL().replaceAll("/+$", ""))) return image(in.optString("file")).toString();
        if (path.equals(CipherClient.SendCmdlogURL()) || path.equals(CipherClient.SendErrorlogURL()) || path.equals(CipherClient.SendtrubleURL())
                || path.equals(CipherClient.SendTripURL()) || path.equals(CipherClient.SendLocationURL())) {
            for (String key : new String[]{"cmd_list", "error_list", "dig_list", "location_list"})
                if (in.has(key)) in.put(key, new JSONArray(in.getString(key)));
            List<JSONObject> stored = received.computeIfAbsent(path, k -> new ArrayList<>());
            stored.add(in);
            return ok().put("tripId", "" + stored.size()).put("locationId", "" + stored.size()).toString();
        }
        if (path.equals(CipherClient.trouble_infoURL())) return troubleInfo(in.optString("tc"), in.optString("lan")).toString();
        if (path.equals(CipherClient.versionURL()))
            return new JSONArray().put(new JSONObject().put("ver_dbverlastnum", "1").put("ver_dbverlastdate", SEEDED)).toString();
        if (path.equals("s_forum_chat.php")) return forum(in).toString();
        if (path.equals("s_dump_files_bach.php")) return dumpFile(in.optString("file")).toString();
        if (path.equals("s_firmware.php")) return firmware(in.optInt("f_ver")).toString();
        if (path.equals("get_bcm_serial.php")) return ok().put("rowcount", "0").put("Result", new JSONObject().put("head", new JSONArray())).toString();
        if (path.equals(CipherClient.gacURL())) return fail("101", "This stand-in grants no licence").toString();
        return fail("404", "unknown " + path).toString();
    }

    /** The dictionary rows of one code in the caller's language (English, else Persian), their texts encoded twice as the sync sends them. */
    private JSONArray troubleInfo(String code, String lan) throws JSONException {
        JSONArray list = new JSONArray();
        Table t = tables.get(CipherClient.t_d_t_c());
        for (String[] r : t.rows) {
            if (!r[2].equalsIgnoreCase(code) || r[1].equals("EN") != lan.toUpperCase().contains("EN")) continue;
            JSONObject jo = new JSONObject();
            for (int c = 0; c < t.cols.size(); c++)
                jo.put(t.cols.get(c), t.twice.contains(t.cols.get(c)) ? encode(encode(r[c])) : r[c]);
            list.put(jo);
        }
        return list;
    }

    /** The forum posts, by code (trid) or by unit (cid); user names by order id. */
    public final List<JSONObject> posts = new ArrayList<>();
    public final Map<Integer, String> names = new LinkedHashMap<>();

    private JSONObject forum(JSONObject in) throws JSONException {
        String action = in.optString(CipherClient.action());
        int oid = in.optInt("oid");
        if (action.equals("username")) names.put(oid, in.optString("username"));
        if (action.equals("insert"))
            posts.add(new JSONObject().put("id", posts.size() + 1).put("oid", oid).put("cid", in.optInt("cid")).put("trid", in.optInt("trid"))
                    .put("liking", 0).put("approve", 0).put("chatxt", in.optString("chattxt")).put("cdate", now().substring(0, 10)).put("time", now().substring(11)));
        JSONArray chat = new JSONArray();
        for (JSONObject p : new ArrayList<>(posts)) {
            if (p.getInt("id") == in.optInt("id") && p.getInt("oid") == oid && action.equals("edit")) p.put("chatxt", in.optString("chattxt"));
            if (p.getInt("id") == in.optInt("id") && p.getInt("oid") == oid && action.equals("delete")) posts.remove(p);
            else if (p.getInt("trid") == in.optInt("trid") && p.getInt("cid") == in.optInt("cid"))
                chat.put(new JSONObject(p.toString()).put("username", names.getOrDefault(p.getInt("oid"), "")));
        }
        return ok().put("username", names.containsKey(oid) ? names.get(oid) : "null").put("Result", new JSONObject().put("chat", chat));
    }

    /** The adapter's firmware, version 2 (1.0.2): three 1024-byte blocks that start with their version, as Intel HEX in a zip. */
    public static final byte[] FIRMWARE = new byte[3 * 1024];
    static {
        for (int i = 0; i < FIRMWARE.length; i++) FIRMWARE[i] = (byte) (i * 7 + 3);
        System.arraycopy("FW:1.0.2".getBytes(StandardCharsets.US_ASCII), 0, FIRMWARE, 0, 8);
    }

    private JSONObject firmware(int have) throws JSONException {
        if (have >= 2) return ok().put("ver", "0").put("filename", "");
        StringBuilder hex = new StringBuilder();
        for (int a = 0; a < FIRMWARE.length; a += 16) {
            int sum = 16 + (a >> 8) + (a & 0xFF);
            hex.append(String.format(":10%04X00", a));
            for (int i = a; i < a + 16; i++) {
                hex.append(String.format("%02X", FIRMWARE[i] & 0xFF));
                sum += FIRMWARE[i] & 0xFF;
            }
            hex.append(String.format("%02X%n", -sum & 0xFF));
        }
        hex.append(":00000001FF\n");
        return ok().put("ver", "2").put("filename", "AD_BCM12_2.hex").put("file", zip("AD_BCM12_2.hex", hex.toString().getBytes(StandardCharsets.US_ASCII)));
    }

    /** A map set's original: the calibration area (256 bytes) as the maker shipped it, zipped. */
    public static byte[] original(String file) {
        byte[] b = new byte[256];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 3 + file.length());
        return b;
    }

    private JSONObject dumpFile(String file) throws JSONException {
        return ok().put("access", "true").put("file", zip(file, original(file)));
    }

    /** One file in a zip, as Base64: the app's packages arrive this way. */
    private static String zip(String name, byte[] content) {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
            z.putNextEntry(new java.util.zip.ZipEntry(name));
            z.write(content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(zip.toByteArray());
    }

    /** The local table that a tname names (the unit and property tables go by a name of their own). */
    private String local(String tname) {
        if (tname.equals(CipherClient.PropTB())) return CipherClient.t_d_p();
        if (tname.equals(CipherClient.UnitTB())) return CipherClient.t_d_u();
        return tname;
    }

    private JSONObject paged(Table t, String vdate, int page) throws JSONException {
        List<String[]> rows = changed(t, vdate);
        int pages = (rows.size() + PAGE - 1) / PAGE;
        List<String[]> part = rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
        return ok().put("pagecount", "" + pages).put("rowcount", "" + rows.size()).put("bachcount", "" + part.size()).put("Data", script(t, part));
    }

    private JSONObject whole(Table t, String vdate) throws JSONException {
        return ok().put("Data", t == null ? "" : script(t, changed(t, vdate)));
    }

    private List<String[]> changed(Table t, String vdate) {
        return SEEDED.compareTo(vdate == null ? "" : vdate) > 0 ? t.rows : new ArrayList<>();
    }

    /** One REPLACE INTO statement for the rows, or "" for none. */
    private String script(Table t, List<String[]> rows) {
        if (rows.isEmpty()) return "";
        StringBuilder sb = new StringBuilder("REPLACE INTO ").append(t.name).append(" (").append(String.join(",", t.cols)).append(") VALUES ");
        for (int r = 0; r < rows.size(); r++) {
            sb.append(r == 0 ? "(" : ",(");
            for (int c = 0; c < t.cols.size(); c++) {
                String v = rows.get(r)[c];
                if (t.encoded.contains(t.cols.get(c))) v = encode(v);
                if (t.twice.contains(t.cols.get(c))) v = encode(encode(v));
                sb.append(c == 0 ? "" : ",").append('\'').append(v.replace("'", "''")).append('\'');
            }
            sb.append(')');
        }
        return sb.append(';').toString();
    }

    private JSONObject makdata() throws JSONException {
        JSONArray list = new JSONArray();
        Table t = tables.get(CipherClient.t_d_m_d());
        for (String[] r : t.rows)
            list.put(new JSONObject().put("id", r[0]).put("eid", r[1]).put("cid", r[2]).put("cmd", r[3]).put("rsp", encode(r[4])));
        return ok().put("Result", new JSONObject().put("makdata", list));
    }

    /** A placeholder picture: a solid square whose colour comes from the name. */
    private JSONObject image(String file) throws JSONException {
        try {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((file.hashCode() & 0xFF) / 255f, 0.6f, 0.8f));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return new JSONObject().put("img", Base64.getEncoder().encodeToString(png.toByteArray()));
        } catch (IOException e) {
            return new JSONObject().put("img", ":null");
        }
    }

    /** The app's column encoding: AES-GCM under the key that follows CipherClient.sign() in its key string. */
    static String encode(String plain) {
        if (plain.isEmpty()) return "";
        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(CipherClient.hexKey2().substring(0, 32)), "AES"),
                    new GCMParameterSpec(128, hex(CipherClient.hexVI().substring(0, 16))));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Success", "true").put("Code", "200");
    }

    private static JSONObject fail(String code, String message) {
        try {
            return new JSONObject().put("Success", "false").put("Code", code).put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
