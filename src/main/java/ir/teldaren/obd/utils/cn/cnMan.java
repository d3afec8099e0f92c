/*
 * Connects the app to a vehicle diagnostic adapter over Bluetooth, a WiFi TCP socket or an online
 * remote client, then brings up the control unit (ECU) behind it. haveDeviceForConnect checks that
 * a usable adapter is chosen, CreateConnection opens the transport, and Run_Init_Cmd sends the
 * adapter setup and ECU init command lists through Run_Request, returning 1 on success. The
 * AsyncTask classes run these steps off the main thread with retries, report each stage as a
 * string key through publishProgress, and turn those keys into progress-box updates and
 * CnManagerListener events. Sockets, the unit description G.un and the cancel flag
 * G.un.forceJobCancel live in the global G, so every path here reads and changes the same state.
 */
package ir.teldaren.obd.utils.cn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ir.teldaren.obd.Activity_Menu;
import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.DeviceTypeEnum;
import ir.teldaren.obd.himq.cl_main;
import ir.teldaren.obd.io.EcuWakeupService;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.MessageBoxClass;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.utils.UInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

public class cnMan extends BluetoothManager {
    Activity contact;
    /**
     * Set to true only by run_cmd_task once Run_Init_Cmd returns 1, and cleared by
     * stop_run_cmd_task.
     */
    public boolean isobdConnected;
    public static boolean isBTConnected;
    /**
     * Assigned only inside runTimer, on the UI thread.
     */
    CountDownTimer timer;
    /**
     * One progress box is shared by ShowMsgProgress and both connection tasks; each task's
     * onPostExecute closes it.
     */
    MessageBoxClass msg = new MessageBoxClass();
    /**
     * The single ECU connect task; task_Is_Running reads it so that execute_Cmd_Connect never
     * starts a second one while this one runs.
     */
    private run_cmd_task task;
    /**
     * Static, so every instance shares one busy state; it starts as free.
     */
    public static BluetoothManager.bTBusyStateEnum btJobBusy = BluetoothManager.bTBusyStateEnum.free;
    //  open wifi setting
    String networkASANSSID = "Asan-Diag";
    /**
     * The names are joined into one string and matched with String.contains, so each listed name
     * matches, as does any piece of the joined text such as a single word.
     */
    String networkAOBDSSID = "V-LINK,WIFI_OBDII,WIFI-OBDII";
    /**
     * Used as the WEP key in AutoWifiConnect.
     */
    String networkPass = "123456789";


    /**
     * Runs on the caller's thread. It returns true only when a transport opens and Run_Init_Cmd
     * returns exactly 1. Every other outcome, including a failed transport or a
     * CloneNotSupportedException, leads to onConnectionECUNotOk.
     */
    public boolean execute_TryConnect(int CurrUID, int EID, boolean BCM205ReadFault,boolean connectingFreeze) {
        boolean ConnectionOk = false;
        boolean connected = CreateConnection();
        if (connected) {
            try {
                if ( BCM205ReadFault) {
                    // Any open session for the group given by LocalDataBase.getHaveCloseSession is
                    // closed before init. runCloseSessionCmd sets forceJobCancel to true, and
                    // Run_Init_Cmd clears it again as its first step, so this order leaves the
                    // flag false.
                    int gid = LocalDataBase.getHaveCloseSession(CurrUID);
                    runCloseSessionCmd(gid);
                }
                ConnectionOk = Run_Init_Cmd(CurrUID, EID, null,connectingFreeze) == 1;
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        if (!ConnectionOk) {
            if (listener != null) {
                listener.onConnectionECUNotOk();
            }
        }
        return ConnectionOk;
    }

//----------------------<Connect Device Socket>----------------------

    public void execute_TryConnectDevice() {
        // Opens the transport only, with up to eight attempts, and never runs ECU init.
        new run_CreateConnection_task().execute();
    }

    public void ShowConnectionError() {
        if (G.IsCnnTypeWiFi())
            G.makeToast(G.getStringResByID(R.string.rc_msg_NoConnect_to_wifi_device));
        else
            G.makeToast(G.getStringResByID(R.string.rc_msg_NoConnect_to_device));
    }
//----------------------</Connect Device Socket>----------------------

    //----------------------<CloseSession>----------------------
    public void CloseSession(int gid) {
        // Runs in the background through checkForCloseECUSession with its second argument true.
        // Besides sending the close command, that plays the disconnect sound and stops the wakeup
        // service.
        new closeSession_task_class(gid).execute();
    }

    public int getBCM_BT_Serial() {
        // Takes the text that G.GetStrFormPosition returns for marker "BCM_S" and length 5 in the
        // Bluetooth name, and converts it with G.to_int.
        return G.to_int(G.GetStrFormPosition(getBluetoothName(), "BCM_S", 5));
    }

    /**
     * The result depends on the connection type. Bluetooth needs a stored, paired address, and
     * otherwise the device picker opens. WiFi takes the result of validateWifiDevice. Online takes
     * the remote socket state. Any other type yields false, because the Bluetooth branch never set
     * have.
     */
    public boolean haveDeviceForConnect() {
        boolean have = false;
        boolean validate=false;

        if (G.IsCnnTypeBT()) {
            String address = G.prefs.getString("bluetooth_list_preference", null);

            // The chosen MAC address and device name are stored in G for display, even when they
            // are null or the device is not paired.
            G.infoMAC = address;
            G.infoDeviceName = getBluetoothName();

            // Asking the user to turn Bluetooth on does not wait or return early; the pairing
            // check below still runs at once.
            if (!IsTurnOnBluetooth()) {
                G.makeToastLong( G.context.getString(R.string.Msg_TurnOn_bluetooth));
                RequestTernOnBT();
            }
            if (address != null && isBluetoothAddressInPair(address)) {
                have = true;
            } else {
                G.makeToast( G.context.getString(R.string.Msg_Select_bluetooth_Device));
                ShowChoiceBluetooth();
            }
        }
        validate =have;
        // The checks run in the order Bluetooth, WiFi, online, and each matching type replaces the
        // value set before it.
        if (G.IsCnnTypeWiFi()) {
            validate = true;
        }
        if (G.IsCnnTypeWiFi()) {
            validate = validateWifiDevice();
        }
        if(G.IsCnnTypeOnline()){
            validate = OnlineSocketState();
        }

            return validate;
    }

    public boolean OnlineSocketState() {
        // Without a remote client the online link counts as down.
        if (G.CLRemoute!=null) {
            return G.CLRemoute.OnlineSocketState();
        }
        return false;
    }


    //----------------------<Socket>----------------------
    public boolean IsConnectSocket(SharedPreferences prefs) {
        boolean result = false;
        try {
            if (G.pc.isMakeData) return true;
            if (G.IsCnnTypeBT()) {
                if (G.socket == null) return false;
                if (G.btAdapter == null) return false;
                return G.btDevice != null;
            }
            if (G.IsCnnTypeOnline()) {
               return OnlineSocketState();
            }
            // Every type that is not Bluetooth or online reaches this point, but only the WiFi
            // type can make the result true.
            if (G.socketWifi != null) {
                    if (G.IsCnnTypeWiFi())
                        result = G.socketWifi.isConnected();
            }

        } catch (Exception ex) {
            G.ExceptionHandel(ex);
            result = false;
        }
        return result;
    }

    /**
     * A new socket is built only when none is connected and make-data mode is off; otherwise the
     * result is true at once.
     */
    public boolean CreateSocket() {
        G.debug("jdoe_init","CreateSocket_1");
        boolean Result = false;
        if (!IsConnectSocket(G.prefs) && !G.pc.isMakeData) {
            if (G.IsCnnTypeBT())
                Result = CreateBTSocket();
            else if (G.IsCnnTypeWiFi_OBD())
                Result = CreateWIFI_OBD_Socket();
            // This is a separate if, not an else-if. For the ASAN WiFi type its result replaces
            // whatever the branch above set. A type matching none of the three leaves Result
            // false.
            if (G.IsCnnTypeWiFi_ASAN())
                Result = CreateWIFI_ASAN_Socket();
            G.debug("jdoe_init","CreateSocket_2");
        } else {
            Result = true;
        }

        return Result;
    }

    /**
     * The WiFi name comes back as WifiInfo reports it, often wrapped in double quotes. Any type
     * other than Bluetooth or WiFi, such as online, reports the enum name of the device type.
     */
    public String getDeviceName() {
        if (G.IsCnnTypeBT()) {
            return getBluetoothName();
        } else if (G.IsCnnTypeWiFi()) {
            return getCurrentWifiName();
        }
        return G.pc.deviceType.name();
    }

    /**
     * Closes the Bluetooth socket, ignoring any error, and drops the socket and device references,
     * so IsConnectSocket then reports false and the next CreateSocket builds a new link.
     */
    private void resetBTConnection() {

        if (G.socket != null) {
            try {
                G.socket.close();
            } catch (Exception e) {
            }
            G.socket = null;
        }
        if (G.btAdapter != null) {
            G.socket = null;
        }

        if (G.btDevice != null) {
            G.btDevice = null;
        }
    }

    /**
     * Discovery is cancelled before the Bluetooth link is reset. For other types the WiFi socket
     * is closed and set to null. A null socketWifi also ends the read loop in CreateSniffThread.
     * On any exception only G.socket is set to null, and the error is logged.
     */
    public void disconnectSocket() {
        try {
            if (G.IsCnnTypeBT()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                adapter.cancelDiscovery();
                resetBTConnection();
            } else {
                if (G.socketWifi != null) {
                    G.socketWifi.close();
                    G.socketWifi = null;
                }
            }
        } catch (IOException e) {
            G.socket = null;
            G.debug("jdoe_bt_Dis_error", e.toString());

        } catch (Exception e) {
            G.socket = null;
            G.debug("jdoe_bt_Dis_error", e.toString());
        }

    }


    /**
     * Returns 1 on success, 0 when setASANVersion fails or the last command list got no responses,
     * and otherwise the unit's init error code from getErrorCode. The steps are: load the EC info
     * for eid, check the ASAN version, send the device setup list, try ECU init once for each
     * configured PIN, run a fallback for BCM22, then load the wakeup and re-init timings and run
     * an ELM327 protocol step.
     */
    public int Run_Init_Cmd( int init_group_id, int eid, run_cmd_task parentTask,boolean connectingFreeze) throws CloneNotSupportedException {
        // Cleared first because runCloseSessionCmd and the end action of the progress box both set
        // this flag to true.
        G.un.forceJobCancel = false;
        G.debug("jdoe_tcp_forceJobCancel_Run_Init_Cmd",""+G.un.forceJobCancel);
        int Result = 0;
        Boolean GetData = false;
        LocalDataBase.Fill_EC_INFO(eid);
        G.un.init_group_id = init_group_id;
        Run_Request req = new Run_Request();
        ArrayList<Response> rspLst = new ArrayList<>();

        // Returns before sending any command, with the same 0 as "no responses".
        if(!setASANVersion())return 0;
        G.debug("jdoe_init","Run_Init_Cmd_1");
        boolean InitSuccess = true;
        G.lastIntGroupIdForScheduling = init_group_id;
        // Device setup is skipped only when all of these hold: the unit is BCM22, eid equals the
        // eid of the last setup (_eid), this is not a freeze retry, there is no W type, and no
        // baud change is pending. Otherwise the current eid is recorded, the baud-change flag is
        // cleared, and the setup list is sent, with the third argument false in make-data mode.
        if (!(G.un.is_BCM22_Type() && G.un.eid == G.un._eid && !connectingFreeze &&!haveTypeW() &&!G.un.changeBaud)) {
            G.un._eid = G.un.eid;
            G.un.changeBaud =false;
            rspLst = req.exe_cmd(G.un.getDeviceSetupCmd(), GetData, !G.pc.isMakeData);
            // InitSuccess takes the success of the last response in the list; an empty list leaves
            // it unchanged.
            for (Response r : rspLst)
                InitSuccess = r.success;
        }
        // The PIN attribute is split on commas, and each entry gets one init attempt. For example,
        // "6,14" tries pin 6 and then pin 14, stopping at the first success. An empty attribute
        // splits to a single empty entry, so there is one attempt with the default pin G.un.p.
        String strPin = G.GSFB(G.un.attribute, "PIN");
        String[] pinLst = strPin.split(",");
        int pin = G.un.p;

        // A negative group id skips ECU init completely. The result then rests on the setup
        // responses alone.
        if (InitSuccess && init_group_id >= 0) {

            for (String p : pinLst) {
                if (!p.isEmpty()) {
                    pin = G.to_int(p);
                    // ASA Bluetooth units get a PIN selection command before init, and its
                    // response is not collected (third argument false).
                    if (G.un.isASA_BT_Type()){
                        req.exe_cmd(G.un.getCmdPIN(pin),GetData,false);
                    }
                }
                // The second argument is true when baudType is 0 or the unit reports NoInit.
                rspLst = req.exe_cmd(G.un.getECUInitCmdList(init_group_id,G.un.baudType == 0||G.un.NoInit(),pin), GetData);
                for (Response r : rspLst)
                    InitSuccess = r.success;
                // A successful init at baudType 0 switches the unit type to 4.
                if (InitSuccess && G.un.baudType == 0){
                    G.un.type =4;
                }
                // After a failed attempt Result keeps that attempt's error code, so when all pins
                // fail the code from the last one is returned.
                if (!InitSuccess) {
                    Result = getErrorCode(rspLst);
                }
                if (InitSuccess) break;
            }
            // A BCM22 unit at baudType 0 that failed every pin gets one more try, with the flag
            // false and the default pin. Result is not changed here; success is picked up by the
            // check at the end.
            if (!InitSuccess && G.un.baudType == 0 && G.un.is_BCM22_Type()) {
                rspLst = req.exe_cmd(G.un.getECUInitCmdList(init_group_id,false, G.un.p), GetData);
                for (Response r : rspLst)
                    InitSuccess = r.success;
            }
        }

        // The wakeup service starts only when the group defines a positive wakeup timing and init
        // succeeded. Its command list is loaded first, for the service to use.
        G.un.wakeupTiming = LocalDataBase.getCmdTiming(init_group_id, Commandtype.cmd_wakeup);
        if (G.un.wakeupTiming > 0 & InitSuccess) {
            UInfo.wakeupCmdList = LocalDataBase.get_CmdArrayList(init_group_id, " and ctype = " + Commandtype.cmd_wakeup.ordinal());
            WakeupStart();
        }
        G.un.reInitTiming = 0;
        // Re-init timing is loaded only for non-ASA units or when wt is 0; otherwise it stays 0
        // and no re-init list is loaded.
        if (!G.un.isASA_Type() || G.un.wt==0) {
            G.un.reInitTiming = LocalDataBase.getCmdTiming(init_group_id, Commandtype.cmd_ReInit_Communication);
            if (G.un.reInitTiming > 0) {
                UInfo.reIntCmdList = LocalDataBase.get_CmdArrayList(init_group_id, " and ctype = " + Commandtype.cmd_ReInit_Communication.ordinal());
            }
        }
        // On an ELM327 with eid 1, the first command is sent expecting "AUTO". If the reply names
        // CAN, a second command is sent and the unit type is set to 4.
        if (G.un.type!=0){
            Request r = new Request();
            if (G.un.eid==1 && G.pc.deviceType== DeviceTypeEnum.ELM327) {
                r.cmd_text = CipherClient.cmd_dp_c();
                r.fillDiffData();
                r.cmd_resp = "AUTO";
                Response resp = req.Exec_Cmd(r);
                G.debug("rsp.value", resp.value);
                if (resp.value.contains("CAN")) {
                    r.cmd_text=CipherClient.cmd_caf0_c();
                    G.un.type=4;
                    r.fillDiffData();
                    req.Exec_Cmd(r);
                }

            }
        }

        // rspLst holds the last list assigned. An empty list gives 0 even when InitSuccess is
        // true; for example, a negative group id with device setup skipped leaves it empty.
        if (rspLst.size() == 0)
            return 0;
        // Success replaces any error code stored during earlier failed pin attempts.
        if (InitSuccess) Result = 1;

        return Result;
    }

    /**
     * True when typeW parses to a number above 0 or dw is non-empty.
     */
    private boolean haveTypeW() {
        return G.to_int(G.un.typeW)>0||!G.un.dw.isEmpty() ;

    }

    /**
     * The first response whose command text is an init command supplies the error byte, read as
     * hex. For example, "2A" gives 42. A byte of 1 is mapped to 0, because callers treat 1 as
     * success. With no init response the result is 0.
     */
    private int getErrorCode(ArrayList<Response> rspLst) {
        for (Response r : rspLst) {
            if (G.un.isInitCmd(r.cmdText)) {
                String str = G.un.getBCMIntByte(r.mainValue);
                int bcmError = G.HexToInt(str);
                return bcmError == 1 ? 0 : bcmError;
            }
        }
        return 0;
    }

    private void StartBootUpdate(run_cmd_task parentTask, boolean BCM205ReadFault) {
        G.to_int(LocalDataBase.getLocalDBVersion().firmVer);
    }

    private int getDeviceVersion(String val) {
        String key = "V;";
        int pos = val.indexOf(key) + key.length();
        String version = val.substring(pos, pos + 5).trim();
        version = G.repl(version, ".");
        return G.to_int(version);
    }

    /**
     * Starts EcuWakeupService through the current activity. A failure to start is only printed.
     */
    public void WakeupStart() {
        try {
            G.debug("JDOE_SERVICE", "REQUEST_Start");
            Intent i = new Intent(G.context, EcuWakeupService.class);
            G.currentactivity.startService(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void WakeupStop() {
        G.debug("JDOE_SERVICE", "REQUEST_Stop");
        Intent i = new Intent(G.context, EcuWakeupService.class);
        G.currentactivity.stopService(i);
    }


    /**
     * The call is ignored while the previous connect task is still running. The task starts only
     * when haveDeviceForConnect passes, which may first prompt the user. The node is handed back
     * through onConnectionECUOk.
     */
    public void execute_Cmd_Connect(int CurrUID, int EID, boolean CreateConnectionOnly, SNote_ManMenu node) {
        G.debug("jdoe_init","execute_Cmd_Connect_0");
        if (task_Is_Running()) {
            G.debug("jdoe_init","execute_Cmd_Connect_1_return");
           return;
        }
        G.debug("jdoe_init","execute_Cmd_Connect_2");
        if (haveDeviceForConnect()) {
            G.debug("jdoe_init","execute_Cmd_Connect_3");
            task = new run_cmd_task(CurrUID, EID, false, node);
            task.execute();
        }
    }

    /**
     * Only RUNNING counts. A task that is queued but not yet started, or one that has finished,
     * does not block a new connect.
     */
    public boolean task_Is_Running() {
        boolean isrunning = false;
        if (task != null) {
            isrunning = task.getStatus() == AsyncTask.Status.RUNNING;
        }
        return isrunning;
    }

    /**
     * Refills the shared box on every call, on a scale of 0 to 100. When inBack is true the open
     * box is refreshed; otherwise it is shown. Its end action cancels the current job.
     */
    public void ShowMsgProgress(int progress, int CaptionID, String MsgText, int style, MessageBoxClass.MessageIconType MsgIcon, boolean inBack) {
        msg.Title = G.getStringResByID(CaptionID);
        msg.MsgText = MsgText;
        msg.ProgressDialogStyle = style;
        msg.icon = MsgIcon;
        msg.MsgProgressType = MessageBoxClass.MessageButtonProgressType.end;
        msg.max=100;
        msg.Progress=progress;
        msg.setProgressListener(new MessageBoxClass.MsgBoxProgressListener() {
            @Override
            public void OnMessageEnd() {
                // The cancel flag is set before the task is stopped, so commands still in flight
                // can see it.
                G.un.forceJobCancel = true;
                stop_run_cmd_task();
                G.debug("jdoe_tcp_forceJobCancel_onClick",""+G.un.forceJobCancel);
            }
        });
        if (inBack) {
            msg.RefreshMessageBoxInBack();
        } else {
            msg.ShowProgressMessageInBack();
        }
    }

//------------------------------Event(ConnectionListener)---------------------------
    private void runOnConnectionDeviceStart() {
        if (listener != null) {
            listener.onConnectionDeviceStart();
        }
    }

    private void runOnConnectionECUNotOk() {
        if (listener != null) {
            listener.onConnectionECUNotOk();
        }
    }

    private void runOnConnectionDeviceNotOk() {
        if (listener != null) {
            listener.onConnectionDeviceNotOk();
        }
    }

    private void runOnConnectionDeviceOk() {
        if (listener != null) {
            listener.onConnectionDeviceOk();
        }
    }


    private void runOnConnectionSatelliteOk() {
        if (listener != null) {
            listener.onConnectionSatelliteOk();
        }
    }

    private void runOnConnectionSatelliteNotOk() {
        if (listener != null) {
            listener.onConnectionSatelliteNotOk();
        }
    }

    private void runOnSetNetworkStatus() {
        if (listener != null) {
            listener.onSetNetworkStatus();
        }
    }

    //------------------------------Event(ConnectionListener)---------------------------
    public void stop_run_cmd_task() {
        // cancel(true) interrupts the worker thread. Clearing task afterwards lets task_Is_Running
        // report false, so a new connect can start.
        if (task != null) {
            isobdConnected = false;
            runOnConnectionECUNotOk();
            runOnConnectionDeviceNotOk();
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Make-data mode reports connected without any I/O. Online attaches a listener to the remote
     * client and then reads its state. All other types go through CreateSocket.
     */
    public boolean CreateConnection() {
        G.debug("jdoe_init","CreateConnection_1");
        boolean connected = false;

        if (G.pc.isMakeData) {
            connected = true;
        } else {
            if (G.IsCnnTypeOnline()) {
                if (G.CLRemoute!=null) {
                    CreateOnlineSocket();
                }
                connected = OnlineSocketState();
            } else {

                connected = CreateSocket();
            }
        }
        G.debug("jdoe_init","CreateConnection_2");
        return connected;
    }

    /**
     * Installs a listener on the remote client whose callbacks all do nothing. The state of the
     * link is read afterwards through OnlineSocketState.
     */
    private void CreateOnlineSocket() {
        if (G.CLRemoute==null) return;

        G.CLRemoute.setListener(new cl_main.remoteListener() {
            @Override
            public void onConnectSuccess() {

            }

            @Override
            public void onDisconnectSuccess() {

            }

            @Override
            public void onReConnectSuccess() {

            }

            @Override
            public void onSocketCreate() {

            }

            @Override
            public void onSubscribeFailure() {

            }

            @Override
            public void OnSubscribeSuccess() {

            }

            @Override
            public void onReceiveCmd(String prm,String cmdid){
            }

            @Override
            public void onReceiveResp(String r) {

            }

            @Override
            public void OnSendMsg(String msgJson) {

            }

            @Override
            public void onConnectionFailure() {

            }

            @Override
            public void onReceiveMyMsg(String TXT) {

            }

            @Override
            public void onHI() {

            }

            @Override
            public void onALLOO() {

            }
        });
    }


    /**
     * onConnectionECUOk, and the onConnectionECUNotOk calls made in the task catch blocks, run on
     * the AsyncTask worker thread. The other events from the tasks arrive on the main thread
     * through onProgressUpdate. execute_TryConnect and stop_run_cmd_task call on their caller's
     * thread.
     */
    public interface CnManagerListener {

        void onConnectionECUNotOk();

        void onConnectionDeviceNotOk();

        void onConnectionDeviceOk();

        void onConnectionDeviceStart();

        void onConnectionSatelliteOk();

        void onConnectionSatelliteNotOk();

        void onSetNetworkStatus();

        void onConnectionECUOk(SNote_ManMenu node);

    }

    /**
     * Only one listener is held, and setting a new one replaces the old.
     */
    private CnManagerListener listener;

    public void setCnManagerListener(CnManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Only a positive id lets the close run. runCloseSessionCmd does not use the id itself.
     */
    public void checkForCloseECUSession(int CurrUID, boolean BCM205ReadFault) {
        if (CurrUID > 0) {
            runCloseSessionCmd(CurrUID);
            if (BCM205ReadFault) {
                G.playDisConnectSound();
                WakeupStop();
            }
        }
    }

    private void PlayVibration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator v = (Vibrator) G.context.getSystemService(Context.VIBRATOR_SERVICE);
            VibrationEffect effect = VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE);
            v.cancel();
            v.vibrate(effect);
        }
    }

    /**
     * Opens the transport with retries and then tries ECU init. Each publishProgress call passes
     * an unused first value, a key second, and the key's arguments after that.
     */
    public  class run_cmd_task extends AsyncTask<String, String, String> {
        /**
         * Number of transport attempts made so far. It starts at 0 for each new task.
         */
        private int TryCn;
        private Context mContext;
        public Exception mException;
        Activity_Menu main;
        SNote_ManMenu Node;
        int cmdgroupid, cmdeid;
        int cmdid = 1;
        boolean OnlySocket;

        public run_cmd_task(int cmdgroupid, int cmdeid, boolean onlySocket, SNote_ManMenu node) {
            this.cmdgroupid = cmdgroupid;
            this.cmdeid = cmdeid;
            Node = node;
            G.debug("jdoe_init","run_cmd_task_init");
        }


        /**
         * Public wrapper, so that code outside the task can push progress through the protected
         * publishProgress.
         */
        public void doProgress(String... Value) {
            publishProgress(Value);
        }

        @Override
        protected void onProgressUpdate(String... Value) {
            G.debug("jdoe_init","onProgressUpdate_0");
            runOnSetNetworkStatus();
            if (Value[1].startsWith("device_cn_ok")) {
                runOnConnectionDeviceOk();
                runOnSetNetworkStatus();
            }
            if (Value[1].startsWith("device_cn_start")) {
                runOnConnectionDeviceStart();
            }
            if (Value[1].startsWith("device_need_active")) {
                runOnConnectionDeviceNotOk();
            }
            if (Value[1].equalsIgnoreCase("deviceError")) {
                runOnConnectionDeviceNotOk();
            }

            if (Value[1].equalsIgnoreCase("AutoDeviceSearchError")) {
                runOnConnectionDeviceNotOk();
                ShowConnectionError();
            }

            if (Value[1].equalsIgnoreCase("ecuError")) {
                runOnConnectionECUNotOk();
                G.makeToastLong(G.getStringResByID(R.string.Connect_ecu_error_fail));
            }

            if (Value[1].equals("Job_State")) {
                String cur = Value[2];
                ShowMsgProgress(0, R.string.Please_Waite, G.getStringResByID(R.string.Connect_Caption) + "[" + cur + "]", 0, MessageBoxClass.MessageIconType.information, true);
            }

            if (Value[1].startsWith("device_error_try")) {
                String TryNum = Value[2];
                String msgText = G.getStringResByID(R.string.Connect_device_error_info_tyrNum) + "[" + TryNum + "]" + "\n" + G.getStringResByID(R.string.Connect_device_error_info);
                ShowMsgProgress(0, R.string.Connect_device_error_fail, msgText, 0, MessageBoxClass.MessageIconType.information, true);
            }

            // Value[2] is the ECU try count and Value[3] the error code in hex. For BCM22 units
            // with bit 5 of the code set, bit 6 adds the src text, bit 7 adds the stv text, and
            // the stg text is added only when neither bit is set. When no extra text was built,
            // the generic ECU error caption goes before the device name.
            if (Value[1].startsWith("ecu_cn_error")) {
                String TryNum = Value[2];
                String code = Value[3];
                String msgEcuError="";
                boolean cancelInit = G.HexToBinaryPositionState(code, 5);
                if (cancelInit && G.un.is_BCM22_Type()) {
                    boolean msgByte = G.HexToBinaryPositionState(code, 6);
                    if (msgByte)msgEcuError += "\nERROR:" + G.getStringResByID(R.string.msg_src_error);
                    msgByte = G.HexToBinaryPositionState(code, 7);
                    if (msgByte)msgEcuError+="\n" + G.getStringResByID(R.string.msg_stv_error);
                    else if(!G.HexToBinaryPositionState(code, 6))msgEcuError += "\nERROR:" + G.getStringResByID(R.string.msg_stg_error);

                }
                String msgText = G.getStringResByID(R.string.Connect_device_error_info_tyrNum) + "[" + TryNum + "]" + "\n"
                       + (msgEcuError.isEmpty()? G.getStringResByID(R.string.Connect_ecu_error_info_tyrNum)+":"+"" : "")
                + getDeviceName()+msgEcuError;
                ShowMsgProgress(0, R.string.Connect_ecu_error_fail, msgText, 0, MessageBoxClass.MessageIconType.information, true);
            }
            G.debug("jdoe_init","onProgressUpdate_1");
        }

        @Override
        protected void onPostExecute(String v) {
            // After cancel, AsyncTask calls onCancelled instead, so this close runs only on normal
            // completion.
            msg.closeMessageBox();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                 // Locks on the task instance for the whole connect sequence.
                 synchronized (this) {
                    G.debug("jdoe_init","doInBackground_0");
                    if (OnlySocket) {
                        if (!CreateConnection()) {
                            return "";
                        }
                    }

                    G.debug("jdoe_init","doInBackground_1");
                    publishProgress("", "device_cn_start", "");
                    // For units other than BCM22 the loop runs until it returns. For BCM22 each
                    // pass first needs chkBcmReg to succeed; otherwise the loop ends and
                    // device_need_active is published.
                    while (!G.un.is_BCM22_Type() || chkBcmReg()) {
                        boolean ConnectionOk = CreateConnection();
                        G.debug("jdoe_init","doInBackground_2");
                        G.debug("Loop_ConnectionOk", ConnectionOk + "" + TryCn);
                        TryCn++;
                        if (!ConnectionOk) {
                            publishProgress("", "device_error_try", TryCn + "");
                        }
                        // Trace: attempts 1 to 7 fail and loop again. When the 8th fails, TryCn is
                        // 8, which is greater than 7, so deviceError is published and the task
                        // returns.
                        if (ConnectionOk || TryCn > 7) {
                            int ecu_cn_error;
                            int ECU_Try = 0;
                            // Also sent on success, so the box shows the attempt count that
                            // connected.
                            publishProgress("", "device_error_try", TryCn + "");
                            if (ConnectionOk) {
                                publishProgress("", "device_cn_ok", TryCn + "");
                                publishProgress("", "Job_State", G.getStringResByID(R.string.try_connect_ecu));
                                ECU_Try = 0;

                                do {
                                    G.debug("jdoe_init","doInBackground_3");
                                    // The freeze flag alternates with ECU_Try, false on even tries
                                    // and true on odd ones. A true flag makes Run_Init_Cmd resend
                                    // the device setup even for a BCM22 unit with an unchanged
                                    // eid.
                                    ecu_cn_error = Run_Init_Cmd(cmdgroupid, cmdeid, this,ECU_Try%2==1);
                                    if (ecu_cn_error == 1) {
                                        isobdConnected = true;
                                        G.playConnectSound();
                                        if (listener != null&&Node!=null) {
                                            listener.onConnectionECUOk(Node);
                                        }
                                        break;
                                    } else {
                                        ECU_Try++;
                                        // The session for the group is closed before the next try.
                                        // This sets forceJobCancel, which the next Run_Init_Cmd
                                        // clears again.
                                        checkForCloseECUSession(cmdgroupid, false);
                                        publishProgress("", "ecu_cn_error", ECU_Try + "",G.to_Hex(ecu_cn_error));
                                    }
                                } while (!isobdConnected && ECU_Try < 8 && !isCancelled());
                                // Returns after the ECU phase whatever its result, so deviceError
                                // is never sent once the transport has opened.
                                return "";
                            }

                            publishProgress("Ward Start", "deviceError", "");

                            return "";
                        }
                    }
                    publishProgress("", "device_need_active", "");

                }
            } catch (NullPointerException nx) {
                G.ExceptionHandel(nx);
                runOnConnectionECUNotOk();
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
                runOnConnectionECUNotOk();
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            try {
                String Job = G.getStringResByID(R.string.Connect_Caption) + "[" + G.getStringResByID(R.string.btnCn_Connect_Caption) + "]";
                ShowMsgProgress(0, R.string.Please_Waite, Job, 0, MessageBoxClass.MessageIconType.information, false);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }

        }
    }

    /**
     * Retries only the transport, with up to eight attempts. Unlike run_cmd_task, a final failure
     * also shows the connection error toast.
     */
    private class run_CreateConnection_task extends AsyncTask<String, String, String> {
        private int TryCn;

        @Override
        protected void onProgressUpdate(String... Value) {
            runOnSetNetworkStatus();
            if (Value[1].startsWith("device_cn_ok")) {
                runOnConnectionDeviceOk();
                runOnSetNetworkStatus();
            }
            if (Value[1].startsWith("device_cn_start")) {
                runOnConnectionDeviceStart();
            }
            if (Value[1].equalsIgnoreCase("deviceError")) {
                runOnConnectionDeviceNotOk();
                ShowConnectionError();
            }
            if (Value[1].startsWith("device_error_try")) {
                String TryNum = Value[2];
                String msgText = G.getStringResByID(R.string.Connect_device_error_info_tyrNum) + "[" + TryNum + "]" + "\n" + G.getStringResByID(R.string.Connect_device_error_info);
                ShowMsgProgress(0, R.string.Connect_device_error_fail, msgText, 0, MessageBoxClass.MessageIconType.information, true);
            }
        }

        @Override
        protected void onPostExecute(String v) {
            msg.closeMessageBox();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                publishProgress("", "device_cn_start", "");
                boolean ConnectionOk;
                do {
                    ConnectionOk = CreateConnection();
                    G.debug("Loop_ConnectionOk", ConnectionOk + "" + TryCn);
                    TryCn++;
                    if (!ConnectionOk) {
                        publishProgress("", "device_error_try", TryCn + "");
                    }
                } while (!ConnectionOk && TryCn < 8);
                if (ConnectionOk) {
                    publishProgress("", "device_cn_ok", "");
                } else {
                    publishProgress("Ward Start", "deviceError", "");
                }
            } catch (NullPointerException nx) {
                G.ExceptionHandel(nx);
                runOnConnectionECUNotOk();
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
                runOnConnectionECUNotOk();
            }
            return "";
        }

        @Override
        protected void onPreExecute() {
            try {
                String Job = G.getStringResByID(R.string.Connect_Caption) + "[" + G.getStringResByID(R.string.btnCn_Connect_Caption) + "]";
                ShowMsgProgress(0, R.string.Please_Waite, Job, 0, MessageBoxClass.MessageIconType.information, false);
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
            }

        }
    }

    /**
     * Applies only to ASA units on Bluetooth; every other case returns true without sending
     * anything. The reset request is sent with isUpASA3Sharp false. If that fails, the flag is set
     * to true and the request is sent again. The flag stays true after that second success, and
     * false when both attempts fail.
     */
    public boolean setASANVersion() throws CloneNotSupportedException {
        Run_Request req = new Run_Request();
        boolean GetData=false;
        if (G.IsCnnTypeBT()&&G.un.isASA_BT_Type()){
            G.un.isUpASA3Sharp =false;
            if (!G.checkSuccessRsp(req.exe_cmd(G.un.getASARestCmdReq(),GetData))) {
                G.un.isUpASA3Sharp =true;
                if (!G.checkSuccessRsp(req.exe_cmd(G.un.getASARestCmdReq(),GetData))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * STS becomes "00" only when the close command succeeds. forceJobCancel is set to true either
     * way, unless cloning fails.
     */
    public void runCloseSessionCmd(int CurrUID) {
        Run_Request req = new Run_Request();
        Boolean GetData = false;
        try {
            if (G.checkSuccessRsp(req.exe_cmd(G.un.getCloseCmd(),GetData)))
                G.un.STS="00";
            G.un.forceJobCancel=true;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the commands stored for the group, narrowed by Filter. Filter is appended to the query
     * the same way as the clauses in Run_Init_Cmd, for example " and ctype = 3".
     */
    private void runner_cmd(int CurrUID, String Filter) {
        Run_Request req = new Run_Request();
        Boolean GetData = false;
        try {
            req.exe_cmd(LocalDataBase.get_CmdArrayList(CurrUID, Filter), GetData);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the transport in the background, and runs the commands only if that succeeds.
     */
    public void runner_cmd_task(int CrrUID, String Filter) {
        new runner_cmd_task_class(CrrUID, Filter).execute();
    }

    private class closeSession_task_class extends AsyncTask<String, String, String> {
        int gid;

        closeSession_task_class(int gid) {
            this.gid = gid;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                checkForCloseECUSession(gid, true);
            } catch (NullPointerException nx) {
                G.ExceptionHandel(nx);
                runOnConnectionECUNotOk();
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
                runOnConnectionECUNotOk();
            }
            return "";
        }

    }

    private class runner_cmd_task_class extends AsyncTask<String, String, String> {
        private final int Group_id;
        private final String Filter;

        public runner_cmd_task_class(int currUID, String filter) {
            this.Group_id = currUID;
            this.Filter = filter;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // When the transport fails to open, nothing is sent and no event is raised.
                if (CreateConnection()) {
                    runner_cmd(Group_id, Filter);
                }

            } catch (NullPointerException nx) {
                G.ExceptionHandel(nx);
                runOnConnectionECUNotOk();
            } catch (Exception ex) {
                G.ExceptionHandel(ex);
                runOnConnectionECUNotOk();
            }
            return "";
        }

    }

    public boolean IsBluetoothASAN() {
        // A substring match on the Bluetooth name.
        return getBluetoothName().contains("ASAN");
    }

    public boolean IsBluetoothASANBCM22() {
        return getBluetoothName().contains("TeldaRen_") || getBluetoothName().contains("BCM");
    }

    //----------------------<WIFI>----------------------------------------------------------------------------------
    public boolean CreateWIFI_OBD_Socket() {
        try {

            // The WiFi OBD adapter's address (a setting, default 192.168.0.10) and its fixed port.
            G.socketWifi = new Socket(ConfigActivity.getWifiObdIp(G.prefs), 35000);
        } catch (IOException ex) {
            G.socketWifi = null;
            G.ExceptionHandel(ex);
            return false;
        }
        return true;
    }

    /**
     * Host and port come from CipherClient, with the port text converted by G.to_int. Both failure
     * paths show the error message through the UI-thread toast helper and leave the socket null.
     */
    public boolean CreateWIFI_ASAN_Socket() {
        try {
            G.socketWifi = new Socket(CipherClient.WIFIASANIP(), G.to_int(CipherClient.WIFIASANPORT()));
        } catch (ConnectException e) {
            G.socketWifi = null;
            G.makeToastUiTread(e.getMessage());
            G.ExceptionHandel(e);
            return false;
        } catch (IOException ex) {
            G.socketWifi = null;
            G.makeToastUiTread(ex.getMessage());
            G.ExceptionHandel(ex);
            return false;
        }
        return true;
    }

    /**
     * True only when WiFi is connected to a network, not merely switched on.
     */
    public boolean IsTurnOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) G.currentactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return activeNetwork.isConnected();
    }

    @SuppressLint("MissingPermission")
    private String getCurrentWifiName() {
        ConnectivityManager cm = (ConnectivityManager) G.currentactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi_info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi_info.isConnected()) {
            WifiManager manager = (WifiManager) G.currentactivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = manager.getConnectionInfo();
            if (wifiInfo != null) {
                String SSID = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(SSID)) {
                    return SSID;
                }
            }
        }
        return "";
    }

    public boolean AutoWifiConnect(String SSID) {
        //this code to add configuration to wifimanager
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects its SSID and WEP key inside literal double quotes, hence the
        // added quotes.
        config.SSID = "\"" + networkASANSSID + "\"";
        config.wepKeys[0] = "\"" + networkPass + "\"";
        config.wepTxKeyIndex = 0;
        // Open key management with a WEP40 group cipher and key index 0 describes a WEP network.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        WifiManager wifiManager = (WifiManager) G.currentactivity.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            G.makeToast("wifi is disabled..making it enabled");
            wifiManager.setWifiEnabled(true);
        }
        // Waits up to 100 polls of 200 ms, about 20 seconds, for WiFi to report enabled; recent
        // Android ignores setWifiEnabled, so it may never come.
        int c = 0;
        while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && c < 100) {
            EasyTime.safeSleep(200);
            c++;
        }
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) return false;

        // This receiver only logs the number of scan results.
        G.currentactivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<ScanResult> lstNetworkList = wifiManager.getScanResults();
                G.debug("onReceive", "size:" + lstNetworkList.size());
            }
        }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The network id returned by addNetwork is not checked; the method returns true once WiFi
        // is enabled.
        wifiManager.addNetwork(config);
        return true;
    }


    // Reads incoming data from the Wi-Fi socket into the global buffer
    private void CreateSniffThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(G.socketWifi.getInputStream());
                    G.debug("jdoe_tcp_data", "1 : run");
                    while (G.socketWifi != null) {
                        G.debug("jdoe_tcp", "3 : mRun=loop");
                        int len = in.available();
                        byte[] readDataTXT = new byte[len];
                        if (len > 0) {
                            in.read(readDataTXT);
                            G.GlobalBuffer += G.to_Hex(readDataTXT);
                            G.debug("jdoe_tcp_data", "recive 4: " + G.GlobalBuffer);
                        }
                        G.debug("jdoe_tcp", "5 : " + G.GlobalBuffer);
                    }
                    G.debug("jdoe_tcp", "2 : mRun=true");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    //-----------------------------</WIFI>-----------------------------------------------------------------------------

    public boolean validateWifiDevice() {
        boolean validate=false;
        getLocationPermission();
        if (getCurrentWifiName().contains("unknown ssid") || !G.pc.WifiValidateState) {
            return true;
        }
        if (!getCurrentWifiName().isEmpty() && toUp(getDeviceSSIDs()).contains(removeQuotes(toUp(getCurrentWifiName()))) ) {
            return true;
        } else {
            G.makeToast("[" + getCurrentWifiName() + "] Not Valid CConnectedWIFI ");
        }
        return validate;
    }

    private void runTimer() {
        G.currentactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timer = new CountDownTimer(300000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        G.debug("cnMan_runTimer", "onTick" + IsConnectSocket(G.prefs));
                        if (!IsConnectSocket(G.prefs)) {
                            G.playSoundMp3("ding_ding1", false);
                        }
                    }

                    public void onFinish() {
                        try {
                            G.debug("cnMan_runTimer", "onTick");

                        } catch (Exception e) {
                            Log.e("Error", "Error: " + e.toString());
                        }
                    }
                }.start();
            }
        });

    }

    private boolean WifiSearch(String SSID) {
        WifiManager wifiManager = (WifiManager) G.context.getSystemService(Context.WIFI_SERVICE);
        BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                if (success) {
                    List<ScanResult> mScanResults = wifiManager.getScanResults();
                    for (ScanResult scanResult : mScanResults) {
                        if (toUp(getDeviceSSIDs()).contains(removeQuotes(toUp(scanResult.SSID)))) {
                            WifiConfiguration wifiConfiguration = new WifiConfiguration();
                            wifiConfiguration.SSID = "\"" + scanResult.SSID + "\"";
                            wifiConfiguration.wepTxKeyIndex = 0;
                            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            wifiConnection(G.context, scanResult.SSID, networkPass);
                        }

                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        G.context.registerReceiver(wifiScanReceiver, intentFilter);
        wifiManager.startScan();
        return true;
    }


    /**
     * The connection check compares both the plain and the quoted name, because getSSID may return
     * either. Only cached scan results are searched, from last to first. The first match is added
     * as a network with the password as a quoted preshared key, and enableNetwork is called with
     * false, so other networks stay enabled. A network missing from the cache gives false.
     */
    public boolean wifiConnection(final Context context, final String networkSSID, final String networkPass) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String networkSSIDEx = "\"" + networkSSID + "\"";
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        // Check if connected
        if (wInfo != null && (networkSSID.equals(wInfo.getSSID()) || networkSSIDEx.equals(wInfo.getSSID()))) {
            return true;
        }
        final List<ScanResult> scanResults = wifiManager.getScanResults();
        // Check if the network is in range
        if (scanResults != null && scanResults.size() != 0) {
            for (int i = scanResults.size() - 1; i >= 0; i--) {
                String scanSSID = scanResults.get(i).SSID;
                if (networkSSID.equals(scanSSID) || networkSSIDEx.equals(scanSSID)) {
                    WifiConfiguration configuration = new WifiConfiguration();
                    configuration.SSID = networkSSIDEx;
                    configuration.preSharedKey = "\"" + networkPass + "\"";

                    configuration.status = WifiConfiguration.Status.ENABLED;
                    int netId = wifiManager.addNetwork(configuration);
                    // The id from addNetwork is passed on unchecked; when it is -1, enableNetwork
                    // returns false.
                    boolean connected = wifiManager.enableNetwork(netId, false);
                    return connected;
                }
            }
        }
        return false;
    }


    private String toUp(String SSID) {
        return SSID.toUpperCase();
    }

    private String removeQuotes(String s) {
        return s.replace("\"", "");
    }

    /**
     * ASAN WiFi matches its single name; every other WiFi type matches the OBD list.
     */
    private String getDeviceSSIDs() {
        if (G.IsCnnTypeWiFi_ASAN())
            return networkASANSSID;
        else return networkAOBDSSID;
    }

    /**
     * Returns at once. The grant arrives later in the activity's permission callback, under
     * request code 1.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(G.currentactivity,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(G.currentactivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

    }

    /**
     * Returns false when Tools.bcr fails. If a network is available, registration is requested
     * with the device name; otherwise the user is shown a registration alert. Either way
     * run_cmd_task leaves its loop and publishes device_need_active.
     */
    public boolean chkBcmReg() {
        Tools tools = new Tools(G.context);
        if (!tools.bcr()) {
            if(G.isNetworkConnected()){
                tools.getBcmReq(getDeviceName());
            }else new MessageBoxClass().ShowAlertMessage(
                    R.string.reg_device, R.string.Connect_device_need,
                    MessageBoxClass.MessageIconType.crystal,
                    MessageBoxClass.MessageButtonAlertType.ok,
                    true);
            return false;
        }
        return true;
    }

}
