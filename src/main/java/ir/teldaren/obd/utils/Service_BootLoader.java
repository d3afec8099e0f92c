/*
 * Foreground service that either writes new firmware to the BCM module or enters its activation
 * code. onStartCommand reads the extras, and the base class then connects; once the connection is
 * up, executeQueue runs on the worker thread and picks the path from type. A firmware update reads
 * the current version and access key and switches the device to its boot loader. It then sends the
 * file in 1024-byte blocks checked by CRC, and finally activates the module with the key it read
 * or with a code fetched from the web service. Outcomes are shown through this class's
 * ShowMsgAlert, titled as a firmware update.
 */
package ir.teldaren.obd.utils;

import android.content.Intent;
import android.os.Bundle;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.cn.cnMan;
import ir.teldaren.obd.utils.crc.crc32_Mpeg2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Service_BootLoader extends Service_Abstract {

    private String FileName;
    private int type = 0;
    /**
     * A separate instance from the base-class cnm that handles the start-up connection; this one
     * serves CreateConnection and the serial lookup.
     */
    cnMan cnm = new cnMan();

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // All extras must be present; the service is not sticky, so the system never restarts it
        // with a null intent.
        Bundle extras = i.getExtras();
        this.FileName = extras.getString("FileName");

        this.NotificationTitle = extras.getString("NotificationTitle");
        this.NotificationText = extras.getString("NotificationText");
        this.type = extras.getInt("type");
        this.ServiceName = extras.getString("ServiceName");

        // Extras are copied first so the job, which starts only after the base class connects,
        // sees them.
        super.onStartCommand(i, flags, startId);

        // Replaces the base class's START_STICKY.
        return START_NOT_STICKY;
    }

    @Override
    protected void executeQueue() throws InterruptedException {
        try {

            // type 1 flashes FileName; any other value, including 0 when the extra is missing,
            // goes to the server activation path.
            if (this.type == 1)
                BootLoaderUpdate(this.FileName);
            else
                getActiveCodeFromServer();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    private void BootLoaderUpdate(String fileName) throws CloneNotSupportedException {
        Tools tools = new Tools(G.context);
        // Shows the target version taken from the file name. Dialog style 0 is used here and style
        // 1 in the block loop, so the loop opens a fresh progress dialog.
        ShowMsgProgress(0, "NEW VER:[" + getVersion(fileName) + "]", 0, MessageBoxClass.MessageIconType.information);

        Run_Request Exec = new Run_Request();
        if (cnm.CreateConnection()) {
            ArrayList<Request> cmdlist = new ArrayList<>();
            // Version and access key are requested in one batch. Replies are told apart by their
            // command text, and a failed reply leaves its value empty.
            cmdlist.add(G.un.getNewCmd(G.un.BCM_Get_Ver, "FW", Commandtype.cmd_Opr_RespIsImportant_39, 0));
            cmdlist.add(G.un.getNewCmd(G.un.BCM_GetAccess, "", Commandtype.cmd_Opr_RespIsImportant_39, 0));

            Response resp;
            String oldVersion = "", AccsssCode = "";
            for (Response response : Exec.exe_cmd(cmdlist, false)) {

                if (response.success) {
                    resp = response;
                    if (resp.cmdText.contains(G.un.BCM_Get_Ver))
                        oldVersion = G.un.getBCMVersion(resp.mainValue);

                    if (resp.cmdText.contains(G.un.BCM_GetAccess)) {
                        // Takes the 8 characters after "ACCESS_KEY:" as hex and keeps the result
                        // as a decimal string for activeBCM_Run.
                        AccsssCode = G.HexToLong(G.GetStrFormPosition(resp.mainValue, "ACCESS_KEY:", 8)) + "";
                    }

                }
            }

            // A readable version means application firmware is running, so "g" is sent to enter
            // the boot loader. With no version the device is treated as already in it, shown as
            // "Boot Loader" below.
            if (!oldVersion.isEmpty()) {
                resp = Exec.Exec_Cmd_try(G.un.getNewCmd(G.un.BCM_Boot, "g", Commandtype.cmd_Opr_RespIsImportant_39, 0), false, true, false);

            }
            // The device must answer FOTA_START to accept blocks; otherwise the no-firmware alert
            // is shown.
            resp = Exec.Exec_Cmd_try(G.un.getNewCmd(G.un.BCM_Boot_Update, "F", Commandtype.cmd_Opr_RespIsImportant_39, 0, "G"), false, false, false);

            int index = 0;
            long chkData;
            String data;

            if (resp.mainValue.contains("FOTA_START")) {
                // firmware is sent in 1024-byte blocks, 122 blocks at most
                for (index = 1; index <= 122; index++) {
                    // Progress uses integer math: block 62 gives 61*1024*100/(122*1024) = 50, and
                    // the last block, 122, gives 99, so the bar never reaches 100 inside this
                    // loop.
                    ShowMsgProgress((index-1) * 1024 * 100 / (122 * 1024), "OLD VER:[" + ((oldVersion.isEmpty() ? "Boot Loader" : oldVersion)) + "]\r\n" + "NEW VER:[" + getVersion(fileName) + "]", 1, MessageBoxClass.MessageIconType.warning);
                    // Reads the block at byte offset (index-1)*1024; for example, block 119 starts
                    // at 120832.
                    data = tools.readDumpStr(fileName, (index-1) * 1024, 1024, false);

                    // Each block is sent as a command whose reply is expected to carry BLOCK_CRC.
                    resp = Exec.Exec_Cmd_try(G.un.getNewCmd(data, "BLOCK_CRC", Commandtype.cmd_Opr_RespIsImportant_39, 0), false, false, true);
                    G.debug("zar_resp_resut", " data :" + ((index-1) * 1024));
                    chkData = getCheckSumData(data);
                    if ((index - 1) * 1024 == 120832)
                        chkData = chkData;


                    // The device's CRC must equal the local one for every block. On a mismatch the
                    // loop ends, and unless that reply also holds FIRMWARE_UPDATE_COMPLETE, the
                    // failure alert below follows as well.
                    if (getCheckSum(resp.mainValue) != chkData) {
                        G.debug("zar_resp_resut", " chkData :" + G.to_Hex(chkData) + "val:" + chkData + "   respShk=" + getCheckSum(resp.mainValue));
                        ShowMsgAlert(R.string.m_framware_Chk_error, MessageBoxClass.MessageIconType.error, G.getStringResByID(R.string.reConnectDeviceAndTry));
                        break;
                    }

                    // The device may report completion before all 122 blocks are sent.
                    if (resp.mainValue.contains("FIRMWARE_UPDATE_COMPLETE")) {
                        break;
                    }
                }

                // Only the last reply decides success. Activation prefers the key read before
                // flashing and falls back to the server.
                if (resp.mainValue.contains("FIRMWARE_UPDATE_COMPLETE")) {
                    if (!AccsssCode.isEmpty())
                        activeBCM_Run(AccsssCode);
                    else
                        getActiveCodeFromServer();

                } else ShowMsgAlert(R.string.m_framware_Fail, MessageBoxClass.MessageIconType.error, G.getStringResByID(R.string.reConnectDeviceAndTry));

            } else ShowMsgAlert(R.string.m_framware_no_avilibale, MessageBoxClass.MessageIconType.error, G.getStringResByID(R.string.reConnectDeviceAndTry));

        } else
            ShowMsgAlert(R.string.text_bluetooth_error_connecting, MessageBoxClass.MessageIconType.error, "");


    }

    /**
     * Asks the web service for the activation code tied to this user and the Bluetooth serial,
     * then enters it with activeBCM_Run.
     */
    public void getActiveCodeFromServer() {
        ShowMsgProgress(0, G.getStringResByID(R.string.rc_msg_Connect_To_Server), 1, MessageBoxClass.MessageIconType.information);
        try {

            // Without a network, the alert is shown and no request is made.
            if (!G.isNetworkConnected()) {
                ShowMsgAlert(R.string.rc_msg_NoAccessTo_internet, MessageBoxClass.MessageIconType.error, G.getStringResByID(R.string.menu_trun_on_internet_and_tray_agein));
                return;
            }

            JSONObject js = new JSONObject();
            Webservice WSservice = new Webservice();
            js.accumulate("uid", G.USer_ID);
            js.accumulate("bt_serial", cnm.getBCM_BT_Serial());
            WSservice.setWSReceiveDateListener(new Webservice.WSReceiveDateListener() {
                @Override
                public void OnServiceReceiveData(final boolean bolCheckResilt, final JSONObject JsonResult) {
                    if (bolCheckResilt) {
                        try {
                            String val = G.getJSNValue(JsonResult, "rowcount");

                            // A rowcount text containing "0" is treated as no code found.
                            if (val.contains("0"))
                            {
                                ShowMsgAlert(R.string.menu_no_found_code, MessageBoxClass.MessageIconType.error, "");
                                return;
                            }

                            // The code comes from the first row of Result.head and must parse to a
                            // number above 0.
                            val = JsonResult.getJSONObject("Result").getJSONArray("head").getJSONObject(0).getString("ac_serail");

                            if (G.to_long(val) > 0)
                                activeBCM_Run(val);
                            else
                                ShowMsgAlert(R.string.menu_found_code_error, MessageBoxClass.MessageIconType.error, G.getStringResByID(R.string.menu_retry_register_acc_code));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnServiceReceiveDataError() {

                }
            });
            WSservice.GetJsonFormService("read", "/get_bcm_serial.php", js);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the handshake over a fresh connection and, on success, reports the new firmware
     * version.
     */
    private void activeBCM_Run(String access_code) {

        ShowMsgProgress(0, G.getStringResByID(R.string.menu_set_access_code), 0, MessageBoxClass.MessageIconType.information);
        Response resp;
        if (cnm.CreateConnection()) {
            Run_Request Exec = new Run_Request();
            // Activation handshake: ENTER_ACCESS asks for the code, then an echo of "CODE:" plus
            // the code confirms it, then the version is read. Without that echo (no request for the
            // code, or no confirmation) the activation has failed.
            resp = Exec.Exec_Cmd_try(G.un.getNewCmd("$Z#", "SN", Commandtype.cmd_Opr_RespIsImportant_39, 0), true, true, false);

            if (resp.mainValue.contains("ENTER_ACCESS"))
                resp = Exec.Exec_Cmd_try(G.un.getNewCmd(access_code + "#", "CODE:" + access_code, Commandtype.cmd_Opr_RespIsImportant_39, 0), true, true, false);

            // Clearing success sends a missing confirmation to the invalid-code alert below.
            if (resp.mainValue.contains("CODE:" + access_code))
                resp = Exec.Exec_Cmd_try(G.un.getNewCmd(G.un.BCM_Get_Ver, "FW", Commandtype.cmd_Opr_RespIsImportant_39, 0), false, false, false);
            else resp.success = false;

            if (resp.success)
                ShowMsgAlert(R.string.m_framware_complate, MessageBoxClass.MessageIconType.success, G.getStringResByID(R.string.lbl_device_new_Version) + "[" + G.un.getBCMVersion(resp.mainValue) + "]");
            else
                ShowMsgAlert(R.string.m_register_access_ocde_not_valide, MessageBoxClass.MessageIconType.error, G.getStringResByID(R.string.reConnectDeviceAndTry));
        } else
            ShowMsgAlert(R.string.text_bluetooth_error_connecting, MessageBoxClass.MessageIconType.error, "");


    }

    /**
     * Computes CRC-32/MPEG-2 over the first 1024 bytes of the block. When its hex form is longer
     * than four bytes it is cut to the last four, so it compares with the device's 8-digit value.
     */
    private long getCheckSumData(String data) {
        crc32_Mpeg2 crc32 = new crc32_Mpeg2();
        long chk = crc32.calc(G.ToByteArray(data), 0, 1024);
        int len = G.getByteLen(G.to_Hex(chk));
        if (len > 4)
            return G.HexToLong(G.getByteWithLen(G.to_Hex(chk), len - 4, len, false));
        else
            return chk;

    }

    /**
     * Reads the 8 hex digits after "BLOCK_CRC:". A reply without them yields 0, which fails the
     * comparison unless the local CRC is also 0.
     */
    private Long getCheckSum(String strhex) {
        if (strhex.contains("BLOCK_CRC")) {
            return G.HexToLong(G.GetStrFormPosition(strhex, "BLOCK_CRC:", 8));
        }
        return 0L;
    }


    /**
     * Overload of the base alert with a fixed firmware-update title. OK stops the service while
     * Cancel leaves it running, and unlike the base version it shows even when isRunning is false.
     */
    private void ShowMsgAlert(int MsgErrRes, final MessageBoxClass.MessageIconType icon, String MessageAdd) {

        MessageBox.Title = G.getStringResByID(R.string.lbl_framware_Update);
        MessageBox.MsgText = G.getStringResByID(MsgErrRes) + " \n" + MessageAdd;
        MessageBox.icon = icon;

        MessageBox.setAlertListener(new MessageBoxClass.MsgBoxAlertListener() {
            @Override
            public void OnMessageOK() {
                stopService();
            }

            @Override
            public void OnMessageCancel() {

            }
        });
        MessageBox.ShowAlertMessageInBack();
    }


    private String getVersion(String MsgErrorText) {
        // The version is the text from three characters after the first "12" up to the first dot;
        // "BCM_12_0105.bin" gives "0105". The dot must come after that start point or substring
        // throws, and names lacking "12" or a dot give "0000".
        if (MsgErrorText.indexOf("12") > -1 && MsgErrorText.indexOf(".") > -1)
            return MsgErrorText.substring(MsgErrorText.indexOf("12") + 3, MsgErrorText.indexOf("."));
        else
            return "0000";

    }
}
