/*
 * Holds the per-session adapter and protocol settings and turns them into command text and Request
 * lists for the device kind in G.pc.deviceType: ELM327, BCM22, the BT types and the WiFi
 * connection. getCommandText and AdaptCmdText format single commands. getDeviceSetupCmd,
 * getECUInitCmdList and getCloseCmd build ordered lists from baudType, type, typeW, d, dw, Sou, c,
 * the timing fields and the bracketed attribute string. Many methods read these settings through
 * G.un instead of this. getBCMIntByte stores STS, K1 and K2, which setup and close later test.
 * getDeviceSetupCmd rewrites wc, t74 and lastTarget as it runs.
 */
package ir.teldaren.obd.utils;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.Command.avg;
import ir.teldaren.obd.enums.ConnectionEnum;
import ir.teldaren.obd.enums.DeviceTypeEnum;
import ir.teldaren.obd.exceptions.RespError_wifi_Gallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.idik.lib.cipher.so.CipherClient;

public class UInfo {
    public String menu_level;
    public int ver_Db = 1;

    /**
     * Passed to getP and compared with 7 before a pin command is queued; getBCMK maps it for BCM22
     * slow init.
     */
    public int p;
    /**
     * Selects the protocol branch in every builder: 3 counts as 9141, 4 and 5 as 14230, 3 and 4 as
     * slow init, and 0 is treated like KWP when closing.
     */
    public  int baudType=0;
    /**
     * Used only when above zero: divided by 100 for ELM327, or looked up in the K-line or CAN rate
     * table for BCM22.
     */
    public  int baudRate=0;
    /**
     * Set by getBCMIntByte to the two characters before K1; setup and close pass it to chkBCMInit
     * or test it for "00".
     */
    public String STS = "";
    public String K1 = "";
    /**
     * Keep-alive command text; it may wrap its real command in a NEH bracket, and the BT and WiFi
     * setup paths fill it with the default when it is empty.
     */
    public String wc;
    /**
     * Keep-alive period: 0 drops the keep-alive commands, and 3000 skips the separate timing
     * command on BT and ELM327; getWKTime divides it by 20, while WiFi and BCM22 divide it by 100.
     */
    public int wt = 0;
    /**
     * Scaled per device by getT74; BCM22 setup sets it to 20 when it is zero on a non-CAN
     * protocol.
     */
    public int t74 = 0;
    public int t65 = 0;
    public int reInitTiming = 0;
    public String lastTarget="";

    public boolean changeBaud;

    /**
     * Static, so the list is shared by every instance rather than held per session.
     */
    public static ArrayList<Request> wakeupCmdList;
    public int wakeupTiming = 0;

    public static ArrayList<Request> reIntCmdList;

    public static RespError_wifi_Gallery wifi_Errors=new RespError_wifi_Gallery();
    /**
     * Three counters, one array slot each.
     */
    public int[] countNoRespDevice = new int[3];
    public Map<Integer, avg> avg=new HashMap<Integer, avg>();

    public int init_group_id;
    public int _eid;

    public String bufferSession = "";

    public String fileName;
    public long historyId;

    public int initTry;
    public boolean forceJobCancel;

    public boolean isUpASA3Sharp=false;

    /**
     * Static last response, command and ECU address, shared across all instances.
     */
    public static Response LastRSP = new Response();
    public static Request LastCmd = new Request();
    public static String LastEcuAddress ="";
    private String K2 = "";

    public String BCM_DevelopModeIsoSlow = "$G02";

    public String BCM_DevelopModeOFF = "$G00";
    public String BCM_KLine_warm_rest="$k";
    public String BCM_GetAccess="$h";
    public String BCM_KleinLowHeightPattern="$e";
    public String BCM_InitHonda="$EA";
    public String BCM_ByPssInit = "$E9";

    public String BCM_GET_KLINE_PIN = "$K";
    public int Sou;
    public String dw = "";
    public String d = "";
    /**
     * Frame type: 4 and 5 count as CAN and 6 as CAN with count. getType replaces it with typeW
     * except for init commands.
     */
    public int type=1;
    /**
     * Parsed as an int when not empty; it overrides type for non-init commands, and
     * getECUInitCmdList sends its format when above zero.
     */
    public String typeW = "1";

    public int eid =0;
    public String deviceVersion;
    public int c = 0;
    public String attribute = "";

    public String BCM_Echo="$R";
    public String BCM_KeepAlive="$L";
    public String BCM_KeepAliveTime="$O";
    public String BCM_DevelopModeFast = "$G01";
    public String BCM_KLine_IsoHead="$H";
    public String BCM_Reset="$z";
    public String BCM_Reset_hard="$Z";
    /**
     * Prefix for the multi-line setting on non-BCM22 devices: cmd_MuteLine appends 05 and
     * getMultiLineOff appends 00.
     */
    public String AWF_MultiLine = "AT 87 00 01 ";
    public String BCM_Nota="$";
    public String BCM_Line_Feed="$N";
    public String BCM_Boot="$@";
    public String BCM_InterMessageTime="$V";
    public String BCM_Get_Ver="$v";
    public String BCM_ECO_OFF="$R00";
    public String BCM_KLine_K1="$k";
    public String BCM_KLine_K2="$l";
    public String BCM_SleepTime="$C";
    public String BCM_Kline_Baud="$B";
    public String BCM_KLine_Target="$T";
    public String BCM_KLine_Source="$S";
    /**
     * Several other BCM strings start with this prefix, so isInitCmd treats any text containing it
     * as init, except exactly BCM_GET_INIT_STATE.
     */
    public String BCM_KLine_Init="$E";
    public String BCM_CloseProtocol="$ET";
    public String BCM_GET_INIT_STATE="$ES";
    public String BCM_Boot_Start="$#";
    public String BCM_Boot_Cancel="$*";
    public String BCM_CAN_S="$I";
    public String BCM_CAN_T="$J";
    public String BCM_CAN_Header="$U1";
    public String BCM_CAN_Bud="$P";
    public String BCM_Xantia="$Y1";
    public String BCM_TimeOut="$W";
    public String BCM_KLine_Format="$A";
    public String BCM_KLine_Speed="$X";
    public String BCM_Set_Pin="$K";
    public String BCM_Boot_Update="r";
    public String BCM_CAN_KeepAlive = "$Q1";

    public boolean IsCanProtocol() {

        return type ==4||type==5;
    }
    public boolean IsCnProtocolWithCount() {

        return type ==6;
    }

    /**
     * Returns the header prefix for cmd. An empty address gives "", and c equal to 0 gives the
     * address alone. Otherwise c goes in front of the address and the source: for type 2 as is,
     * for types 1 and 6 with the byte count added unless the protocol is 9141. Type 3 and any
     * other type give "".
     */
    public String getHeaderAddress(String cmd) {


        String Adr=getAddress(cmd);
        int tp=getType(cmd);
        int b = G.un.getCmdCount(cmd);

        if (!Adr.equals(""))
            if(G.un.c==0){
                return Adr;
        }else{

            // Example: with c 128 and a 3-byte command on a non-9141 protocol, G.to_Hex receives
            // 131; on 9141 it receives 128.
            String withCount = (tp == 1||tp==6?G.to_Hex(G.un.c + (is9141()?0:b)) + " " + Adr + " " + getSou() : "");

            Adr = (tp == 2 ? G.to_Hex(G.un.c)+ " " + Adr + " " + getSou() : withCount);

            if (tp == 3) {
                return  "";
            }
        }
        return Adr;
    }

    /**
     * A zero Sou falls back to the library's fixed source string; otherwise Sou is converted
     * through G.DesToHexStrNoFix.
     */
    public String getSou() {

        return(Sou == 0 ? CipherClient.head_s()
                : G.DesToHexStrNoFix(Sou));
    }

    /**
     * Rewrites a baud-change request into the connected device's own command and expected reply;
     * requests that do not start with ATBDR come back unchanged.
     */
    public Request AdaptCmdText(Request r) {


        if (G.RSP(r.cmd_text).startsWith("ATBDR")) {
            // Strips the spaces and the ATBDR prefix so that only the rate digits remain for the
            // device-specific forms below.
            r.cmd_text = G.repl(G.replSpc(r.cmd_text), "ATBDR");

            if(G.IsCnnTypeWiFi_ASAN()){
                r.cmd_text="AT"+CipherClient.ASANWFI_KL_BR()+G.setHexByteLen(r.cmd_text,4);
                r.cmd_resp=CipherClient.ASANWFI_OK();

            }else
                if (G.un.isASA_BT_Type()) {
                r.cmd_text = fixASA(CipherClient.ASAN_6B()) + G.setHexByteLen(r.cmd_text,3);
                r.cmd_resp = "OK";
            } else if (G.un.is_BCM22_Type()) {
                // The BCM22 form carries an index into the K-line rate table, not the rate itself.
                r.cmd_text = BCM_Kline_Baud+getBCM_Baud(r.cmd_text);
                r.cmd_resp="K@BAUD";
            }
        }

        // Set for every request passed in, whether or not it was rewritten.
        changeBaud=true;

        return r;
    }

    /**
     * Reads cmd_text as hex before the table lookup.
     */
    private int getBCM_Baud(String cmd_text) {
        return getBCM_Baud(G.HexToInt(cmd_text));
    }
    /**
     * Returns the rate's index in the ascending table, e.g. 10400 gives 4; a rate not in the table
     * gives a negative value from Arrays.binarySearch.
     */
    private int getBCM_Baud(int baud) {
        int[] baudArray = {2400, 4800, 8200, 9600, 10400, 38600, 57600, 62500, 90600, 115200};
        return Arrays.binarySearch(baudArray, baud);
    }

    /**
     * After sorting, the table is 50,100,125,250,500,1000, and the index is mirrored by 5 minus
     * it, so 1000 gives 0 and 500 gives 1.
     */
    private int getBCM_CanBaud(int baud) {
        int[] baudArray = {1000,500,250,125,100,50};
        Arrays.sort(baudArray);
        return 5-Arrays.binarySearch(baudArray, baud);
    }



    /**
     * Decides whether text is an adapter command rather than ECU data. On BCM22 only the $ prefix
     * counts; elsewhere the AT identity prefix counts, and on BT types so does the space-free ASA
     * identity prefix.
     */
    public boolean IsForDevice(String cmd_text) {
        if(is_BCM22_Type())
        return cmd_text.startsWith(G.un.BCM_Nota);
        else
        return ((cmd_text.length() >= 2) && (cmd_text.startsWith(CipherClient.AT_IDENTY()) || (G.replSpc(cmd_text).startsWith(G.replSpc(G.un.fixASA(CipherClient.ASAN_IDENTY()))) && isASA_BT_Type())));
    }

    /**
     * Adds the framing the device needs in front of an ECU command. Device commands pass mostly
     * unchanged, and the byte count b is taken from the original text before any spaces are
     * removed.
     */
    public String getCommandText(String cmd_text) {

        int b = getCmdCount(cmd_text);
        Boolean IsDevCmd = IsForDevice(cmd_text);
        int tp = getType(cmd_text);
        if (G.IsCnnTypeWiFi_ASAN()) {
            if (IsDevCmd == false) {
                // On WiFi, ECU commands return early with the pre-code and a 2-byte count, so none
                // of the framing below applies.
                return getPreCodeECU() + Set2Byte(G.to_Hex(b)) + cmd_text;
            }

            cmd_text = cmd_text.replace(CipherClient.AT_IDENTY(), "");

        }

        // BCM22 takes commands without spaces, so they are removed before framing.
        if (is_BCM22_Type())
            cmd_text = G.replSpc(cmd_text);

        // The frame depends on the type: on BT, type 2 gets header, count and text, type 3 gets
        // count and text, and type 1 gets header and text; BCM22 type 6 gets header and text.
        if (IsDevCmd == false)
            if (tp == 2 && isASA_BT_Type()) {
                cmd_text = getHeaderAddress(cmd_text) + " " + getCmdCountHexType(cmd_text) + " " + cmd_text;
            } else if(tp == 3 && isASA_BT_Type()){
                cmd_text = getCmdCountHexType(cmd_text) + " " + cmd_text;
            } else if((tp == 1 && isASA_BT_Type()) ||(tp==6&&G.un.is_BCM22_Type())) {
                cmd_text = getHeaderAddress(cmd_text) + " " + cmd_text;
            } else if (IsCanProtocol() && !is_BCM22_Type()  ) {
                    if(b<8&&!IsCnProtocolWithCount())
                        cmd_text = G.to_Hex(b) + " " + cmd_text;
            }
        return cmd_text;
    }

    /**
     * WiFi pre-code: the CAN form for types 4 and 5, the K-line form otherwise.
     */
    private String getPreCodeECU() {
        return( IsCanProtocol() ? CipherClient.ASANWFI_CAN_C() : (CipherClient.KL_C()));
    }

    public boolean isASA_BT_Type(){

        return  ((G.pc.deviceType== DeviceTypeEnum.TELDAREN || G.pc.deviceType== DeviceTypeEnum.OTHERS ));
    }
    public boolean is_BCM22_Type(){

        return  ((G.pc.deviceType== DeviceTypeEnum.TELDAREN_BCM22));
    }

    public boolean is_ELM327_Type() {
        return  ((G.pc.deviceType== DeviceTypeEnum.ELM327));
    }

    /**
     * True for the BT types, the WiFi type and BCM22, but not for ELM327.
     */
    public boolean isASA_Type(){

        return isASA_BT_Type()||isASA_WIF_Type() || is_BCM22_Type();
    }

    public boolean isASA_WIF_Type(){

        return  ((G.pc.deviceType== DeviceTypeEnum.TELDAREN_WIFI ));
    }



    /**
     * Non-hex text counts as 0 bytes.
     */
    public int getCmdCount(String cmd_text) {

        int b = 0;
        if (G.isHexadecimal(cmd_text))
            b = G.getByteLen((cmd_text));
        return b;
    }
    /**
     * Non-hex text gives "00" instead of a converted length.
     */
    public String getCmdCountHex(String cmd_text)
    {
        String b="00";
        if (G.isHexadecimal(cmd_text))
            b=G.to_Hex(G.getByteLen(cmd_text));
        return b;
    }
    /**
     * Only types 2 and 3 carry a count byte; any other type gives "".
     */
    private String getCmdCountHexType(String cmd_text) {


        String r = "";

        if (getType(cmd_text) == 2|| getType(cmd_text) == 3) {
            r = G.to_Hex(getCmdCount(cmd_text));
        }
        return r;

    }

    /**
     * Clones the template and overrides text, reply, delay and header. If cloning throws, the
     * fresh Request returns without any of these values set.
     */
    public Request getCmdReq(Request rq, String cmd_text, String cmd_resp, Long cmd_wait, String cmd_text_org) {
        Request rq1=new Request();
        try {
            rq1= (Request) rq.clone();
            rq1.cmd_text = cmd_text;
            rq1.cmd_resp = cmd_resp;
            rq1.cmd_time_delay = cmd_wait;
            rq1.cmd_header = cmd_text_org;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rq1;
    }



    /**
     * Splits a command into 8-byte lines, each line led by a label. The byte count goes in front
     * first, and if the result fits in 8 bytes it is returned as is.
     */
    public String addEnter(String cmd) {

        int b = 0;

        cmd=G.to_Hex(G.un.getCmdCount(cmd))+G.addSpc((" "))+cmd;


        b = G.ToByteArray(cmd).length;
        if (b <= 8)
            return cmd;

        // Line labels: the first line gets 10, and the following lines run 21 to 2F, then 20, and
        // wrap again; the array holds 42 labels.
        String[] ll=new String[]{"10","21", "22", "23", "24", "25", "26", "27", "28", "29"
                , "2A", "2B", "2C", "2D", "2E", "2F","20"
                , "21", "22", "23", "24", "25", "26", "27", "28", "29"
                , "2A", "2B", "2C", "2D", "2E", "2F","20","21", "22", "23", "24", "25", "26", "27", "28", "29"};
        int i=0;
        cmd=cmd.trim();
        String[] lst=cmd.split(" ");
        // Splits only when the leading count is above 7. A new labelled line starts every 7
        // tokens, so each line is its label plus up to 7 bytes.
        if(G.HexToLong(lst[0])>7)
        {
            cmd="";
            for (int j=0; j < lst.length; j++) {
                // Example: a 10-byte command gives 11 tokens, so the first line is 10 plus 7
                // tokens and the second is 21 plus 4 tokens, which Set8ByteForEach pads by 3.
                if(j%7==0){
                    cmd=cmd+(cmd.isEmpty() ? "" : "\n");
                    cmd=cmd+ll[i];
                    i++;
                }
                cmd=cmd+G.addSpc(cmd);
                cmd=cmd+lst[j];
            }
        }
        return Set8ByteForEach(cmd);
    }
    /**
     * Pads every line shorter than 8 bytes with " 00" for the shortfall; a line of 5 bytes gets 3
     * more.
     */
    private String Set8ByteForEach(String cmd) {
        String[] lst=cmd.trim().split("\n");
        int len=lst.length;
        cmd="";

        for(int i=0;i<len;i++){
            int b=G.ToByteArray(lst[i]).length;
            cmd=cmd+lst[i]+(i!=len-1 ? "\n" : "");

            cmd=cmd+(b<8 ? G.addChar(" 00",8-b) : "");
        }

        return cmd;
    }
    /**
     * Non-device CAN commands of 8 bytes or more need multi-frame handling.
     */
    public boolean IsLargeCmdForCan(String cmd) {

        return ((!IsForDevice(cmd)) && G.un.IsCanProtocol() && G.getByteLen(cmd) >= 8);
    }

    /**
     * Init commands, or an empty typeW, use type; otherwise typeW decides. Type 1 text longer than
     * 50 characters is promoted to type 2.
     */
    public int getType(String cmd_text) {
        int tp=IsInitCmd(cmd_text)||typeW.isEmpty()?type:G.to_int(typeW);

        if (tp==1&&cmd_text.length()>50)tp=2;
        return tp;
    }

    /**
     * Init commands and an empty dw use d; everything else goes to dw.
     */
    public String getAddress(String cmd_text) {
        return (dw.isEmpty() || IsInitCmd(cmd_text)) ? d : dw;
    }

    /**
     * Init commands are recognised only by the leading 81 after trimming.
     */
    private boolean IsInitCmd(String cmd) {
        String cmd1;
        cmd1=cmd.trim();
        return cmd1.startsWith("81");

    }

    /**
     * CAN with a non-empty dw counts as extended addressing.
     */
    public boolean IsCANExtendedAddress() {

        return  IsCanProtocol() && !dw.isEmpty()  ;
    }


    public ArrayList<Request> getASARestCmdReq() {

        ArrayList<Request> cc = new ArrayList<>();
        cc.add(getNewCmd(fixASA(CipherClient.ASAN_RESET_K())));
        return cc;
    }

    public ArrayList<Request> getELMRestCmdReq() {
        ArrayList<Request> cc = new ArrayList<>();
        cc.add(getNewCmd(CipherClient.ELM_RESET1(), "ELM"));

        return cc;
    }
    /**
     * Builds the ordered setup list for the current device kind from baudType, type, addresses and
     * timings. Order matters because later commands rely on earlier resets and formats. The BCM22
     * branch may also run commands immediately through Run_Request.
     */
    public ArrayList<Request> getDeviceSetupCmd() {

        ArrayList<Request> cc = new ArrayList<>();

        if (G.pc.deviceType == DeviceTypeEnum.ELM327) {
            cc.add(getNewCmd(CipherClient.ELM_RESET3(), "ELM"));
            cc.add(getNewCmd(CipherClient.at_E()));
            cc.add(getNewCmd(CipherClient.at_H()));
            cc.add(getNewCmd(CipherClient.at_L()));
            // The numeric baudType is appended straight to the protocol command.
            cc.add(getNewCmd(CipherClient.at_sp() + G.un.baudType));
            switch (baudType){
                case 3:
                case 4:
                case 5:
                    // Overwrites wc with the built keep-alive text, so later paths see it as
                    // non-empty.
                    wc=getWCmd();
                    // The timing command is skipped at wt 3000 and at 0; wt 2000 sends
                    // G.to_Hex(100).
                    if(wt!=3000&&wt>0)   cc.add(getNewCmd(CipherClient.at_sw()+" "+getWKTime()));//Keep Alive Send time


                    if(!wc.isEmpty())
                        cc.add(getNewCmd(CipherClient.at_w()+" "+wc));

                    // The rate is sent divided by 100, e.g. 10400 becomes 104.
                    if(baudRate>0) cc.add(getNewCmd("ATIB "+(baudRate/100)));
                    break;
                case 6:
                case 7:
                case 8:

                    cc.add(getNewCmd(CipherClient.cmd_caf0_c()));

                    cc.addAll(getCanAddress(G.un.d,G.un.getSou()));


                    // A non-empty dw is inserted in the flow-control command and also set as the
                    // extended address below.
                    if(!G.un.dw.isEmpty())
                        cc.add(getNewCmd(CipherClient.at_FCSD()+" "+G.un.dw+CipherClient.at_CF()));
                    else
                        cc.add(getNewCmd(CipherClient.at_FCSD()+" "+CipherClient.at_CF()));

                    cc.add(getNewCmd(CipherClient.at_FCSM()));
                    if(!G.un.dw.isEmpty())
                        cc.add(getNewCmd(CipherClient.at_CEA()+" "+G.un.dw));
                    break;
            }

            if(t74>0) cc.add(getNewCmd(CipherClient.at_st()+" "+getT74()));

        }

        // In each BT branch a reset comes first, then pin, format and init commands; baudType 2, 7
        // and any unlisted value add none here but still get the timing commands below.
        if (isASA_BT_Type()) {

            switch (baudType){
                case 0:{
                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_48())));
                    break;
                }
                case 1:{
                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_RESET_K())));
                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_BYPASS_INIT())));
                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_48())));
                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_53_SDisable())));
                    break;
                }
                case 3:
                case 4:
                case 5:{
                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_RESET_K())));
                    // Pin 7 sends no pin command; other pins go through getP.
                    if(p!=7) cc.add(getNewCmd(fixASA(CipherClient.ASAN_50()+" "+getP(p))));
                    if (baudType == 4)//14230
                        cc.add(getNewCmd(fixASA(CipherClient.ASAN_4E_01())));

                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_48())));

                    // Queued as an init command with 0 retries and an empty expected reply.
                    cc.add(getNewCmd(fixASA("23 46 19 19"), "",Commandtype.cmd_InitCommunication, 0));
                    break;
                }
                case 6:
                case 8: {
                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_RESET_C())));

                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_61()) + G.un.getSou()));
                    cc.add(getNewCmd(fixASA(CipherClient.ASAN_41()) + G.un.d));
                    if(baudType == 8)
                        cc.add(getNewCmd(fixASA(CipherClient.ASAN_63_02())));
                    break;
                }
            }

            if(wc.isEmpty())
                wc=getWKCmdDefault();

            // Runs for any wt other than 3000, including 0.
            if(wt!=3000) cc.add(getNewCmd(fixASA(CipherClient.ASAN_64())+" "+getWKTime()));
            // The keep-alive goes through getCommandText, so it carries the same header framing as
            // ECU commands.
            if(wt>0) cc.add(getNewCmd(fixASA(CipherClient.ASAN_WK())+" "+G.un.getCommandText(wc)+" 0d"));
            if(t65>0) cc.add(getNewCmd(fixASA(CipherClient.ASAN_65())+" "+getT65()));
            if(t74>0) cc.add(getNewCmd(fixASA(CipherClient.ASAN_74())+" "+getT74()));
        }

        // Every WiFi command expects the device's OK reply; the port command carries baudType in
        // hex.
        if (G.IsCnnTypeWiFi_ASAN()) {


            if(wc.isEmpty())
                wc=getWKCmdDefault();

            cc.add(getNewCmd(CipherClient.ASANWFI_SW(),WI_OK()));
            cc.add(getNewCmd(CipherClient.ASANWFI_PORT()+G.to_Hex(baudType),WI_OK()));

            // A NEH bracket in wc is replaced by its content in the field itself, so later calls
            // no longer see NEH; the period is sent as wt/100, e.g. 2000 becomes 20.
            if(wt>0) {
                if(wc.contains("NEH"))
                    wc=G.GetStrFormBracket(wc,"NEH");
                cc.add(getNewCmd(CipherClient.ASANWFI_WC()+G.to_Hex(getCmdCount(wc))+wc,WI_OK()));
                cc.add(getNewCmd(CipherClient.ASANWFI_WD()+G.to_Hex(wt/100),WI_OK()));
            }
            if(t74>0) cc.add(getNewCmd(CipherClient.ASANWFI_TIM()+G.to_Hex(t74/100),WI_OK()));

            if(p>0) cc.add(getNewCmd(CipherClient.ASANWFI_PIN()+" "+G.to_Hex(p),WI_OK()));


            switch (baudType){
                case 0:{

                    break;
                }
                case 3:
                case 4:
                case 5:{
                    // The init header uses type and d, and the runtime header uses typeW and dw
                    // when set; each is preceded by its own byte count.
                    String iN = G.to_Hex(c) + GetSizPlacement(type) + getSou() + d;
                    String out = G.to_Hex(c) + GetSizPlacement(typeW.isEmpty() ? type : G.to_int(typeW)) + getSou() + (dw.isEmpty() ? d : dw);
                    cc.add(getNewCmd(CipherClient.ASANWFI_KL_IH()+getCmdCountHex(iN)+iN,WI_OK()));
                    cc.add(getNewCmd(CipherClient.ASANWFI_KL_H()+getCmdCountHex(out)+out,WI_OK()));
                    break;
                }
                // CAN target and source are padded to 2 bytes and preceded by their byte counts.
                case 6:{
                    cc.add(getNewCmd(CipherClient.ASANWFI_CAN_TAR()+getCmdCountHex(d)+Set2Byte(d),WI_OK()));
                    cc.add(getNewCmd(CipherClient.ASANWFI_CAN_SOR()+getCmdCountHex(G.DesToHexStrNoFix(Sou))+Set2Byte(G.DesToHexStrNoFix(Sou)),WI_OK()));
                    cc.add(getNewCmd(CipherClient.ASANWFI_CAN_CF()+getCmdCountHex(CipherClient.at_CF())+CipherClient.at_CF(),WI_OK()));
                    break;
                }
                }
            }



        if (is_BCM22_Type()) {

            // On K-line, when STS lacks "00", the init-state query goes to Run_Request.Exec_Cmd,
            // and on success getCloseCmd's list goes to exe_cmd. These calls are made while the
            // list is built and are not added to it.
            if(!IsCanProtocol()&!STS.contains("00")){
                Run_Request r=new Run_Request();
                if(r.Exec_Cmd(G.un.getNewCmd(G.un.BCM_GET_INIT_STATE,"",Commandtype.cmd_InitCommunication,1)).success) {
                    try {
                        r.exe_cmd(G.un.getCloseCmd(),false);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The reset goes first, so every later BCM22 setting applies after it.
            cc.add(getNewCmd(G.un.BCM_Reset,"REINIT"));
            if(t74>0) cc.add(getNewCmd(BCM_TimeOut+getT74(),"ADT"));
            else
                if(!G.un.IsCanProtocol()){
                    // With no timeout on K-line, 20 is stored and sent as 14, its hex form.
                    t74=20;
                    cc.add(getNewCmd(BCM_TimeOut+"14","ADT"));
                }

            if(baudType!=0){
                switch (baudType){
                    case 2:
                        cc.add(getNewCmd(BCM_KLine_Target+d,"TGT"));
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // The format is sent only for positive type, and the source only for
                        // positive Sou; the pin is sent only on slow init with pin other than 7.
                        if(type>0) cc.add(getNewCmd(BCM_KLine_Format+getBCM_Format(type),"K@FORM"));
                        cc.add(getNewCmd(BCM_KLine_Target+d,"TGT"));
                        if(isSlowInit()& p !=7) cc.add(getNewCmd(BCM_Set_Pin+getBCMK(),""));
                        if(is9141()&& c > 0) cc.add(getNewCmd(BCM_KLine_IsoHead+G.to_Hex(c),""));
                        if(Sou > 0) cc.add(getNewCmd(BCM_KLine_Source+getSou(),"SRC"));
                        break;
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                        // Target is d followed by dw. The source is dropped when it is 8 above the
                        // target, e.g. target 7E0 with source 7E8, so getCanAddress then adds no
                        // source command.
                        cc.addAll(getCanAddress(G.un.d+ G.un.dw,(G.HexToInt(G.un.getSou())- G.HexToInt(G.un.d)==8?"":G.un.getSou())));
                        break;
                }
            }

            // Type 7 is the only type getBCM_Format maps to 4.
            if(getBCM_Format(type)==4)
                cc.add(getNewCmd(BCM_KLine_Format+"4","K@FORM"));

            // CAN rates use the mirrored CAN table, e.g. 500 sends 1; K-line rates use the index
            // table, e.g. 10400 sends 4.
            if(baudRate>0){
                if(G.un.IsCanProtocol())
                    cc.add(getNewCmd(BCM_CAN_Bud + getBCM_CanBaud(G.un.baudRate),"CAN"));
                else
                    cc.add(getNewCmd(BCM_Kline_Baud+getBCM_Baud(G.un.baudRate),"K@BAUD"));
            }

            if(!G.un.getAttribute("e").isEmpty()) cc.add(getNewCmd(BCM_KleinLowHeightPattern+G.un.getAttribute("e"),""));
            if(interMessageTime()>0) cc.add(getNewCmd(BCM_InterMessageTime+G.to_Hex(interMessageTime()),""));

            // Keep-alive is set when wc is non-empty or wt is above 0. CAN adds its own keep-alive
            // switch, and the period is sent as wt/100.
            if(!wc.isEmpty()||wt>0) {
                cc.add(getNewCmd(BCM_KeepAlive + getWCmd(),"KAL"));
                if(G.un.IsCanProtocol())
                    cc.add(getNewCmd(BCM_CAN_KeepAlive, ""));
                cc.add(getNewCmd(BCM_KeepAliveTime +G.to_Hex(wt/100),"TOU"));
            }
        }
        // Recorded for every device kind, after all branches.
        G.un.lastTarget=getSou();
        return cc;
    }

    /**
     * BCM22 gets target and, if sAdr is not empty, source; ELM327 gets header, receive address and
     * flow-control header, all three from the two values.
     */
    public ArrayList<Request> getCanAddress(String dAdr, String sAdr) {

        ArrayList<Request> cc = new ArrayList<>();
        if (G.un.is_BCM22_Type()) {
            cc.add(G.un.getNewCmd(G.un.BCM_CAN_S + dAdr, "CAN"));
            if(!sAdr.isEmpty()) cc.add(G.un.getNewCmd(G.un.BCM_CAN_T + sAdr,"CAN"));
        }

        if (G.un.is_ELM327_Type()) {

            cc.add(getNewCmd(CipherClient.at_h()+" "+dAdr));
            cc.add(getNewCmd(CipherClient.at_CRA()+" "+sAdr));
            cc.add(getNewCmd(CipherClient.at_FCSH()+" "+dAdr));
        }
        return cc;
    }

    /**
     * Builds the keep-alive text. An empty wc uses the default with header and count, and a NEH
     * bracket in wc is unwrapped and framed the same way. Otherwise wc is used as is.
     */
    private String getWCmd() {

        String keepAlive=wc.isEmpty()?G.un.getHeaderAddress(getWKCmdDefault())+getCmdCountHexType(getWKCmdDefault())+" "+getWKCmdDefault():wc;
        String tmp;

        if (wc.contains("NEH")) {

            tmp=G.GetStrFormBracket(wc,"NEH");
            keepAlive=G.un.getHeaderAddress(tmp)+getCmdCountHexType(tmp)+" "+tmp;
        };




        // BCM22 on KWP or baudType 0 with a non-empty d gets a G.chks checksum appended.
        return is_BCM22_Type() && (isKWP()||G.un.baudType==0)&&!G.un.d.isEmpty() ? keepAlive + G.chks(keepAlive) : keepAlive;}

    private String WI_OK() {

        return CipherClient.ASANWFI_OK();
    }

    private String Set2Byte(String p) {
        return G.setHexByteLen(p, 2);
    }



    public boolean is14230(){
        return  (baudType==4 || baudType==5);
    }
    public boolean is9141(){
        return  (baudType==3);
    }
    public boolean isKWP(){
        return  is9141() || is14230();
    }

    /**
     * True only for baudTypes 3 and 4, so 5 is 14230 but not slow init.
     */
    public boolean isSlowInit(){
        return (baudType==4 || baudType==3);
    }

    /**
     * Every BT-type command carries the same library prefix.
     */
    public String fixASA(String cmd_text) {
        ConnectionEnum.valueOf(G.pc.connectionType);
        return CipherClient.ASAN_PRECODE_14181()+cmd_text;
    }

    /**
     * Builds the shutdown list in a fixed order: bypass and K-line close, then ELM327 protocol
     * close, CAN reset, BT off and BCM22 close, with the WiFi switch last.
     */
    public ArrayList<Request> getCloseCmd() {

        ArrayList<Request> cc = new ArrayList<>();

        // Runs only on KWP or baudType 0, and only when attribute does not set BI to T.
        if (isKWP()||baudType==0) {

            if (!BypassInit()) {
                if (is_BCM22_Type())
                    cc.add(getNewCmd(BCM_ByPssInit, ""));

                 if (G.pc.deviceType == DeviceTypeEnum.ELM327) {
                     cc.add(getNewCmd(CipherClient.at_bi(), ""));
                }

                 if(G.IsCnnTypeWiFi_ASAN())
                     cc.add(getNewCmd(CipherClient.ASANWFI_BI(), WI_OK()));

                 // Sent with ignore-response type and 0 tries, so a missing C2 reply does not fail
                 // the close.
                 cc.add(getNewCmd(CipherClient.KL_C(), "C2",Commandtype.cmd_Opr_IgnoreResp_36,0));
            }
        }

        if (G.pc.deviceType == DeviceTypeEnum.ELM327) {
            cc.add(getNewCmd(CipherClient.at_pc(), ""));
        }

        if (G.pc.deviceType == DeviceTypeEnum.ELM327 && baudType==6 ) {
            cc.add(getNewCmd(CipherClient.at_fe(), ""));
        }

        if (isASA_BT_Type()) {
            cc.add(getNewCmd(fixASA(CipherClient.ASAN_OFF())));
        }

        // BCM22 CAN only zeroes the keep-alive time. K-line sends the protocol close only when STS
        // passes chkBCMInit and init was not bypassed.
        if (is_BCM22_Type()) {
            if(G.un.IsCanProtocol())
                cc.add(getNewCmd(BCM_KeepAliveTime +"00","TOU"));
            else
            if (chkBCMInit(STS)&&!BypassInit()) {
                cc.add(getNewCmd(BCM_CloseProtocol, "K_CLOSE"));
            }
        }

        if(G.IsCnnTypeWiFi_ASAN())
            cc.add(getNewCmd(CipherClient.ASANWFI_SW(),WI_OK()));

        return cc;
    }




    /**
     * Example: wt 2000 gives G.to_Hex(100).
     */
    private String getWKTime() {

        return(G.to_Hex(wt/20));
    }

    /**
     * Example: t65 400 gives G.to_Hex(100).
     */
    private String getT65() {

        return(G.to_Hex(t65/4));
    }
    public String getT65Sc(int timing65) {

        return(G.to_Hex(timing65/4));
    }




    /**
     * Scales the timeout per device. For 2000: ELM327 caps at 1020 and divides by 4, giving 255;
     * BCM22 CAN divides by 20, giving 100; BCM22 K-line caps at 255 with no division; WiFi divides
     * by 100, giving 20; the others divide by 10, giving 200.
     */
    public String getT74(int timing74) {

        return (G.pc.deviceType == DeviceTypeEnum.ELM327 ? G.to_Hex((timing74>1020?1020:timing74) / 4) :
                (is_BCM22_Type()  ?(IsCanProtocol()?G.to_Hex(timing74 / 20):G.to_Hex(timing74>0xff?0xff:timing74))  :
                (isASA_WIF_Type()?G.to_Hex(timing74/100):G.to_Hex(timing74/10))));
    }



    private String getT74() {

        return getT74(t74);
    }


    /**
     * Chooses the BCM22 init suffix. Bypass wins and gives 9; baudTypes 3 and 4 give 0 and
     * baudType 0 gives "". After that the pin decides: pin 7 gives "" and unlisted pins give 05.
     */
    private String getBCM22P(int pin) {
        return G.un.BypassInit() ? "9" : (this.baudType == 3 || this.baudType == 4) ? "0" : this.baudType == 0 ? "" : (pin == 1) ? "5" : (pin == 3) ? "6" : (pin == 7) ? "" : (pin == 8) ? "3" : (pin == 9) ? "7" : (pin == 11) ? "8" : (pin == 12) ? "4" : (pin == 13) ? "1" : (pin == 14) ? "2" :"05";
    }

    private String getBCMK(){
        // Maps the K-line pin to the BCM wake pattern code
        return ( p == 1) ? "5" : (p == 3) ? "6" : (p == 7) ? "" : (p == 8) ? "3" : (p == 9) ? "7" : (p == 11 || p == 14) ? "8" : (p == 12) ? "4" : (p == 13) ? "1" :"05";
    }

    /**
     * baudType 6 uses the CAN default keep-alive.
     */
    private String getWKCmdDefault(){
        return baudType==6?CipherClient.cmd_3_c():CipherClient.cmd_3();
    }


    /**
     * Header starts equal to the text; callers that need another header change it afterwards.
     */
    public Request getNewCmd(String cmd_text) {
        Request r= new Request();
        r.fillDiffData();
        r.cmd_text = cmd_text;
        r.cmd_header=cmd_text;
        return r;
    }

    /**
     * Defaults to the init command type with 2 tries.
     */
    public Request getNewCmd(String cmd_text, String cmd_resp) {

        return getNewCmd(cmd_text,cmd_resp,Commandtype.cmd_InitCommunication,2);
    }

    public Request getNewCmd(String cmd_text, String cmd_resp,Commandtype cmdType,int resID) {


        return getNewCmd(cmd_text,cmd_resp,cmdType,resID,"",0L);
    }

    public Request getNewCmd(String cmd_text, String cmd_resp,Commandtype cmdType,int resID,String repCodeRsp) {


        return getNewCmd(cmd_text,cmd_resp,cmdType,resID,repCodeRsp,0L);
    }

    /**
     * Both try counters get resID, so the main count matches the working count when it starts.
     */
    public Request getNewCmd(String cmd_text, String cmd_resp, Commandtype cmdType, int resID,String repCodeRsp ,Long delay) {
        Request r= getNewCmd(cmd_text);
        r.cmd_resp = cmd_resp;
        r.cmd_type = cmdType;
        r.cmd_try_num = resID;
        r.cmd_try_num_main = resID;
        r.replaceStrRsp=repCodeRsp;
        r.cmd_time_delay=delay;
        return r;
    }

    /**
     * A response without K1 fails at once; otherwise the status byte decides.
     */
    public Boolean checkResultBCMInt(String resp){
        if(!resp.contains("K1"))
            return  false;

        return chkBCMInit(getBCMIntByte(resp));
    }

    /**
     * Empty status is false; otherwise the single bit at position 0 of the hex status must be 1.
     */
    private Boolean chkBCMInit(String bK) {
        return  (bK.isEmpty())?false:G.to_int(G.HexToBinaryPosition(bK,0,1))==1;
    }

    /**
     * Parses STS, K1 and K2 by fixed offsets. Example: in "A1K1=8FK2=00", STS is A1, K1 is 8F and
     * K2 is 00. K1 must have at least two characters before it, and an absent K2 makes indK2 -1,
     * so K2 is read from offsets 2 to 4.
     */
    public String getBCMIntByte(String resp){
        if(!resp.contains("K1"))
            return  "";

        int indK1 = resp.indexOf("K1");
        int indK2 = resp.indexOf("K2");
        this.K1 = resp.substring(indK1 + 3, indK1 + 5);
        this.K2 = resp.substring(indK2 + 3, indK2 + 5);
        STS = resp.substring(indK1 - 2, indK1);//STS K1 K2 ..............................................
        return  STS;
    }


    /**
     * Builds the ECU init list. BCM22 adds its own commands first: init with pin suffix unless
     * nonInit, the dw target on KWP, the X speed and the typeW format. The group's init commands
     * from the database follow.
     */
    public ArrayList getECUInitCmdList(int group_id, boolean nonInit, int pin) {
        // initTry of 0 or less still allows one try.
        int initTryCount = G.un.initTry > 0 ? G.un.initTry : 1;

        String whereAnd="";
        ArrayList<Request> arrayList = new ArrayList<>();
        if (is_BCM22_Type()) {
            if(!nonInit) {
                // The init command keeps the current attribute string and has its reply checked
                // with initTryCount tries.
                Request r = getNewCmd(BCM_KLine_Init + getBCM22P(pin), "INIT_CH",Commandtype.cmd_Opr_RespIsImportant_39, initTryCount);
                r.Attribute = G.un.attribute;
                arrayList.add(r);
            }

            if (!dw.isEmpty() && isKWP())
                arrayList.add(getNewCmd(BCM_KLine_Target+dw,"TGT"));


            if (HaveX())
                arrayList.add(getNewCmd(BCM_KLine_Speed + G.GetStrFormBracket(attribute, "X"),""));
            if(G.to_int(typeW)>0) arrayList.add(getNewCmd(BCM_KLine_Format + getBCM_Format(G.to_int(typeW)),"K@FORM"));

            // On BCM22, database rows with itype 35 are left out of the query.
            whereAnd=" and itype <>35 ";
        }

        arrayList.addAll(LocalDataBase.get_CmdArrayList(group_id, " and ctype = "+Commandtype.cmd_InitCommunication.ordinal()+whereAnd));

        return arrayList;
    }





    public String cmd_MuteLine(int i) {
        i = i / 100;
        if (G.un.is_BCM22_Type())
            return G.un.BCM_KLine_Target + d + "1";
        else
            return G.un.AWF_MultiLine + "05";
    }

    public String cmd_TimeOut() {

        if (G.un.is_BCM22_Type())
            return G.un.BCM_TimeOut;
        else
            return AWF_MultiLine;


    }


    /**
     * Command that sets the CAN target, chosen by device kind; WiFi falls through to the K-line
     * init header command.
     */
    public String cmd_setCanTarget()
    {
        return G.un.is_BCM22_Type() ?
                G.un.BCM_CAN_T
                :
                (G.un.is_ELM327_Type()?CipherClient.at_CRA()
                        :
                        (G.un.isASA_BT_Type()?CipherClient.ASAN_61()
                                :CipherClient.ASANWFI_KL_IH()));

    }

    /**
     * BCM22 turns multi-line off by resending the plain target; other devices send the multi-line
     * setting with 00.
     */
    public Request getMultiLineOff()
    {
        return G.un.is_BCM22_Type() ?
                G.un.getNewCmd(G.un.BCM_KLine_Target+d,"TGT")
                :
                G.un.getNewCmd(AWF_MultiLine +"00","");

    }

    public boolean NoInit()
    {
        return G.un.IsCanProtocol();
    }

    /**
     * These helpers read bracketed values out of attribute through G; BI counts only when its
     * value is T, ignoring case.
     */
    public int interMessageTime() {

        return G.GetIntFormBracket(attribute,"IMT");
    }
    public boolean BypassInit() {

        return G.GetStrFormBracket(attribute,"BI").equalsIgnoreCase("T");
    }
    public boolean HaveX() {

        return attribute.contains("X");
    }

    public String getAttribute(String s) {

        return G.GetStrFormBracket(attribute,s);
    }
    public int getAttributeInt(String s) {

        return G.to_int(getAttribute(s));
    }

    /**
     * Matches any text containing the BCM init prefix except exactly the init-state query.
     */
    public boolean isInitCmd(String cmd_text) {

        return cmd_text.contains(G.un.BCM_KLine_Init)&&!cmd_text.equals(G.un.BCM_GET_INIT_STATE);
    }

    /**
     * Takes the text between FW and ENC with dots removed, e.g. "FW 1.2.3 ENC" gives "123";
     * without FW it returns "0000".
     */
    public String getBCMVersion(String Version) {
        if(Version.indexOf("FW")>-1)
            return  Version.substring(Version.indexOf("FW")+3,Version.indexOf("ENC")-1).replace(".","");
        return "0000";
    }

    /**
     * Copies group and eid only when the menu has a positive group id, so earlier values stay
     * otherwise.
     */
    public void fillGroupIdFormSelectMenu() {
        if(G.SelectNote_ManMenu.cmdGroupId>0) {
            G.un.init_group_id = G.SelectNote_ManMenu.cmdGroupId;
            G.un.eid = G.SelectNote_ManMenu.eid;
        }

    }


    public ArrayList<Request> getCmdPIN(int pin) {

        ArrayList<Request> cc = new ArrayList<>();
        cc.add(getNewCmd(fixASA(CipherClient.ASAN_50()+" "+getP(pin))));
        return cc;
    }

    /**
     * Type 0 gives 00, types 2 and 3 give 03, and every other type gives 01.
     */
    private String GetSizPlacement(int i) {
        switch (i) {
            case 0:
                return "00";
            case 2:
            case 3:
                return "03";
        }
        return "01";
    }

    /**
     * Unlisted pins, including 7, fall back to 05.
     */
    private String getP(int pin) {
        String p = "05";
        switch (pin) {
            case 1:
                p = "01";
                break;
            case 2:
                p = "02";
                break;
            case 3:
                p = "03";
                break;
            case 6:
                p = "04";
                break;
            case 8:
                p = "06";
                break;
            case 9:
                p = "10";
                break;
            case 10:
                p = "0F";
                break;
            case 11:
                p = "0E";
                break;
            case 12:
                p = "0D";
                break;
            case 13:
                p = "0C";
                break;
            case 14:
                p = "0B";
                break;
            case 15:
                p = "0A";
                break;
        }
        return p;
    }

    /**
     * Maps type to the BCM format number; types 0, 2, 3, 7, 8 and 9 have their own values, and
     * every other type gives 1.
     */
    public int getBCM_Format(int type) {
        switch (type) {
            case 0:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            case 7:
                return 4;
            case 8:
                return 8;
            case 9:
                return 5;
        }
        return 1;
    }

}
