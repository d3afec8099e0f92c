/*
 * Holds process-wide static state for the app (program config, Bluetooth and Wi-Fi connection
 * handles, the SQLCipher database, the current activity, context, preferences and command log) and
 * a large set of static helpers that the rest of the app calls without an instance. Most helpers
 * convert between hex strings, byte arrays, bit strings and numbers, or pull values out of tagged
 * text such as NAME[value]. Others wrap AES-GCM encryption with keys from CipherClient, build a
 * device identifier, and check for root or developer settings. context and inflater are filled by
 * onCreate or initG, and currentactivity must be set by callers before any helper that shows
 * dialogs, reads the display, rotates, plays sounds or resolves the device id. Many converters
 * catch their own failures, send them to ExceptionHandel, which writes to LocalDataBase, and
 * return 0 or an empty string instead.
 */
package ir.teldaren.obd.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import ir.teldaren.obd.Activity_Html_Message;
import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.ConnectionEnum;
import ir.teldaren.obd.exceptions.RespError_wifi_Gallery;
import ir.teldaren.obd.himq.cl_remote;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.listView.SNote_TroubleCodes;
import ir.teldaren.obd.listView.SNote_eSearch;
import ir.teldaren.obd.listView.StructNote_CmdLog;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.listView.StructNote_UnitProp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.CharBuffer;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.idik.lib.cipher.so.CipherClient;
import net.sqlcipher.database.SQLiteDatabase;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"StringConcatenationInLoop", "JavaDoc", "unused"})
public class G extends Application {
    // Program settings read by many helpers here: deviceType, connectionType, isLocateRTL,
    // fontLan, Locate and LogeStorePhone.
    public static ProgramConfig pc = new ProgramConfig();
    public static String Phone = "";
    public static String RegCode = "";
    // Supplies eid to AddCmdLog.
    public static UInfo un = new UInfo();
    // In-memory command log that AddCmdLog fills when pc.LogeStorePhone is false; otherwise
    // entries go to the database instead.
    public static ArrayList<StructNote_CmdLog> ObdCmdLog = new ArrayList<>();
    public static Network mMobileNetwork, mWifiNetwork;
    public static ConnectivityManager.NetworkCallback mMobileNetworkCallback, mWifiNetworkCallback;
    public static BluetoothAdapter btAdapter;
    public static BluetoothSocket socket;
    public static BluetoothDevice btDevice;
    public static Socket socketWifi;
    public static SQLiteDatabase database = null;
    // USer_ID is prefixed to the IV string in local_en, so it changes which characters form the
    // IV.
    public static int USer_ID = 0, ServerdbVersin = 0;
    public static String infoDeviceName, infoMAC;
    // Foreground activity used by UI helpers; they dereference it directly, so it must be set
    // before toasts on the UI thread, dialogs, display queries, orientation changes, sounds or
    // getGuid run.
    public static Activity currentactivity;
    // Application context set by onCreate or initG; used for resources, system services and
    // toasts.
    public static Context context;
    // Ends up holding the default shared preferences after initG.
    public static SharedPreferences prefs;
    public static StructNote_LiveParam Selected_liveNode;
    public static SNote_TroubleCodes SelectTroubleCodeNode;
    public static LayoutInflater inflater;
    private static final String arabic = "۰۱۲۳۴۵۶۷۸۹";

    public static String GlobalBuffer = "";
    // Used with matches(), so the whole space-free text must be hex digits; an empty string fails
    // the + quantifier.
    private static final Pattern HEXADECIMAL_PATTERN = Pattern.compile("\\p{XDigit}+");
    public static Date lastExecuteCmdTime;
    public static String DtcSupportMode1 = null;
    public static boolean Auto_Clear_Fault_On = false;
    public static int lastIntGroupIdForScheduling;
    public static int OrderId;


    public static String UserAllowUpdateDate, ServerdbVersinDate;
    public static cl_remote CLRemoute;




    // Maps pc.deviceType to a comma-separated list of type ids; any value not listed falls to
    // "1,5".
    public static String GetDeviceTypeID(){
        switch (pc.deviceType){
            case TELDAREN:return "2,5,4";
            case OTHERS: return "2,5";
            case TELDAREN_WIFI: return "3,5,4,7";
            case TELDAREN_BCM22: return "5,6,7";
            default:return "1,5";
        }
    }

    // Copies zip entries into the file at location through a 1024-byte buffer. On success, closing
    // zis also closes the passed stream, so callers must not reuse it. Any IOException is logged
    // through ExceptionHandel and reported as false; otherwise the result is true.
    public static boolean unpackZip( InputStream zipname, String location)
    {
         InputStream is;
         ZipInputStream zis;
        try
        {

            is = zipname;
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null)
            {
                 ByteArrayOutputStream baos=new ByteArrayOutputStream();

                ze.getName();

                FileOutputStream fout = new FileOutputStream(location);
                while ((count = zis.read(buffer)) != -1)
                {
                    baos.write(buffer, 0, count);
                    fout.write(baos.toByteArray());
                    // Clearing the buffer after each write means the next write emits only the
                    // chunk just read, not earlier bytes again.
                    baos.reset();                   //Reset after write2file
                }

                fout.close();
                zis.closeEntry();
            }


            zis.close();
        }
        catch(IOException e)
        {
            ExceptionHandel(e);
            return false;
        }

        return true;
    }

    // ToByteArray returns null for non-hex text, so .length throws and the catch turns that into
    // 0; "0A 1B" gives 2 and "XY" gives 0.
    public static int getByteLen(String data){
        try {
            return ToByteArray(data).length;
        }catch (Exception ignore){
            return 0;
        }
    }

    public static String toUp(String data) {
        return data.toUpperCase();
    }

    // addStr adds a comma only once res is non-empty, so {1, 2, 3} gives "1,2,3" and an empty
    // array gives "".
    public static String getStringIntArray(int[] ints) {
        String res = "";
        for (int i = 0; i < ints.length; i++) {
            res += addStr(res, ",") + ints[i];
        }
        return res;
    }

    public static int getResColor(int res) {
        return getResource().getColor(res);
    }

    // Fills the spinner with the unit-property rows for prpid and selects the row whose pvalue
    // equals pvalue, or the first row when none does (see getPrpItem).
    public static Spinner setSpn(Spinner spn,int prpid,String pvalue){
        ArrayList<StructNote_UnitProp> data=LocalDataBase.GetSpinnerUnitPropList(prpid);
        ArrayAdapter<StructNote_UnitProp> spinnerAdapter = new ArrayAdapter<StructNote_UnitProp>(context, android.R.layout.simple_spinner_dropdown_item,data);
        spn.setAdapter(spinnerAdapter);
        int spinnerPostion = spinnerAdapter.getPosition(getPrpItem(data,pvalue));
        spn.setSelection(spinnerPostion);
        return spn;
    }

    // Linear search that defaults to the first row; data must be non-empty or get(0) throws
    // IndexOutOfBoundsException.
    private static StructNote_UnitProp getPrpItem(ArrayList<StructNote_UnitProp> data, String pvalue) {
        StructNote_UnitProp unitProp=data.get(0);
        for (StructNote_UnitProp item:data) {
            if(item.pvalue.equals(pvalue)){
                unitProp= item;
                break;
            }
        }
        return unitProp;
    }

    // Swaps the two bytes of a 16-bit word, widening a single byte to two with a leading 00 first.
    // Example: {0x12, 0x34} becomes 0x3412, returned as {0x34, 0x12}; {0x12} becomes {0x00, 0x12}
    // and then {0x12, 0x00}. Bytes beyond the second are ignored.
    public static byte[] set2ByteWord(byte[] byteArray) {
        if (byteArray.length==1)
            byteArray =ToByteArray(setHexByteLen(to_Hex(byteArray),2));

        return ToByteArray(setHexByteLen(to_Hex((byteArray[1]& 0xFF) << 8 | byteArray[0]& 0xFF),2));
    }

    // Builds the hex string with byte order reversed and subtracts rev from the last input byte,
    // which becomes the first output byte. Example: "12 34" with rev 1 yields "33" + "12" =
    // "3312". Each byte is read as unsigned through to_int(byte).
    public static String setWord(String data, int rev) {
        int len = G.getByteLen(data);
        byte[] drb = G.ToByteArray(data);
        String ret_val = "";
        int j = 0;
        for (Byte y : drb) {
            j++;
            ret_val = (j == len ? to_Hex(to_int(y)-rev) : byteToHex(y)) + ret_val;
        }

        return ret_val;
    }

    // Delegates the check to RespError_wifi_Gallery.
    public static boolean IsErrorRespWIFI_ASAN(String response) {
        RespError_wifi_Gallery respWifiAsan = new RespError_wifi_Gallery();
        return respWifiAsan.IsWifiRspError(response);
    }

    // True when the response, with spaces removed, begins with the device-response prefix from
    // CipherClient, also compared without spaces.
    public static boolean IsDeviceRespWIFI_ASAN(String response) {
        return RSP(response).startsWith(RSP(CipherClient.ASANWFI_RSP_DEVICE()));
    }



    /**
     * <p>Locates the first occurrence of the specified string, ignoring spaces.</p>
     *
     * @param strFind String to be found in the string.
     * @return zero based position of first occurrence, or -1 if not found
     */
    public static int indexOf(String data, String strFind) {
        // The index counts characters in the space-stripped data, not in the original: indexOf("A
        // B C", "C") gives 2, not 4.
        return replSpc(data).indexOf(replSpc(strFind));
    }

    // Both strings are uppercased, so the match ignores case.
    public static boolean contains(String data ,String lowerCase) {
        return data.toUpperCase().contains(lowerCase.toUpperCase());
    }

    // Trims each element and joins with commas: {" a", "b "} gives "a,b"; an empty array gives "".
    // Null elements throw.
    public static String toCSV(String[] array) {
        final StringBuilder result = new StringBuilder();
        if (array.length > 0) {

            for (String anArray : array) {
                result.append(anArray.trim());
                result.append(",");
            }

            return result.deleteCharAt(result.length() - 1).toString();
        } else
            return "";
    }

    // Each element must be an SNote_eSearch, or the cast throws ClassCastException.
    public static void SaveArrayListToCsv(ArrayList list){


        String valueToSaveInCsv = "";

        for (int i = 0; i < list.size(); i++) {
            SNote_eSearch item = (SNote_eSearch) list.get(i);
            // The three fields are joined with ';' and split again, so a field containing ';'
            // turns into extra CSV columns, and split drops trailing empty fields.
            String result = item.repval + ";"; // get compenets of csv by parsing.
            result+=item.unitinfo + ";";
            result+=item.mtsid + ";";

            String[] splittedResult = result.split(";");
            String finalCsv = toCSV(splittedResult);// convert splittedResult to CSV
            valueToSaveInCsv += finalCsv + "\n";

        }

        try {
            // Writes FileName.csv in the public Downloads folder, replacing any earlier file of
            // that name; on IOException only the stack trace is printed and no toast appears.
            File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File outFile = new File(root, "FileName.csv");
            FileWriter writer = new FileWriter(outFile);
            writer.write(valueToSaveInCsv); //write the values to a file
            writer.flush();
            writer.close();
            Toast.makeText(currentactivity,"File Exported Successfully", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Null becomes 0.
    public static Integer nvl(Integer n) {
        return (n == null ? 0 : n);

    }

    // First byte of a hex string; non-hex input makes ToByteArray return null and this throws
    // NullPointerException.
    public static byte to_byte(String hex) {
        return (ToByteArray(hex)[0]);
    }

    // A null data returns newRxData itself rather than a copy; otherwise a new array holds data
    // followed by newRxData.
    public static byte[] addByteArrayToByteArray(byte[] data, byte[] newRxData) {
        if (data == null)
            return newRxData;
        byte[] bytes2 = new byte[data.length + newRxData.length];
        System.arraycopy(data, 0, bytes2, 0, data.length);
        System.arraycopy(newRxData, 0, bytes2, data.length, newRxData.length);
        return bytes2;
    }

    public static String getEnter() {
        return System.getProperty("line.separator");
    }

    // Maps Extended Arabic-Indic digits (U+06F0 to U+06F9) and Arabic-Indic digits (U+0660 to
    // U+0669) to ASCII 0 to 9 by subtracting the block offset, so U+06F5 becomes '5'. Other
    // characters pass unchanged; persianToDecimal does the same.
    public static String repelPersianNum(String data) {
        char[] chars = new char[data.length()];
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            if (ch >= 0x06F0 && ch <= 0x06F9) {
                ch -= 0x06F0 - 0x0030;
            } else if (ch >= 0x0660 && ch <= 0x0669) {
                ch -= 0x0660 - 0x0030;
            }
            chars[i] = ch;
        }

        return new String(chars);


    }

    // True when the current activity's configuration is landscape.
    public static boolean isOrLan() {
        return G.currentactivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // Splits on single spaces and parses each token as a decimal integer, keeping the low 8 bits:
    // "10 255" gives {0x0A, (byte) 0xFF}. Unparsable tokens become 0 through to_int, and double
    // spaces create empty tokens that also become 0.
    public static byte[] ToByteArrayNumberStr(String data) {
        String[] hbs = data.split(" ");
        byte[] bbs=new byte[hbs.length];
        for (int i = 0; i <hbs.length ; i++) {
            bbs[i]=(byte)to_int(hbs[i]);
        }
        return bbs;
    }

    // Arrays.copyOf truncates, or pads with zero bytes when newLength is larger.
    public static byte[] copyByteArray(byte[] original,int newLength){
        return Arrays.copyOf(original,newLength);
    }



    public static String intArrayToStr(List<Integer> data) {
        String value = "";
        for (Integer id : data)
            value += (value.isEmpty() ? "" : ",") + id;
        return value;
    }

    // Reads SelectNote_ManMenu, which must be set first; returns desc when pc.isLocateRTL,
    // otherwise desc_en.
    public static String SelectNote_ManMenuDesc() {
        if (pc.isLocateRTL)
            return SelectNote_ManMenu.desc;
        else
            return SelectNote_ManMenu.desc_en;
    }

    // Left-pads a hex string with "00" per missing byte up to len bytes, then fixes odd length
    // with one leading 0. Example: "5" with len 2 counts as one byte, becomes "005", then "0005";
    // "ABC" already counts as two bytes and only gets the leading 0, giving "0ABC". Longer input
    // is not cut, and non-hex input throws because ToByteArray returns null.
    public static String setHexByteLen(String data,int len){
        data= addChar("00",len-ToByteArray(data).length)+data;
        if (data.length()%2>0)
            data="0"+data;
        return data;
    }

    // Counts non-overlapping occurrences by how much the string shrinks when they are removed:
    // "AAXAA" with "AA" gives (5 - 1) / 2 = 2. An empty Substr divides by zero and throws
    // ArithmeticException.
    public static int countStrInStr(String data, String Substr) {
        return (data.length() - data.replace(Substr, "").length()) / Substr.length();
    }


    // Selected menu node read by SelectNote_ManMenuDesc; it must be set before that call.
    public static SNote_ManMenu SelectNote_ManMenu;


    // These connection checks compare pc.connectionType with the ConnectionEnum constant's
    // toString, ignoring case.
    public static boolean IsCnnTypeBT() {
        return pc.connectionType.equalsIgnoreCase(ConnectionEnum.Bluetooth.toString());
    }

    public static boolean IsCnnTypeWiFi_OBD() {
        return pc.connectionType.equalsIgnoreCase(ConnectionEnum.Wifi_OBD.toString());
    }

    public static boolean IsCnnTypeWiFi_ASAN() {
        return pc.connectionType.equalsIgnoreCase(ConnectionEnum.Wifi_ASAN.toString());
    }

    // True for either Wi-Fi variant.
    public static boolean IsCnnTypeWiFi() {
        return IsCnnTypeWiFi_ASAN() || IsCnnTypeWiFi_OBD();
    }

    public static boolean IsCnnTypeOnline() {
        return pc.connectionType.equalsIgnoreCase(ConnectionEnum.Online.toString());
    }


    // Prefixes a zero to one-character input: "7" gives "07"; longer strings are unchanged.
    public static String Set2Digit(String day) {
        if (day.length() == 1) day = "0" + day;
        return day;
    }

    // Width in pixels of the current activity's default display as reported by Display.getSize;
    // Display_Y gives the height the same way.
    public static int Display_X() {
        Display display = G.currentactivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int Display_Y() {
        Display display = G.currentactivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    // Reads the integer index in brackets after a symbol, ignoring case: formula "b[3]*2" with
    // symbol "B" finds "B[" at 0, index1 = 0 + 1 + 1 = 2, the next ']' at 3, and returns 3.
    // Returns -1 when the symbol is absent, and a missing ']' makes substring throw.
    public static int GetIndexFormFormula(String data, String symbol) {
        data = toUp(data);
        symbol = toUp(symbol);
        debug("GetIndexFormFormula", "formula=" + data + " Symbol=" + symbol);
        int index = data.indexOf(symbol);
        if (index > -1) {
            index = data.indexOf(symbol + "[");
            int index1 = index + symbol.length() + 1;
            int index2 = data.indexOf("]", index1);
            // For a one-character symbol that appears without a following '[', index is -1 and
            // index1 is 1, so this guard returns -1.
            index = index1 > 1 ? to_int(data.substring(index1, index2).trim()) : -1;
            return index;
        } else return -1;
    }

    // Returns the trimmed text between "request$" and the next '%': "SN$ 12 %" with "SN" gives
    // "12", and an absent key gives "". Unlike GetStrFormNotation this match is case-sensitive; a
    // missing '%' makes substring throw.
    public static String GetStringFormMsg(String data, String request) {
        String res = "";
        int index = data.indexOf(request + "$");
        if (index > -1) {
            int index_start = index + request.length() + 1;
            int index_end = data.indexOf("%", index_start);
            res = data.substring(index_start, index_end).trim();
        }
        return res;
    }

    // Bracket content goes through to_int, so text that is not a plain decimal integer becomes 0.
    public static int GetIntFormBracket(String data, String request) {
        String s = GetStrFormNotation(data, request, "[", "]", true);
        return to_int(s);

    }

    public static String GetStrFormBracket(String data, String request) {
        return GetStrFormNotation(data, request, "[", "]", true);
    }
    // Short alias of GetStrFormBracket(data, request).
    public static String GSFB(String data, String request) {
        return GetStrFormBracket(data, request);
    }

    // Short alias of GetIntFormBracket.
    public static int GIFB(String data, String request) {
        return GetIntFormBracket(data, request);
    }

    // Takes len characters right after the first occurrence of request: "ID:1234" with "ID:" and 4
    // gives index 0, 0 + 4 < 7, so "1234". Returns "" when index + len reaches the length of data.
    public static String GetStrFormPosition(String data, String request, int len) {
        String res = "";
        int index = data.indexOf(request);
        if (index + len < data.length()) {
            res = data.substring(index + request.length(), index + request.length() + len);
        }
        return res;
    }


    public static String GetStrFormBracket(String data, String request, boolean toUp) {
        return GetStrFormNotation(data, request, "[", "]", toUp);
    }

    // Same lookup with parentheses as delimiters.
    public static String GetStrFormParenthesis(String data, String request) {
        return GetStrFormNotation(data, request, "(", ")", true);
    }

    public static String GetStrFormAccolade(String data, String request) {
        return GetStrFormNotation(data, request, "{", "}", true);
    }

    // Short alias of GetStrFormAccolade.
    public static String GSFA(String data, String request) {
        return GetStrFormAccolade(data, request);
    }


    // Shared lookup for the bracket helpers: finds request immediately followed by start and
    // returns the trimmed text up to the next end. request is always uppercased but data only when
    // toUp is true, so with toUp false the key in data must already be uppercase. Example: "rpm[
    // 850 ]x" with "rpm" becomes "RPM[ 850 ]X", index 0, text from 4 up to ']' at 9 is " 850 ",
    // trimmed to "850". index_start assumes start is one character long.
    public static String GetStrFormNotation(String data, String request, String start, String end, boolean toUp) {
        String res = "";
        request=request.toUpperCase();
        if (toUp) {
            data = data.toUpperCase();
        }
        int index = data.indexOf(request + start);
        if (index > -1) {
            int index_start = index + request.length() + 1;
            int index_end = data.indexOf(end, index_start);
            res = data.substring(index_start, index_end).trim();
        }
        return res;
    }

    /**
     * Closes the app if the registration code does not match this device or the device is rooted
     */
    public static void checkRgCode() {
        // The registration code must equal the id from getGuid; on mismatch the toast is shown and
        // the task finished, but there is no return, so the root check below still runs.
        if (!RegCode.equals(getGuid(currentactivity))) {
            makeToast(currentactivity.getString(R.string.rc_msg_Please_ReInstall));

            currentactivity.finishAffinity();
        }

        // Root detection is delegated to Tools.isDeviceRooted.
        Tools tools = new Tools(context);
        if (tools.isDeviceRooted()) {
            if (currentactivity!=null) {
                makeToastLong(context.getString(R.string.yor_device_is_root));
                currentactivity.finishAffinity();
                currentactivity.finish();
            }
        }
    }


    // Column names follow layout direction: RTL locales use menu_name and menu_desc, others
    // name_en and desc_en (see GetMenuDescField).
    public static String getMenuNameField() {
        if (pc.isLocateRTL) {
            return "menu_name";
        } else {
            return "name_en";
        }
    }

    public static String GetMenuDescField() {
        if (pc.isLocateRTL) {
            return "menu_desc";
        } else {
            return "desc_en";
        }
    }


    // Applies lang as the locale of ctx's resources; initG calls it with "fa".
    public static void updateLanguage(Context ctx, String lang) {
        Configuration cfg = new Configuration();
        cfg.locale = new Locale(lang);
        ctx.getResources().updateConfiguration(cfg, null);
    }

    // Sets up shared statics from a context and forces the "fa" locale. prefs is assigned twice,
    // so after this call it holds the default shared preferences, not the file named "prefs".
    public static void initG(Context context) {
        G.context = context;
        updateLanguage(context, "fa");
        inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // "XX" in findStr is a wildcard filled from the same position of data, then a matching prefix
    // is removed. Example: data "41 0C 1A F8" and findStr "41 XX": XX sits at 3, data is longer
    // than 5, so findStr becomes "41 0C"; data starts with it, leaving "1A F8". replaceFirst reads
    // findStr as a regular expression, so characters such as '.' or '(' are not taken literally.
    public static String replaceStartWith(String data, String findStr) {
        debug("replaceStartWith", "findStr" + findStr + " value=" + data);
        if (findStr.contains("XX")) {
            int index = findStr.indexOf("XX");
            if (data.length() > (index + 2))
                findStr = findStr.replace("XX", data.substring(index, (index + 2))).trim().toUpperCase();
        }
        if (data.startsWith(findStr.toUpperCase()))
            data = data.replaceFirst(findStr, "").trim();
        debug("replaceStartWith", "findStr=" + findStr + " value=" + data);
        return data;
    }

    // One-byte additive checksum: sums unsigned bytes and keeps the last two hex digits, i.e. the
    // sum modulo 256. Example: "01 02 FF" sums to 258, to_Hex gives "0102", and the result is
    // "02". Non-hex input throws NullPointerException.
    public static String chks(String data) {

        byte[] by = ToByteArray(data);
        //calc checksum
        int s = 0;
        for (byte b : by) {
            s += ByteToDecimal(b);
        }
        String chs = to_Hex(s);
        chs = chs.substring(chs.length() - 2, chs.length());
        return chs;
    }

    // Index of the first element equal to value, or -1.
    public static int indexOfArray(int[] o_array, int value) {
        for (int i = 0; i < o_array.length; i++)
            if (o_array[i] == value)
                return i;
        return -1;

    }

    // Lowercase hex code of the first character without padding: "A" gives "41", a newline gives
    // "a". Empty input throws.
    public static String CharTorHex(String data) {
        char character = data.charAt(0);
        data = Integer.toHexString(character);
        return data;
    }

    // Searches the containString for one or more matches of any of a set of characters.
    public static boolean containsChar(String containString, String charString) {
        boolean haveChar = false;
        for (int i = 0; i < charString.length(); i++) {
            String charMatch = charString.substring(i, i + 1);
            if (containString.contains(charMatch)) {
                haveChar = true;
                break;
            }
        }
        return haveChar;
    }


    // Unsigned digits with an optional fraction: "12" and "3.5" match; "-1", ".5" and "" do not.
    public static boolean isNumeric(String str) {
        return str.matches("\\d+(?:\\.\\d+)?");
    }

    // Removes spaces only; tabs and other whitespace stay.
    public static String RSP(String str) {
        return str.replace(" ", "");
    }


    // Each pair of hex digits becomes one char with that code: "4142" gives "AB". Odd length or
    // non-hex digits throw.
    public static String HexToChar(String str) {
        StringBuilder stringBuilder = new StringBuilder("");

        //Cutting string on every 2 chars
        for (int currentIndex = 0; currentIndex < str.length(); currentIndex += 2) {
            //Converting HEX value to char(ASCII Code) and appending it to a string builder.
            stringBuilder.append((char) Integer.parseInt(str.substring(currentIndex, currentIndex + 2), 16));
        }
        return stringBuilder.toString();
    }


    /**
     * Convert each HEX byte of the value to the alphabet character at that index
     *
     * @param barcode
     * @return
     */
    public static String HexToAlphabetWithIndex(String barcode) {
        // Each byte value indexes the 32-symbol table in AlphabetToNumber: "0A1F" gives "A" then
        // "Z", i.e. "AZ", and 0x12 (18) gives "J". Byte values of 32 or more throw
        // ArrayIndexOutOfBoundsException.
        StringBuilder alphaSetNum = new StringBuilder("");

        //Cutting string on every 2 chars
        for (int currentIndex = 0; currentIndex < barcode.length(); currentIndex += 2) {
            //Converting HEX value to an index and appending that alphabet character to a string builder.
            alphaSetNum.append(G.AlphabetToNumber(Integer.parseInt(barcode.substring(currentIndex, currentIndex + 2), 16), ""));
        }

        return alphaSetNum.toString();
    }

    /**
     * Convert an index to an alphabet character, or an alphabet character to its index
     *
     * @param num index used when alpha is empty
     * @param alpha character to look up
     * @return
     */
   public static String AlphabetToNumber(int num, String alpha) {
        // alphabets (skip: I, O, Q, V)
        String[] alphabets = {"0", "1", "2", "3", "4", "5", "6",
                "7", "8", "9", "A", "B", "C", "D", "E",
                "F", "G", "H", "J", "K", "L", "M",
                "N", "P", "R", "S", "T", "U", "W",
                "X", "Y", "Z"};

        // With empty alpha, returns the symbol at index num (0 to 31); otherwise the index of
        // alpha as a string, e.g. "J" gives "18", while a symbol not in the table, such as "I" or
        // lowercase "a", gives "-1".
        if (alpha.isEmpty()) {
            return alphabets[num];
        } else {
            return "" + Arrays.asList(alphabets).indexOf(alpha);
        }
    }

    // Index of a table symbol in hex: "J" is 18, giving "12"; "Z" is 31, giving "1F".
    public static String AlphabetToHex(String code) {
        return to_Hex(to_int(AlphabetToNumber(0, code)));
    }



    // These separator helpers return the separator only when the text built so far is non-empty,
    // so joins start without a leading separator.
    public static String addSpc(String data) {
        if (data.isEmpty())
            return "";
        else
            return " ";
    }

    public static String addStr(String data, String addSt) {
        if (data.isEmpty())
            return "";
        else
            return addSt;
    }

    // Repeats data length times; zero or negative length gives "".
    public static String addStr(String data, int length) {
        String newStr = "";
        for (int i = 0; i < length; i++) {
            newStr += data;
        }
        return newStr;
    }



    // Spaces are ignored and odd length gets a leading 0: "A BC" becomes "0ABC", decoded to {0x0A,
    // 0xBC}. Non-hex text, including the empty string, returns null, which callers that read
    // .length or [0] turn into a NullPointerException.
    public static byte[] ToByteArray(String s) {
        if (isHexadecimal(s)) {
            debug("HexToByteArray", s);
            debug("HexToByteArray_Fix", FixHex(replSpc(s)));
            return Hex.decode(FixHex(replSpc(s)));
        } else return null;
    }


    // Applies a formula to a raw value only when the formula contains one of / * + - =: the first
    // "B[" tag, ending where Run_Request.GetEndBTagIndex says, is replaced by value_raw and the
    // text is evaluated by calc_formula. Without such a character the raw value is returned
    // unchanged.
    public static String CalcVal(String data, String value_raw) {
        if (containsChar(data, "/*+-=")) {
            String b = "B[";
            Run_Request runRequest = new Run_Request();
            int b_st = data.indexOf(b);
            if (b_st > -1) {
                int b_ed = runRequest.GetEndBTagIndex(b_st, data);
                data = data.replace(data.substring(b_st, b_ed), value_raw);
            }
            value_raw = runRequest.calc_formula(data, 0);
        }
        return value_raw;
    }

    // Goes through to_Hex, so 258 gives "0102" and {0x01, 0x02}; negative values give four bytes
    // of two's complement, -1 giving {FF, FF, FF, FF}.
    public static byte[] ToByteArray(int x) {
        return ToByteArray(to_Hex(x));
    }

    public static byte[] ToByteArray(long x) {
        return ToByteArray(to_Hex(x));
    }

    // Reads little-endian 16-bit words: "3412" gives 0x1234. The low byte is masked but the high
    // byte keeps its sign, so "0080" gives -32768. An odd byte count makes by[i + 1] throw.
    public static int[] HexToIntArray16Bit(String hex_str) {
        byte[] by = ToByteArray(hex_str);
        int[] bu = new int[(by.length) / 2];
        for (int i = 0; i < by.length; i += 2) {
            int val = by[i + 1] << 8 | (by[i] & 0xFF);
            bu[i / 2] = val;

        }
        return bu;
    }

    // Parity is judged without spaces but the 0 is prepended to data as given, so "A BC" becomes
    // "0A BC".
    public static String FixHex(String data) {
        if (replSpc(data).length() % 2 != 0) data = "0" + data;
        return data;
    }

    // Same conversion as ToByteArray(int).
    public static byte[] to_ByteArray(int data) {
        return ToByteArray(to_Hex(data));
    }

    // Uppercase byte pairs separated by single spaces: {0x0A, (byte) 0xFF} gives "0A FF"; an empty
    // array gives "".
    public static String to_Hex(byte[] by) {
        String h = "";
        for (byte b : by) {
            h += addSpc(h) + byteToHex(b);
        }
        return h;
    }

    // Reads big-endian two's complement and keeps the low 32 bits: {0xFF} gives -1 and {0x00,
    // 0xFF} gives 255. An empty array makes BigInteger throw NumberFormatException.
    public static int to_int(byte[] by) {
        return (new BigInteger(by)).intValue();
    }

    // Unsigned value 0 to 255: (byte) 0xFF gives 255, unlike to_int(byte[]).
    public static int to_int(byte b) {
        return HexToInt(byteToHex(b));
    }

    // Same reading as to_int(byte[]) but keeps the low 64 bits.
    public static long to_long(byte[] by) {
        return (new BigInteger(by)).longValue();
    }
    // true gives the spaced uppercase form "0A FF"; false gives Bouncy Castle's lowercase form
    // without spaces, "0aff".
    public static String to_Hex(byte[] by,boolean a) {
        if (a){
            return to_Hex(by).toUpperCase();
        }else {
            return Hex.toHexString(by);
        }

    }


    // Maps each byte to the char with its unsigned code, so 0x41 gives 'A' and 0xE9 gives U+00E9;
    // failures are logged and the text built so far is returned.
    public static String byteArrayToChr(byte[] bytes) {
        String x = "";

        try {
            int i = bytes.length;
            for (int e = 0; e < i; e++) {
                x += HexToChar(byteToHex(bytes[e]));
            }
        } catch (Exception ex) {
            ExceptionHandel(ex);
        }
        return x;
    }
    public static String byteToChr(byte b){
        return HexToChar(byteToHex(b));
    }


    // Decodes with the platform default charset (UTF-8 on Android), so unlike byteArrayToChr a
    // multi-byte sequence becomes one character.
    public static String byteArrayToChr2(byte[] b) {
        return new String(b, 0, b.length);
    }


    // Two uppercase hex digits with the leading zero kept: 10 gives "0A", (byte) -1 gives "FF".
    public static String byteToHex(byte b) {
        char hexDigit[] = {
                Character.forDigit((b >> 4) & 0xF, 16),
                Character.forDigit((b & 0xF), 16)
        };
        return new String(hexDigit).toUpperCase();
    }

    // Rounds to the nearest pixel using the exact density; convertDpToPixel uses an integer ratio
    // instead.
    public static int dpToPx(int dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }






    // Decodes Base64 text with Android's default flags; malformed input throws
    // IllegalArgumentException.
    public static byte[] to_byteArray(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    // True only when the list is non-empty and every Response has success set; null or empty lists
    // give false.
    public static boolean checkSuccessRsp(ArrayList<Response> list) {
        if (list == null || list.size()==0)
            return false;
        boolean sucesss = true;
        for (Response r : list) {
            if (!sucesss || !r.success)
                sucesss = false;
        }
        return sucesss;
    }
    // Value of the last response whatever its success flag; "" for null or empty lists.
    public static String getLatValueRsp(ArrayList<Response> list) {
        if (list == null || list.size()==0)
            return "";
        return list.get(list.size()-1).value;
    }

    // Returns "" when the key is missing or cannot be read as a string; the error is only printed.
    public static String getJSNValue(JSONObject obj, String name) {
        String value = "";
        try {
            value = obj.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    // Wraps in single quotes for SQL text; combined with fix_Str, AddQuot(fix_Str("O'K")) gives
    // 'O''K'.
    public static String AddQuot(String s) {
        return ("'" + s + "'");
    }

    // Fixed numeric codes for three command information types, read through value.
    public enum CmdInfoType {
        Calibration(8), EPPRAM(9), FullDump(10);

        public int value;

        CmdInfoType(int value) {
            this.value = value;
        }
    }
    // Needs context, set by onCreate or initG.
    public static Resources getResource(){
        return context.getResources();
    }

    // "[1, 2]" becomes "(1, 2)".
    public static String fixStringArray(String value) {
        value = value.replace("[","(");
        value = value.replace("]",")");
        return value;
    }
    // Removes spaces, inserts a space after every two characters not counting '\r', and
    // uppercases: "0a1b2" gives "0A 1B 2", and "0a1b" ends with a trailing space, "0A 1B ".
    public static String addSpcToStrByte(String data){
        String s="";
        data=data.replace(" ","");
        int i=0;
        for (int j = 0; j< data.length(); j++) {
            String sub_str=data.substring(j,j+1);
            s+=sub_str;
            if (!sub_str.equals("\r"))
                i++;
            if (i==2){
                s+=addSpc(" ");
                i=0;
            }

        }
        s=s.toUpperCase();
        return s;
    }

    public static String replSpc(String data) {
        return data.replace(" ", "");
    }
    public static String repl(String data,String repl) {
        return data.replace(repl, "");
    }

    // The first argument becomes the dialog title and the second the scrollable body text; the
    // TextView is built from currentactivity, which must be set. The dialog is shown and then
    // resized to 90 percent of the display: a 1080 by 1920 display gives 972 by 1728.
    public static void makeMsgBox(String msg, String title, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.MyAlertDialogTitle);
        builder.setTitle(msg);
        final TextView textView = new TextView(currentactivity.getApplicationContext());
        textView.setText(title);
        textView.setTextSize(16);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setTypeface(ResourcesCompat.getFont(G.context, pc.fontLan));
        textView.setPadding(40, 30, 40, 0);
        textView.setVerticalScrollBarEnabled(true);
        textView.setTextColor(ctx.getResources().getColor(R.color.white));
        textView.setLineSpacing(1, 1);

        builder.setNegativeButton(R.string.rc_msg_OK, null);

       AlertDialog  alertDialog = builder.create();


        alertDialog.setView(textView);
        alertDialog.show();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        currentactivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        int dialogWindowWidth = (int) (displayWidth * 0.9f);
        int dialogWindowHeight = (int) (displayHeight * 0.9f);
        layoutParams.width = dialogWindowWidth;
        layoutParams.height = dialogWindowHeight;
        alertDialog.getWindow().setAttributes(layoutParams);


    }

    // Looks only in the app's database directory through getDatabasePath; any exception counts as
    // absent.
    public static boolean fileExist(String dbname) {
        try {


            File dbPath = context.getDatabasePath(dbname);
            return dbPath.exists();
        } catch (Exception ex) {

            return false;
        }

    }


    // Menu images live under app_images in the app's data directory; getBitmapPicture appends name
    // and ".png".
    public static String getMenuImagePath() {

        return context.getApplicationInfo().dataDir + "/app_images/";
    }
    public static String getDumpPath() {

        return context.getApplicationInfo().dataDir + "/app_dp/";
    }


    // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
    public static Bitmap getBitmapPicture(String name) {
        return BitmapFactory.decodeFile(getMenuImagePath() + name + ".png");
    }

    // The regex turns '/', ':', a space, and a run of two or more apostrophes each into '.':
    // "a/b:c d" becomes "a.b.c.d".
    public static String replaceCharDate(String date) {
        return date.replaceAll("/|:|'+'| ", ".");

    }

    // Same digit mapping as repelPersianNum.
    public static String persianToDecimal(String data) {
        char[] chars = new char[data.length()];
        for (int i = 0; i < data.length(); i++) {
            char ch = data.charAt(i);
            if (ch >= 0x06F0 && ch <= 0x06F9) {
                ch -= 0x06F0 - 0x0030;
            } else if (ch >= 0x0660 && ch <= 0x0669) {
                ch -= 0x0660 - 0x0030;
            }
            chars[i] = ch;
        }
        return new String(chars);

    }

    // Spaces are removed before matching; empty text or any non-hex character gives false.
    public static boolean isHexadecimal(String text) {
        text = replSpc(text);
        final Matcher matcher = HEXADECIMAL_PATTERN.matcher(text);
        return matcher.matches();
    }

    // Concatenates in argument order: {1} and {2, 3} give {1, 2, 3}; a null array among them
    // throws.
    public static byte[] byteConcat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];

        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }

        return result;
    }



    // Reverses byte order and drops spaces: "12 34 56" gives "563412". Non-hex input throws.
    public static String getHexReverse(String data) {
        data = replSpc(data);
        byte[] x = ToByteArray(data);
        String xStr = "";
        for (int i = x.length - 1; i >= 0; i--)
            xStr += byteToHex(x[i]);
        return xStr;
    }

    // Byte offset of the first occurrence of pattern's bytes in chain: "01020304" with "0304"
    // gives 2. Returns -1 when chain is not hex or there is no match; a non-hex or empty pattern
    // throws.
    public static int getBytePositionInArray(String chain, String pattern) {
        if (!isHexadecimal(chain))
            return -1;
        byte[] arr = ToByteArray(chain);
        byte[] sub = ToByteArray(pattern);
        int answer = -1;
        for (int i = 0; i < arr.length - sub.length + 1; ++i) {
            boolean found = true;
            for (int j = 0; j < sub.length; ++j) {
                if (arr[i + j] != sub[j]) {
                    found = false;
                    break;
                }
            }

            if (found) {
                answer = i;
                break;
            }
        }
        return answer;
    }

    //Get int byte
    public static int getBytePosition(String data,int cut) {
        // Unsigned value of the byte at index cut, or 0 when cut is past the end: "0A FF" with cut
        // 1 gives 255.
        byte[] arr = ToByteArray(data);
        if (arr.length>cut)
            return G.ByteToDecimal(arr[cut]);
        else return 0;
    }
    //Get byte in hex
    public static String getBytePositionHex(String data,int cut) {
        // Hex form of that value: 255 gives "FF", and an out-of-range index gives "00".
        int i=getBytePosition(data,cut);
        return to_Hex(i);
    }
    //Get int format byte
    public static int getBytePositionHexInt(String data,int cut) {
            return getBytePosition(data,cut);
    }

    // Bytes from cut up to but not including end, as spaced uppercase hex: "0A0B0C0D" with 1 and 3
    // gives "0B 0C". When the range does not fit, the whole message comes back unchanged.
    public static String getByteWithLen(String message,int cut,int end){
        return getByteWithLen(message,cut,end,true);
    }
    public static String getByteWithLen(String message,int cut,int end,boolean st_upper){
        byte[] arr = ToByteArray(message);
        if (arr.length>cut && arr.length>=end)
            return to_Hex(Arrays.copyOfRange(arr,cut, end), st_upper);
        else return message;
    }
    // Same range rule on raw bytes, but a range that does not fit gives an empty array.
    public static byte[] getByteWithLen(byte[] arr,int cut,int end){
        if (arr.length>cut && arr.length>=end)
            return Arrays.copyOfRange(arr,cut, end);
        else return new byte[]{};
    }

    // Keeps the low 8 bits of each int: 300 becomes 44 (0x2C), and 255 becomes -1 as a byte.
    public static byte[] intArrayToByte(int[] o_array) {
        byte[] array=new byte[o_array.length];
        for (int i = 0; i <o_array.length; i++)
            array[i]= (byte) o_array[i];
        return array;
    }

    // Application.onCreate runs before any activity, so context and inflater are available to
    // static helpers from process start; initG sets them again and also forces the locale.
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    }

    // The body is empty, so every debug call here does nothing, though its arguments are still
    // built.
    public static void debug(String header, String message) {
    }

    // Hour uses H, so single-digit hours are not zero-padded, unlike getTime.
    public static String getDate() {
    return  new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.US).format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }
    public static String getTime(Date datetime) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(datetime);
    }
    // Returns the HH:mm:ss part of a "yyyy-MM-dd HH:mm:ss" string, or "" when it does not parse;
    // the parser uses the default locale.
    public static String getTime(String datetime){
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
        String in="";
        try {
            in = format.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return in;
    }

    public static Date getDateTime() {
        return Calendar.getInstance().getTime();
    }

    // Uses the application context; a Toast must be created on a thread with a Looper, so
    // background code should call makeToastUiTread, which posts through currentactivity.
    public static void makeToast(String data) {
        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
    }
    public static void makeToastUiTread(String data) {
        currentactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeToast(data);
            }
        });

    }

    public static void makeToastLong(String data) {
        Toast.makeText(context, data, Toast.LENGTH_LONG).show();
    }

    // Opens Activity_Html_Message with propId in the "Propid" extra, started from currentactivity.
    public static void showHtmlMassage(int propId) {
        Intent intent = new Intent(context, Activity_Html_Message.class);
        intent.putExtra("Propid",propId);
        currentactivity.startActivity(intent);
    }

    //Launches the data roaming settings screen.

    public static void lunchNetwork() {
        final String SETTINGS_NETWORK = "android.settings.DATA_ROAMING_SETTINGS";
        Intent intent = new Intent(SETTINGS_NETWORK);
        currentactivity.startActivity(intent);
    }

    // Keeps the uppercased value of the last successful response, so later successes overwrite
    // earlier ones; "" when none succeeded.
    public static String getRespVal(ArrayList<Response> responses){
        String result="";
        for (Response r:responses) {
            if (r.success){
                result=r.value.toUpperCase();
            }
        }
        return result;

    }

    //*************************************************
    // Check if Network is Connected (wifi or Mobile Data) or not ?
    // Opens the network settings when there is no active network
    //*************************************************

    public static boolean isNetworkConnected() {
        // Only checks that some network is active, not that it reaches the internet, and opens the
        // roaming settings screen as a side effect when none is.
        Boolean Internet;

        NetworkInfo info;


        // check if device is attached to any network (WiFi or MobileNetwork)
        // using ConnectivityManager class

        ConnectivityManager CM = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        info = CM.getActiveNetworkInfo();
        Internet = (info != null);
        if (!Internet) {
            lunchNetwork();
        }
        return Internet ;
    }
    //*************************************************
    // Converting Object data into int value
    //
    //*************************************************

    public static int to_int(Double data) {
        // Null gives 0; otherwise the value is truncated toward zero: 3.9 gives 3, -3.9 gives -3.
        int i = 0;
        if (data != null && !data.equals(""))
            i = data.intValue();
        return i;

    }
    // Null or empty gives 0; text that is not a decimal int, such as "12.5" or "0x1F", is logged
    // and gives 0.
    public static int to_int(CharSequence str) {
        try {


        int i = 0;
        if (str != null && !str.equals("")) {
            debug("to_int", str + " ");
            i = Integer.parseInt(str + "");
        }
            return i;
        }
        catch (Exception ex){
            ExceptionHandel(ex);
            return 0;
        }

    }

    // Same rules as to_int(CharSequence): "42" gives 42, "" and null give 0, "4 2" is logged and
    // gives 0.
    public static int to_int(String str) {
        int i = 0;
        try{

        if (str != null && !str.equals("")) {
            debug("to_int", str + " ");
            i = Integer.parseInt(str);
        }
        }
        catch (Exception ex){
            ExceptionHandel(ex);
        }
        return i;
    }
    // Null or empty gives 0; parse failures are logged and give 0.
    public static long to_long(String str) {
        try{

            long i = 0;
            if (str != null && !str.equals("")) {
                debug("to_long", str + " ");
                i = Long.parseLong(str);
            }
            return i;
        }
        catch (Exception ex){
            ExceptionHandel(ex);
            return 0;
        }
    }

    // Null or empty gives 0.0; text Double.valueOf rejects is logged and gives 0.0.
    public static Double to_double(String str) {
        try {
            debug("to_doubel", str);
            Double i = 0.0;
            if (str != null && !str.equals("")) {
                i = Double.valueOf(str);
            }
            return i;
        } catch (Exception ex) {
            ExceptionHandel(ex);
            return 0.00;
        }
    }

    public static Double to_double(int i){
        try {
            return (double) i;
        } catch (Exception ex) {
            ExceptionHandel(ex);
            return 0.00;
        }
    }
    // At most two decimals with US symbols and no trailing zeros: 3.14159 gives "3.14" and 2.0
    // gives "2".
    public static String to_doubel_fix(double d){
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decimalFormat = new DecimalFormat("#.##",formatSymbols);

        return decimalFormat.format(d);
    }

    // Null or empty gives 0; unparsable text is logged and gives 0.
    public static Float to_float(String str){
        try {
            Float i = 0.0F;
            if (str != null && !str.equals("")) {
                i = Float.valueOf(str);
            }
            return i;
        }
        catch (Exception ex){
            ExceptionHandel(ex);
            return 0.00F;
        }

    }
    // Goes through the decimal string of i, so the result is the float nearest that text.
    public static Float to_float(double i){
        try {

            return Float.valueOf("" + i);
        }
        catch (Exception ex){
            ExceptionHandel(ex);
            return 0.00F;
        }

    }
    public static int to_int(Long data){
        int i=0;
        if (data!=null && !data.equals(""))
            i=data.intValue();
        return i;
    }
    public static String to_str(int i){
        return String.valueOf(i);
    }
    public static String to_str(double i){
        return String.valueOf(i);
    }


    // Null and the literal text "null" both become "".
    public static String to_str(String str) {
        if (str != null && !"null".equals(str))
            return str;
        else return "";
    }



    // Requires currentactivity to be set.
    public static String getStringResByID(int id) {
        return (G.currentactivity.getString(id));

    }

    // densityDpi / 160 is integer division, so a 420 dpi screen multiplies by 2, not 2.625; dpToPx
    // uses the exact density.
    public static int convertDpToPixel(int dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160);
    }

    /**
     * Get Resource String value By Resource Name
     * @param name
     * @return
     */

    public static String getStringResByName(String name) {
        // getIdentifier returns 0 when no string resource has that name, which becomes "".
        int res = getNumberResByName(name);
        return res == 0 ? "" : context.getString(res);
    }

    public static int getNumberResByName(String nameResource) {
        String pkName = context.getPackageName();
        return context.getResources().getIdentifier(nameResource, "string", pkName);
    }

    // Delegates to Tools.gs; encry selects the direction.
    public static String String_Enc(String str, boolean encry) {
        Tools tools = new Tools(context);
        str = tools.gs(str, encry);
        return str;
    }

    // AES-GCM through AesGcm256 in the direction chosen by encr. The key is Tools.EngineGS with
    // CipherClient.sign removed, cut to its first 32 characters; the IV is the first 16 characters
    // of CipherClient.hexVI. Both strings must be at least that long or substring throws.
    public static String String_ASE(String txt, boolean encr) {
        Tools tools = new Tools(context);
        if (encr)
            txt = AesGcm256.encrypt(txt, AesGcm256.HexToByte(tools.EngineGS().replace(CipherClient.sign(), "").substring(0, 32)), AesGcm256.HexToByte(CipherClient.hexVI().substring(0, 16)));
        else
            txt = AesGcm256.decrypt(txt, AesGcm256.HexToByte(tools.EngineGS().replace(CipherClient.sign(), "").substring(0, 32)), AesGcm256.HexToByte(CipherClient.hexVI().substring(0, 16)));
        return txt;
    }

    // Encrypts only; the key is hexKey2 with every '@' removed before taking 32 characters, and
    // the IV comes from hexVI as in String_ASE.
    public static String String_ASE_G(String str) {

        str = AesGcm256.encrypt(str, AesGcm256.HexToByte(CipherClient.hexKey2().replace("@", "").substring(0, 32)), AesGcm256.HexToByte(CipherClient.hexVI().substring(0, 16)));
        return str;
    }

    // Same as String_ASE_G but without removing '@', so the key differs whenever hexKey2 has '@'
    // among its leading characters.
    public static String String_ASE_key2(String str) {

        str = AesGcm256.encrypt(str, AesGcm256.HexToByte(CipherClient.hexKey2().substring(0, 32)), AesGcm256.HexToByte(CipherClient.hexVI().substring(0, 16)));
        return str;
    }

    // The IV string is the decimal USer_ID followed by hexVI, cut to 16 characters by String_enc:
    // with USer_ID 57 it is "57" plus the first 14 characters of hexVI, so each user id gives a
    // different IV. The key is hexKey2.
    public static String local_en(String m, boolean enc) {

        return String_enc(m, CipherClient.hexKey2(), USer_ID + CipherClient.hexVI(), enc);
    }


    // Any orientation other than landscape switches to landscape; landscape switches to portrait.
    public static void rotateScreen(){
        if (G.currentactivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            G.currentactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            G.currentactivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // Shared AES-GCM helper: key2 is cut to 32 characters and iv to 16 before AesGcm256.HexToByte;
    // shorter strings throw StringIndexOutOfBoundsException.
    public static String String_enc(String m, String key2, String iv, boolean enc) {

        if (enc)
            m = AesGcm256.encrypt(m,
                    AesGcm256.HexToByte(key2.substring(0, 32)),
                    AesGcm256.HexToByte(iv.substring(0, 16)));
        else
            m = AesGcm256.decrypt(m,
                    AesGcm256.HexToByte(key2.substring(0, 32)),
                    AesGcm256.HexToByte(iv.substring(0, 16)));
        return m;
    }

    // Sum of the char codes: "AB" gives 65 + 66 = 131; null gives 1 and "" gives 0.
    private static int getSum(String string) {
        int count = 1;
        if ((string != null)) {
            count = 0;
            for (int i = 0; i < string.length(); i++)
                count += string.charAt(i);
        }
        return count;
    }

    // Builds the registration id that checkRgCode compares with RegCode.
    public static String getGuid(Activity activity) {

        final TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);


        // requestPermissions only shows the prompt and returns at once, so on a first run this
        // call continues without the permission and getDeviceIMEI returns "-1".
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(currentactivity, new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);
        }

        // The no-id values "-1", "" and "0" all give "-1".
        if (getDeviceIMEI().equals("-1") || getDeviceIMEI().equals("") || getDeviceIMEI().equals("0"))
            return "-1";
        String MessageIMEI = String_enc(getDeviceIMEI(), CipherClient.hexKey2(), getWdSN(), true);//Hide Imei with the DRM device id
        // Both UUID halves come from the hash of the encrypted id: the most significant half is
        // the hash and the least significant half repeats it in both 32-bit parts. With hash 5 the
        // result is "00000000-0000-0005-0000-000500000005". A negative hash is sign-extended, so
        // the upper 32 bits of both halves become all ones.
        return "" + new UUID(MessageIMEI.hashCode(), (long) MessageIMEI.hashCode() << 32 | MessageIMEI.hashCode());
    }

    // Logs to LocalDataBase with the call site name and message joined by "\\r\\n", which in Java
    // source is the literal characters backslash r backslash n, not a line break. A null exception
    // is ignored.
    public static void ExceptionHandel(Exception e, String CallFunction) {
        if (e != null)
            e.printStackTrace();
        else
            return;
        String stack = Log.getStackTraceString(e);
        String message = e.getMessage() != null ? e.getMessage() : "";
        String Exception_to_string = e.toString();
        message = message + "\\r\\n" + Exception_to_string;
        message = CallFunction + "\\r\\n" + message;
        LocalDataBase.Insert_log_error(stack, message, null);
    }

    // Null is ignored; a null message is stored as "".
    public static void ExceptionHandel(Throwable e) {
        if (e != null)
            e.printStackTrace();
        else
            return;
        String stack = e.getStackTrace().toString();
        String message = e.getMessage() != null ? e.getMessage() : "";
        LocalDataBase.Insert_log_error(stack, message, null);
    }

    // Request and response text are encrypted with String_Enc before storage. With
    // pc.LogeStorePhone the entry goes straight to the database with the app version and a fresh
    // timestamp; otherwise the whole struct, including eid, is kept in ObdCmdLog.
    public static void AddCmdLog(int cmdId, String CmdStr, String RespStr, int type) {
        StructNote_CmdLog cmdLog = new StructNote_CmdLog();
        cmdLog.cmdid = cmdId;
        cmdLog.datetime = getDate();
        cmdLog.Str_req = G.String_Enc(CmdStr, true);
        cmdLog.Str_resp = G.String_Enc(RespStr, true);
        cmdLog.type = type;
        cmdLog.eid = G.un.eid;
        if (G.pc.LogeStorePhone)
            LocalDataBase.Insert_log_cmd(cmdLog.cmdid, cmdLog.Str_req, cmdLog.Str_resp, getDate(), cmdLog.type, app_Version());
        else
            G.ObdCmdLog.add(cmdLog);
    }

    /**
     * Extract app Versions
     *
     * @return App Version
     */
    public static String app_Version() {
        // Returns "" when the package is not found or currentactivity is null.
        try {
            PackageInfo pInfo = currentactivity.getPackageManager().getPackageInfo(currentactivity.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandel(e);
            return "";
        } catch (NullPointerException ex) {
            ExceptionHandel(ex);
            return "";
        }
    }

    // Same repetition as addStr(String, int).
    public static String addChar(String data, int length) {
        String newStr = "";
        for (int i = 0; i < length; i++) {
            newStr += data;
        }
        return newStr;
    }

    // Doubles single quotes for SQL literals; see AddQuot.
    public static String fix_Str(String data) {
        return data.replace("'", "''");
    }

    /**
     * Binary to Decimal
     *
     * @param data
     * @return
     */
    public static int BinaryToDecimal(String data) {
        // Parses base 2: "1010" gives 10; other characters throw NumberFormatException, which is
        // not caught here.
        return Integer.parseInt(data, 2);
    }

    // "1010" gives 10, then "0A".
    public static String BinaryToHex(String data) {
        int i = BinaryToDecimal(data);
        return to_Hex(i);
    }




    // Uppercase, padded to an even number of digits: 10 gives "0A", 258 gives "0102"; negatives
    // give eight digits of two's complement, -1 giving "FFFFFFFF".
    public static String to_Hex(int data) {
        return FixHex(to_str(Integer.toHexString(data)).toUpperCase());
    }

    public static String to_Hex(long data) {
        return FixHex(to_str(Long.toHexString(data)).toUpperCase());
    }

    // No padding: 10 gives "A".
    public static String DesToHexStrNoFix(int data) {
        return to_str(Integer.toHexString(data)).toUpperCase();
    }






    /**
     * Get Position in Binary (Hex input)
     *
     * @param data
     * @param position
     * @return
     */
    public static String HexToBinaryPosition(String data, int position, int len) {
        // Bits are counted from the most significant bit of the first byte: "A5" is "10100101", so
        // position 4 with len 4 gives "0101".
        return HexToBinary(data).substring(position, position + len);
    }

    // "A5", 4, 4 gives binary "0101", i.e. 5.
    public static int HexToBinaryPositionInt(String data, int position, int len) {
        return BinaryToDecimal(HexToBinaryPosition(data, position, len));
    }


    // One bit at position: "80" with position 0 is true.
    public static boolean HexToBinaryPositionState(String data, int position) {
        return HexToBinaryPositionInt(data, position, 1) == 1;
    }

    // Decodes data as Base64 text with Bouncy Castle and returns the raw bytes.
    public static byte[] HexCharToBinary(String data) {
        org.bouncycastle.util.encoders.Base64 base64 = new org.bouncycastle.util.encoders.Base64();
        return base64.decode(data.getBytes());
    }


    /**
     * Hex to Binary convert
     *
     * @param data
     * @return
     */
    public static String HexToBinary(String data) {
        // data must be hex digits without spaces, or BigInteger throws. Example: "0F" gives "1111"
        // padded to "00001111"; a single digit "F" rounds up to one byte, also "00001111".
        if (data.isEmpty())
            return "";
        debug("HexToBinary", "String:" + data);
        BigInteger bigInt = new BigInteger(data, 16);
        String s = bigInt.toString(2);
        // Padded to every digit given, in whole bytes, so leading zero bytes keep their places.
        s = insertCher("0", (data.length() * 4 + 7) / 8 * 8 - s.length()) + s;
        debug("HexToBinary", "Bin:" + s);
        return s;
    }

    // Repeats str len times; zero or negative len gives "".
    public static String insertCher(String str, int len) {
        String s = "";
        for (int i = 0; i < len; i++) {
            s += str;
        }
        return s;
    }

    // Formats data as an eight-place zero-padded decimal number, so 5 gives "00000005" and 101
    // gives "00000101"; the digits are not converted to base 2.
    public static String DecToBinary(int data) {
        return String.format(Locale.getDefault(), "%08d", data);
    }


    // Plays asset "cn.wav"; playDisConnectSound plays "dc.wav".
    public static void playConnectSound() {
        playSoundWav("cn");
    }

    public static void playDisConnectSound() {
        playSoundWav("dc");

    }


    public static void playSoundWav(String fileName){
        playSound(fileName+".wav",false);
    }


    // isMp3 sets looping, not format: playSoundWav passes false so WAV files play once, and
    // playSoundMp3 passes its isLoop flag. Assets are read through currentactivity, and a missing
    // asset only prints the stack trace.
    private static void playSound(String fileName,boolean isMp3)
    {
        MediaPlayer mp = new MediaPlayer();

        try
        {
            final AssetFileDescriptor afd;
            afd = currentactivity.getAssets().openFd(fileName);
            mp.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength()
            );
            mp.setLooping(isMp3);
            mp.prepare();
            mp.start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    // Looks in the assets' mp3 folder: "beep" resolves to "mp3/beep.mp3".
    public static void playSoundMp3(String fileName,boolean isLoop)
    {
        playSound("mp3/"+fileName+".mp3",isLoop);
    }


    // Hex through HexToInt, then widened: "01F4" gives 500.0.
    public static double HexToDouble(String data) {
        return to_double(HexToInt(data));
    }

    // Spaces are stripped first, so "01 F4" gives 500, and empty gives 0. Values above 7FFFFFFF,
    // such as "FFFFFFFF", throw NumberFormatException, which is not caught.
    public static int HexToInt(String data) {
        data = replSpc(data);
        G.debug("HexToInt", data);
        if (data.isEmpty())
            return 0;
        else
            return Integer.valueOf(data, 16);
    }

    // Builds a DecimalFormat pattern: allocate yields decimalDigit NUL chars, each replaced by
    // '#'; 3 gives "#.###" and 0 gives "#".
    private static String decimalStrFormat(int decimalDigit) {
        String format = CharBuffer.allocate(decimalDigit).toString().replace('\0', '#');
        if (decimalDigit > 0) {
            format = "." + format;
        }
        return "#" + format;
    }

    // Rounds to at most digits decimals with US symbols: 3.14159 with 2 gives "3.14", and 2.50
    // gives "2.5".
    public static String roundDouble(Double data, int digits) {
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat decimalFormat = new DecimalFormat(decimalStrFormat(digits), formatSymbols);

        return decimalFormat.format(data);
    }

    // Unlike HexToInt, spaces are not removed, so "01 F4" fails, is logged and gives 0; "1F4"
    // gives 500.
    public static long HexToLong(String data) {
        try {


            if (data.isEmpty())
                return 0;
            else
                return Long.parseLong(data, 16);
        } catch (Exception e) {
            ExceptionHandel(e);
            return 0;
        }
    }

    // "FF" gives "255".
    public static String HexToDecimal(String hex) {
        return HexToLong(hex) + "";
    }




    // Delegates to Run_Request.getValueExp with Commandtype.cmd_ReadHex_12.
    public static String getExertionValue(String Data, String Exertion) {
        return new Run_Request().getValueExp(Data, Exertion, Commandtype.cmd_ReadHex_12);
    }

    // Unsigned value: (byte) 0xFF gives 255.
    public static int ByteToDecimal(byte b) {
        return b & 0xff;
    }

    // Maps a flag to View.VISIBLE or View.GONE.
    public static int GetViewGone(boolean visible) {
        if (visible) {
            return View.VISIBLE;
        } else return View.GONE;

    }

    public static boolean CheckDeveloperOpt() {
        // The locale is applied before the checks, so the toast text comes from resources in the
        // configured language. Developer mode is tested first, then root; either one closes the
        // task and returns false, otherwise true.
        ProgramConfig.SetLocate(pc.Locate, currentactivity);

        if (isDevMode()) {
            makeToastLong(context.getString(R.string.rc_msg_turn_off_developer_option));
            if (G.currentactivity != null) {
                G.currentactivity.finishAffinity();
                G.currentactivity.finish();
            }
            return false;
        }
        Tools tools = new Tools(context);
        if (tools.isDeviceRooted() && G.currentactivity != null) {
            makeToastLong(context.getString(R.string.yor_device_is_root));
            G.currentactivity.finishAffinity();
            G.currentactivity.finish();
            return false;
        }
        return true;
    }

    public static boolean isDevMode() {
        // Build.VERSION.SDK is the API level as a string; level 16 reads the Secure setting, 17
        // and above the Global one, and any lower level counts as off.
        if (Integer.valueOf(Build.VERSION.SDK) == 16) {
            return Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } else if (Integer.valueOf(Build.VERSION.SDK) >= 17) {
            return Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        }
        return false;
    }

    // Returns "-1" without READ_PHONE_STATE. Otherwise the source depends on API level: Q and
    // above use the Android ID; O to P use getImei, taking the numerically larger value when there
    // are two slots; M to N use getDeviceId the same way; older levels use getDeviceId().
    // Exceptions are logged and give "", which getGuid treats like a missing id.
    public static String getDeviceIMEI() {
        TelephonyManager service =
                (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
        String x;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "-1";
        }
        try {
            debug("tester_Build.VERSION_CODES.M", Build.VERSION_CODES.M + "");//23
            debug("tester_Build.VERSION_CODES.O", Build.VERSION_CODES.O + "");//26
            x = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getAndroidId() : (service.getPhoneCount() == 2 ? G.GexLastIMI(service.getImei(0), service.getImei(1)) : service.getImei()) : (service.getPhoneCount() == 2 ? G.GexLastIMI(service.getDeviceId(0), service.getDeviceId(1)) : service.getDeviceId()) : service.getDeviceId();
            // A null, empty or twelve-zero id falls back to "AID" plus the Android ID; the second
            // check only fires if that result still contains twelve zeros, in which case the id
            // from getUniqueID is used.
            if (x==null || x.isEmpty() || x.contains("000000000000"))
                x="AID"+getAndroidId();
            if (x==null || x.isEmpty() || x.contains("000000000000"))
                x="AID"+getUniqueID();
        } catch (Exception e) {
            ExceptionHandel(e);
            x = "";
        }
        return x;
    }

    // Settings.Secure.ANDROID_ID for this device.
    private static String getAndroidId() {
        return  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    // Hashes the DRM device unique id with SHA-256 and maps each of the 32 digest bytes to one
    // char through byteArrayToChr, giving the 32-character string getGuid uses as its IV source.
    // Any failure leaves null. The DRM object is closed with close() from API 28 and with
    // release() below that.
    public static String getWdSN() {
        UUID WV_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        MediaDrm wvDrm = null;
        String widevineId = null;
        try {
            wvDrm = new MediaDrm(WV_UUID);
            byte[] wvId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(wvId);
            wvId = digest.digest();
            widevineId =byteArrayToChr(wvId);
        } catch (Exception e) {
        }  finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && wvDrm != null) {
                wvDrm.close();
            } else if (wvDrm != null) {
                wvDrm.release();
            }
        }

        return widevineId;
    }

    // Same DRM id without hashing, each byte as one char, with every run of eleven '0' characters
    // removed; null on any failure.
    private static String getUniqueID() {
        String ID = null;
        UUID WV_UUID = new UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L);
        try {
            final MediaDrm wvDrm = new MediaDrm(WV_UUID);
            final byte[] wvId = wvDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            ID = byteArrayToChr(wvId).replace("00000000000","");
        } catch (Exception ignored) {

        }
        return ID;
    }

    // Compares both ids as numbers and keeps the larger; unparsable text counts as 0, and a tie
    // keeps d2.
    private static String GexLastIMI(String d1, String d2) {
        return G.to_double(d1.trim()) > G.to_double(d2.trim()) ? d1 : d2;
    }
    // Reads the SIM serial straight from TelephonyManager; no permission check is done here.
    public static String getSimSerial() {
        TelephonyManager service = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);

        return service.getSimSerialNumber();
    }
}
