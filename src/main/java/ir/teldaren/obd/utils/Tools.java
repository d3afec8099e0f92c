package ir.teldaren.obd.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.enums;
import ir.teldaren.obd.listView.StructNote_CmdLog;
import ir.teldaren.obd.listView.StructNote_LiveDataSave;
import ir.teldaren.obd.wizard.Wizard9_Register;

import net.idik.lib.cipher.so.CipherClient;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the screens: the account and database checks, the column encoding, dump files under
 * G.getDumpPath() (an original unpacked from a server package sits in a sub-folder and keeps its
 * 16-bit words byte-swapped, "secure"; copies are plain), the live-data workbook and small dialogs.
 */
public class Tools {

    public String dmpFolderName = "dp";
    private final Context context;

    public Tools(Context context) {
        this.context = context;
    }

    /** True while the database holds no menus, commands or units. */
    private static boolean dbIncomplete() {
        return LocalDataBase.getMenuCount() == 0 || LocalDataBase.getCmdCount() == 0 || LocalDataBase.getUnitCount() == 0;
    }

    /** Starts the sync when the database is still incomplete. */
    public void CheckUserDb() {
        if (dbIncomplete()) new LocalDataBaseSync((Activity) context).checkSyncLocalDatabase(false);
    }

    /** After a sync, tells the user when the database is still incomplete. */
    public void CheckUserDbCount() {
        if (dbIncomplete()) G.makeToastLong(context.getString(R.string.OBD_DataBaseNotComplate));
    }

    /** Forgets this device's registration and returns to the registration wizard. */
    public void ExitUserAccount(int userId) {
        G.debug("ExitUserAccount", "" + userId);
        LocalDataBase.UpdateCarInfo("", "", "", "0", "", "", "", 0);
        context.getSharedPreferences("prefs", 0).edit().putBoolean("firstRun", false).commit();
        Intent intent = new Intent(context, Wizard9_Register.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Asks the server to send the registration of this phone number again. */
    public void ForgetUserAccount(String phone) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            Webservice ws = new Webservice();
            ws.setWSReceiveDateListener(new Webservice.WSReceiveDateListener() {
                @Override
                public void OnServiceReceiveData(boolean valid, JSONObject result) {
                    G.makeToastLong(result.optString("Message"));
                }

                @Override
                public void OnServiceReceiveDataError() {
                    G.makeToast(context.getString(R.string.rc_msg_NoAccessTo_internet));
                }
            });
            ws.GetJsonFormService("forget", CipherClient.gacURL(), json);
        } catch (JSONException e) {
            G.ExceptionHandel(e);
        }
    }

    /** Keeps the account key that registration hands over. */
    public void sk(String key, SharedPreferences prefs) {
        prefs.edit().putString("gk", G.local_en(key, true)).apply();
    }

    /** The column encoding "E": the "A" encoding (the code decodes some columns either way). */
    public String gs(String str, boolean encrypt) {
        if (str == null || str.isEmpty()) return "";
        return G.String_ASE(str, encrypt);
    }

    /** The signature followed by the key of the "A" columns. */
    public String EngineGS() {
        return CipherClient.sign() + CipherClient.hexKey2();
    }

    public boolean isDeviceRooted() {
        for (String p : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"})
            if (new File(p).exists()) return true;
        return false;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the command log lines that contain the text. */
    public void showlg(String text) {
        StringBuilder sb = new StringBuilder();
        for (StructNote_CmdLog log : G.ObdCmdLog) {
            String line = G.String_Enc(log.Str_req, false) + " > " + G.String_Enc(log.Str_resp, false);
            if (line.contains(text)) sb.append(log.datetime).append("  ").append(line).append('\n');
        }
        showMsgBox("LOG", sb.toString(), false);
    }

    /** Whether the adapter in use has been registered by the server. */
    public boolean bcr() {
        String reg = LocalDataBase.getSetting(enums.setting.bcReg);
        return reg != null && !reg.isEmpty() && !G.to_str(G.local_en(reg, false)).isEmpty();
    }

    /** Asks the licence server to register the adapter; only its acceptance is stored. */
    public void getBcmReq(String deviceName) {
        try {
            JSONObject json = new JSONObject();
            json.put("device", deviceName);
            json.put("uid", G.USer_ID);
            Webservice ws = new Webservice();
            ws.setWSReceiveDateListener(new Webservice.WSReceiveDateListener() {
                @Override
                public void OnServiceReceiveData(boolean valid, JSONObject result) {
                    if (valid) LocalDataBase.setSetting(enums.setting.bcReg, G.local_en(deviceName, true));
                    else showMsgBox(context.getString(R.string.reg_device), result.optString("Message"), false);
                }

                @Override
                public void OnServiceReceiveDataError() {
                    G.makeToast(context.getString(R.string.rc_msg_NoAccessTo_internet));
                }
            });
            ws.GetJsonFormService("bcm", CipherClient.gacURL(), json);
        } catch (JSONException e) {
            G.ExceptionHandel(e);
        }
    }

    /** True when the condition (arithmetic and comparisons) is not 0. */
    public static boolean calcCondition(String condition) {
        String v = new Run_Request().calc_formula(condition, -1);
        return !v.isEmpty() && Double.parseDouble(v) != 0;
    }

    /** Writes the recorded values as a workbook under Export_LiveData, a row or a column each. */
    public static boolean saveExcelFile(ArrayList<StructNote_LiveDataSave> list, Activity activity, String fileName) {
        boolean horizontal = ConfigActivity.getExcelIsHorizontal(G.prefs);
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            Sheet sheet = wb.createSheet("LiveData");
            for (int i = 0; i < list.size(); i++) {
                StructNote_LiveDataSave s = list.get(i);
                String[] cells = {s.datetime, s.LiveParamName, s.LiveValue, s.LiveUnit};
                for (int c = 0; c < cells.length; c++) {
                    int r = horizontal ? c : i, col = horizontal ? i : c;
                    Row row = sheet.getRow(r) == null ? sheet.createRow(r) : sheet.getRow(r);
                    row.createCell(col).setCellValue(cells[c]);
                }
            }
            File dir = new File(getRootASANFolder("Export_LiveData"));
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
                wb.write(out);
            }
            G.makeToast(activity.getString(R.string.msg_save_done) + " " + fileName);
            return true;
        } catch (IOException e) {
            G.ExceptionHandel(e);
            return false;
        }
    }

    public static String getRootASANFolder(String folder) {
        return new File(G.context.getExternalFilesDir(null), folder).getPath();
    }

    public static String crateDumpFolder() {
        new File(G.getDumpPath()).mkdirs();
        return G.getDumpPath();
    }

    public boolean fileASANExist(String folder, String name) {
        return name != null && !name.isEmpty() && new File(folder, name).isFile();
    }

    public File getFileInSetupFolder(String dir, String name) {
        return new File(context.getDir(dir, Context.MODE_PRIVATE), name);
    }

    /** An original unpacked from a server package: it sits in a sub-folder of the dump folder. */
    public boolean getFileIsSecure(String fileName) {
        return fileName != null && fileName.contains("/");
    }

    /** The bytes from pos as hex; a secure file's 16-bit words come back in natural order. */
    public String readDumpStr(String fileName, int pos, int len, boolean secure) {
        try (RandomAccessFile f = new RandomAccessFile(crateDumpFolder() + fileName, "r")) {
            byte[] data = new byte[(int) Math.max(0, Math.min(len, f.length() - pos))];
            f.seek(pos);
            f.readFully(data);
            return G.to_Hex(ByteArray16BitSOP(data, true, secure)).toUpperCase();
        } catch (IOException e) {
            G.ExceptionHandel(e);
            return "";
        }
    }

    public void updateDump(String fileName, byte[] data, int pos) {
        try (RandomAccessFile f = new RandomAccessFile(crateDumpFolder() + fileName, "rw")) {
            f.seek(pos);
            f.write(data);
        } catch (IOException e) {
            G.ExceptionHandel(e);
        }
    }

    /** Swaps the bytes of each 16-bit word when asked to and the file is secure. */
    public static byte[] ByteArray16BitSOP(byte[] data, boolean swap, boolean secure) {
        if (!swap || !secure || data == null) return data;
        byte[] r = data.clone();
        for (int i = 0; i + 1 < r.length; i += 2) {
            r[i] = data[i + 1];
            r[i + 1] = data[i];
        }
        return r;
    }

    /** A copy's name: the original's own name with the time added, at the top of the dump folder. */
    public String createNewDumpFileName(String original) {
        String name = new File(original).getName();
        int dot = name.lastIndexOf('.');
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return dot > 0 ? name.substring(0, dot) + "_" + stamp + name.substring(dot) : name + "_" + stamp;
    }

    /** Copies an original into a plain dump file. */
    public boolean copyDumpFromOriginalToDump(String original, String copy) {
        try {
            File src = new File(crateDumpFolder() + original);
            byte[] data = ByteArray16BitSOP(Files.readAllBytes(src.toPath()), true, getFileIsSecure(original));
            try (FileOutputStream out = new FileOutputStream(crateDumpFolder() + copy)) {
                out.write(data);
            }
            return true;
        } catch (IOException e) {
            G.ExceptionHandel(e);
            return false;
        }
    }

    public boolean deleteFile(String fileName) {
        return new File(crateDumpFolder() + fileName).delete();
    }

    /** CRC-16/X.25 of the hex bytes, as four hex digits. */
    public String Crc16X25(String hex) {
        int crc = 0xFFFF;
        for (byte b : G.ToByteArray(G.replSpc(hex))) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
        }
        return String.format("%04X", ~crc & 0xFFFF);
    }

    /**
     * The map header's CSW[start,end,pos] (hex offsets): rewrites the 16-bit word at pos so that
     * the words from start to end add up to 0.
     */
    public void fixCSWType(String fileName, String pattern) {
        String[] csw = G.GetStrFormBracket(G.to_str(pattern), "CSW").split(",");
        if (csw.length < 3) return;
        int st = G.HexToInt(csw[0].trim()), en = G.HexToInt(csw[1].trim()), pos = G.HexToInt(csw[2].trim());
        byte[] data = G.ToByteArray(readDumpStr(fileName, st, en - st + 1, false));
        int sum = 0;
        for (int i = 0; i + 1 < data.length; i += 2)
            if (st + i != pos) sum += ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
        int word = -sum & 0xFFFF;
        updateDump(fileName, new byte[]{(byte) (word >> 8), (byte) word}, pos);
    }

    /** Turns each Intel HEX file of the unpacked package into a binary file in the dump folder. */
    public void convertIntelToHex(String fileName) {
        File dir = getFileInSetupFolder(dmpFolderName, fileName);
        File[] files = dir.isDirectory() ? dir.listFiles() : new File[]{dir};
        if (files == null) return;
        for (File f : files) {
            if (!f.getName().toLowerCase(Locale.US).endsWith(".hex")) continue;
            ByteArrayOutputStream bin = new ByteArrayOutputStream();
            try (BufferedReader in = new BufferedReader(new FileReader(f))) {
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (!line.startsWith(":") || !line.substring(7, 9).equals("00")) continue;
                    int len = G.HexToInt(line.substring(1, 3));
                    bin.write(G.ToByteArray(line.substring(9, 9 + len * 2)));
                }
                try (FileOutputStream out = new FileOutputStream(crateDumpFolder() + f.getName().replaceAll("(?i)\\.hex$", ".bin"))) {
                    bin.writeTo(out);
                }
            } catch (IOException e) {
                G.ExceptionHandel(e);
            }
        }
    }

    /** 1 in landscape, 0 otherwise. */
    public int getScreenPosition() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    /** A message with an OK button; exitOnOk closes the screen behind it. */
    public void showMsgBox(String title, String message, boolean exitOnOk) {
        new AlertDialog.Builder(G.currentactivity != null ? G.currentactivity : context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    if (exitOnOk && G.currentactivity != null) G.currentactivity.finish();
                })
                .show();
    }
}
