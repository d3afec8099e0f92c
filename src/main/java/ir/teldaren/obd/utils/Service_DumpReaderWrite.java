/*
 * Runs as a background service that either reads an ECU memory range into a fresh copy of a set's
 * stored file or writes a stored file back, block by block. onStartCommand loads the selected set
 * (mts) and its options from the intent. executeQueue then picks readDump or sendDump by the
 * operation type. Both walk an ordered command list from LocalDataBase: control commands run
 * directly and may jump elsewhere via getCurrentSeq, while range commands split an address span
 * into blocks sent through sendReq (read) or sendDownload (write). Shared fields carry the file
 * name, byte counters, retry count and loop counter across these calls, and outcomes go to a
 * history record and alerts.
 */
package ir.teldaren.obd.utils;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ir.teldaren.obd.Activity_MapDownload;
import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.listView.SNote_mtsdf;
import ir.teldaren.obd.utils.cn.cnMan;

import java.util.ArrayList;

public class Service_DumpReaderWrite extends Service_Abstract {


    /**
     * Return codes of sendDump. executeQueue acts only on SUCCESS_Download and ERROR_NO_AVAILABLE,
     * and a cancelled run returns 0.
     */
    private static final int PROGRESS = 0, ERROR = 11, SUCCESS_Download = 10, PROGRESS_START = 9, REFRESH_TREE = 11, ERROR_NO_AVAILABLE = 12;
    /**
     * mtsid selects the set loaded in onStartCommand. readType is the itype handed to readDump or
     * sendDump to filter commands.
     */
    public int Type, mtsid = 0, readType = 0;
    private String FileName;
    SNote_mtsdf mts;
    /**
     * OperationType 0 reads and any other value writes. loopError counts short replies in sendReq
     * and is cleared only by a full reply. msfid is the record made by CreateFile and removed by
     * DeleteLastFile.
     */
    int OperationType = 0, loopError = 0, msfid = 0;
    Tools tools = new Tools(G.context);
    /**
     * Holds one reply's hex text between receipt and writing, and is emptied after each write.
     */
    String bufferData = "";
    /**
     * bReadCounter sums the bytes that range commands ask for and bSaveCounter the bytes actually
     * written; readDump reports success only when they match. The two block sizes are defaults
     * that a command's C value replaces, and the new size then stays in force for later commands.
     */
    int bReadCounter = 0, bSaveCounter = 0, maxCountReadASA = 128, maxCountSendASAN = 100;


    /**
     * Opens the session with Run_Init_Cmd and closes it with runCloseSessionCmd, both for
     * G.un.init_group_id.
     */
    cnMan cnm = new cnMan();


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle b = intent.getExtras();

        FileName = b.getString("FileName");
        readType = b.getInt("iType");
        ServiceName = b.getString("ServiceName");
        OperationType = b.getInt("oType");//0 read/1write
        mtsid = b.getInt("mtsid");
        // Expects the query to match the set id; get(0) takes the first match, whose pattern, file
        // and command group ids the rest of the service uses.
        mts = LocalDataBase.GetNods_mtsdf(0, 0, "     dig_mts.id = " + mtsid).get(0);
        NotificationTitle = b.getString("NotificationTitle");
        NotificationText = b.getString("NotificationText");
        // The fields above are filled first, so they are already set when the base class's
        // onStartCommand runs.
        super.onStartCommand(intent, flags, startId);

        // Not sticky: a restart after the service is killed would bring no intent, and so no
        // file or set to work on.
        return START_NOT_STICKY;

    }

    /**
     * Pass counter for LOOP conditions in getCurrentSeq. It is one field for the whole run, so it
     * carries over between commands and returns to 0 only when a LOOP limit is reached.
     */
    int loop = 0;

    @Override
    protected void executeQueue() throws InterruptedException {

        // readDump reports its own outcome. For writes, sendDump's ERROR path has already shown
        // its alert and a cancel returns 0, so only the two cases below need handling here.
        if (OperationType == 0) {
            readDump(readType);
        } else {
            int res = sendDump(readType);
            switch (res) {
                case SUCCESS_Download:
                    CloseConception();
                    ShowMsgAlert(MessageBoxClass.MessageIconType.success, R.string.msg_download_complate, "", 0);
                    editHistory(getString(R.string.msg_Opr_Is_Compalte));
                    break;
                case ERROR_NO_AVAILABLE:
                    CloseConception();
                    ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.error_no_Download_Data_ecu, "", 0);
                    editHistory(getString(R.string.error_no_Download_Data_ecu));
                    break;


            }

        }


    }

    /**
     * Appends the text, in square brackets, to the current history record; an empty text leaves
     * history unchanged.
     */
    private void editHistory(String pattern) {

        if (!pattern.isEmpty()) {
            pattern = "[" + pattern + "]";
            LocalDataBase.updateHistory(pattern);

        }
    }

    private void newHistory() {

        // Opens the history record that editHistory later updates, keyed by the selected menu node
        // and this set's id.
        LocalDataBase.Insert_History(G.SelectNote_ManMenu.id, mts.id + "", 3, NotificationTitle);
    }

    /**
     * Reads one block at posSt and writes it into the dump file at the same offset. The address's
     * first byte is raised by digID, so with digID 0x40 a first byte 0x01 is sent as 0x41, while
     * the file offset still comes from posSt. A short reply is retried by a recursive call. The
     * eleventh short reply in a row raises an alert and leaves the block unwritten, which keeps
     * bSaveCounter below bReadCounter so readDump reports failure.
     */
    private void sendReq(Request reqst, int digID, String pattern, String posSt, int len, String Formula) {
        Run_Request rr = new Run_Request();

        reqst.cmd_text = getReadCmd(pattern, G.to_Hex(G.getBytePositionHexInt(posSt, 0) + digID) + G.getByteWithLen(posSt, 1, G.getByteLen(posSt)), len);
        Response r = rr.Exec_Cmd(reqst);
        // Without a formula, the echoed prefix cmd_resp is cut from the reply. With one, the value
        // is taken from G.un.LastRSP through the FND formula instead of from r.
        String resp = (Formula.isEmpty()) ? r.value.replaceFirst(reqst.cmd_resp, "").trim() : G.getExertionValue(Formula, G.un.LastRSP.value);
        byte data[] = G.ToByteArray(resp);

        if (isRunning) {


            if (data.length >= len) {

                bufferData += resp;
                // Counts the bytes of the whole reply rather than len, so a reply longer than
                // asked also breaks the equality readDump checks.
                bSaveCounter += G.ToByteArray(bufferData).length;
                // The file offset is posSt as an integer, so block addresses map onto file
                // positions. The file's secure flag is passed to ByteArray16BitSOP along with the
                // bytes.
                tools.updateDump(FileName, Tools.ByteArray16BitSOP(G.ToByteArray(bufferData), true, tools.getFileIsSecure(FileName)), G.HexToInt(posSt));
                bufferData = "";
                loopError = 0;
            } else {
                loopError++;
                if (loopError > 10) {
                    ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.msg_opr_Error, "" + G.HexToInt(posSt), 0);
                    editHistory(getString(R.string.msg_opr_Error) + G.HexToInt(posSt));

                } else {
                    sendReq(reqst, digID, pattern, posSt, len, Formula);
                }
            }


        } else {
            CancelService();

        }


    }


    private boolean closeAndReInit() throws CloneNotSupportedException {
        // Runs the init commands for G.un's init group and eid; only a result of 1 counts as
        // success.
        return cnm.Run_Init_Cmd(G.un.init_group_id, G.un.eid, null, false) == 1;
    }


    /**
     * Copies the set's original file to a name from createNewDumpFileName and registers the copy
     * under selectedItemName, keeping its id in msfid for DeleteLastFile. Returns the copy's name,
     * or an empty string when the copy fails, in which case no record is created.
     */
    private String CreateFile(String selectedItemName) {


        String mtsfFile = mts.m_file;

        String ORGFileName = mts.m_file, CopyFileName = tools.createNewDumpFileName(ORGFileName);

        if (tools.copyDumpFromOriginalToDump(ORGFileName, CopyFileName)) {

            msfid = LocalDataBase.Insert_mtsf_cmd(mtsid, CopyFileName, selectedItemName, "", "");

            mtsfFile = CopyFileName;
        } else {
            mtsfFile = "";
        }
        return mtsfFile;

    }

    private void CancelService() {

        stopService();

    }


    private String getReadCmd(String st, String len, int dnLen) {
        // Joins the command prefix, address and hex length, then spaces the result into byte
        // pairs.
        return G.addSpcToStrByte(st + len + G.to_Hex(dnLen));
    }


    /**
     * Reads every matching command of the read group in order into a new copy of the set's file.
     * Types 39 and 42 run as control commands and may redirect the loop; every other command
     * covers an ST..EN address range read in blocks. The file is kept only when all requested
     * bytes were saved; otherwise, or on an exception, the file and its record are deleted.
     */
    private void readDump(int readtype) {
        ShowMsgProgress(0, G.getStringResByID(R.string.btnCn_Connect_Caption), 0, MessageBoxClass.MessageIconType.crystal);

        try {
            // If init throws CloneNotSupportedException, the stack trace is printed and the read
            // goes on as if init had succeeded.
            if (!(closeAndReInit())) {

                ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.Connect_ecu_error_fail, "", 0);
                return;
            }


        } catch (CloneNotSupportedException e) {

            e.printStackTrace();
        }
        tools = new Tools(G.context);


        try {

            if (!isRunning)
                return;
            FileName = CreateFile(NotificationTitle);
            // Without a copy of the original there is no file to read into.
            if (FileName.isEmpty()) {
                ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.msg_read_Is_Not_Compate, "", 0);
                CloseConception();
                return;
            }
            G.un.fileName = FileName;
            newHistory();
            // A full-dump read selects commands of every itype.
            String strType = (readtype == G.CmdInfoType.FullDump.value) ? "" : " and itype =" + readtype;

            // Commands come from the set's read group (groupid_r) in the order LocalDataBase
            // returns them. The loop index is their position, which getCurrentSeq jumps refer to.
            ArrayList<Request> obj_List = LocalDataBase.get_CmdArrayList(mts.groupid_r, strType);
            if (obj_List.size() == 0) {
                ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.error_no_read_eata_ecu, "", 0);
                return;
            }


            for (int i = 0; i < obj_List.size(); i++) {
                if (!isRunning) {
                    CancelService();
                    return;
                }
                Request reqst = obj_List.get(i);

                if (reqst.cmd_type == Commandtype.cmd_Opr_RespIsImportant_39 || reqst.cmd_type == Commandtype.cmd_Condition_42) {
                    if (!isRunning)
                        return;

                    ShowMsgProgress(0, reqst.cmd_Desc, 1, MessageBoxClass.MessageIconType.crystal);

                    // Each pass appends the set's FN text to the attributes, so a command
                    // revisited by a jump gets it appended again.
                    String fn = G.GetStrFormAccolade(mts.m_pattern, "FN");
                    reqst.Attribute += fn;
                    Response r = new Run_Request().Exec_Cmd(reqst);

                    // Only type 39 aborts on failure; a failed condition (42) still goes through
                    // getCurrentSeq. The 7F code is shown only when it is positive.
                    if ((!r.success) & (reqst.cmd_type == Commandtype.cmd_Opr_RespIsImportant_39)) {
                        if (r.Error7FCode > 0) {
                            G.debug("zar_resp_resut", r.value + " 7fcode:" + r.Error7FCode);
                            ShowMsgAlert(MessageBoxClass.MessageIconType.error, 0, "", r.Error7FCode);
                            editHistory(getString(R.string.msg_opr_Error) + r.Error7FCode);
                        }
                        DeleteLastFile(FileName);
                        CloseConception();
                        return;
                    } else {

                        // A return of -1 or more becomes the new index, and the loop's i++ then
                        // moves one past it. So SEQ 1 restarts at the first command, and the
                        // default -2 leaves the order unchanged.
                        int currentSeq = getCurrentSeq(reqst, r);
                        if (r.formula.contains("IF")) {
                            G.debug("zar_resp_resut", "currentSeq:" + (currentSeq + 2));
                        }
                        if (currentSeq >= -1)
                            i = currentSeq;
                    }

                } else {


                    String[] Address = GetStEnAddress(reqst);
                    String posSt = Address[0], posEn = Address[1];
                    int digID = G.GetIntFormBracket(reqst.cmd_formula, "ECUDIEF");


                    // SPL gives per-block sizes and is used only when it lists more than one
                    // value; blocks beyond the list fall back to maxCountReadASA.
                    String[] size = G.GetStrFormBracket(reqst.Attribute, "SPL").split(",");

                    String fnd = G.GetStrFormAccolade(reqst.cmd_formula, "FND");
                    // The range is inclusive: ST 0x1000 and EN 0x11FF give 512 bytes.
                    int len = G.HexToInt(posEn) - G.HexToInt(posSt) + 1, j = 0, Len = len;


                    // Only commands with a formula count toward the bytes expected.
                    if (len > 0 && !reqst.cmd_formula.isEmpty())
                        bReadCounter += len;
                    if (!fnd.isEmpty())
                        maxCountReadASA = G.GetIntFormBracket(fnd, "C");

                    String pattern = reqst.cmd_text;

                    // Example with 512 bytes and blocks of 128: reads at 0x1000, 0x1080, 0x1100
                    // and 0x1180. Progress updates only on blocks 0, 20, 40 and so on; after the
                    // first block it shows (512-384)*100/512 = 25.
                    while (Len > 0) {
                        int len1 = maxCountReadASA;

                        if (size.length > 1 && size.length > j)
                            len1 = G.to_int(size[j]);
                        // each block starts after the bytes of the blocks before it (len - Len)
                        String addr = G.setHexByteLen(G.to_Hex((G.HexToInt(posSt) + (len - Len))), G.getByteLen(posSt));

                        // The last block is cut to the bytes left, so the read stops exactly at
                        // EN.
                        sendReq(reqst, digID, pattern, addr, (Len > len1) ? len1 : Len, fnd);

                        if (!isRunning) {
                            CancelService();

                            return;
                        } else {

                            Len -= len1;
                            if (j % 20 == 0)
                                ShowMsgProgress(((len - Len) * 100) / len, reqst.cmd_Desc, 1, MessageBoxClass.MessageIconType.crystal);
                            j++;
                        }


                    }
                }
            }//end for


            // bReadCounter > 0 keeps a run with no range commands from counting as a success.
            if (bReadCounter > 0 && (bReadCounter == bSaveCounter)) {
                refreshMainActivity();
                ShowMsgAlert(MessageBoxClass.MessageIconType.success, R.string.msg_Read_Is_Compalte, "", 0);
                editHistory(getString(R.string.msg_Opr_Is_Compalte));
            } else {

                ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.msg_read_Is_Not_Compate, "", 0);
                editHistory(getString(R.string.msg_opr_Error));

                DeleteLastFile(FileName);
                CloseConception();

            }

        } catch (Exception e) {

            ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.msg_read_Is_Not_Compate, "", 0);
            editHistory(getString(R.string.msg_opr_Error));
            DeleteLastFile(FileName);
            G.ExceptionHandel(e);
        }

    }


    /**
     * Evaluates the IF parts of a command's formula against the reply and returns a target
     * position minus 2, or -2 to carry on. Parts are comma-separated and checked in order. In a
     * part whose condition holds, LOOP, SLEEP and SEQ are applied in that order, and the first
     * part that returns ends the search. Example: SEQ 5 returns 3, and the caller's i++ makes
     * index 4, the fifth command.
     */
    private int getCurrentSeq(Request cmd, Response r) {
        Tools tl = new Tools(G.context);


        Run_Request rr = new Run_Request();

        int loopExit = 0;
        try {
            // Replies whose formula has no IF never redirect.
            if (r.formula.contains("IF")) {
                // The command's formula is filled in with the reply's main value before the
                // conditions are evaluated.
                String formula = rr.make_expression(cmd.cmd_formula, r.mainValue, cmd.cmd_type, null);

                String msgPattern, tmp[] = formula.split(",");
                for (int i = 0; i < tmp.length; i++) {
                    boolean calcCon = tl.calcCondition(G.GetStrFormAccolade(tmp[i], "IF"));
                    if (calcCon) {

                        int msgid = G.GetIntFormBracket(tmp[i], "MSGID");
                        msgPattern = LocalDataBase.get_propName(msgid);
                        if (!msgPattern.isEmpty()) {
                        }
                        // LOOP n lets a part fall through to its SEQ jump n times, restoring
                        // cmd_text from the database on each pass. On the next pass the counter
                        // resets and LOOPEXIT becomes the target instead.
                        int loop = G.GetIntFormBracket(tmp[i], "LOOP");
                        if (loop > 0) {
                            String cmd_text = (this.loop >= loop) ? cmd.cmd_text : LocalDataBase.getCmdTxt(cmd.cmd_id);
                            cmd.cmd_text = cmd_text;
                            if (this.loop >= loop) {
                                this.loop = 0;
                                return G.GetIntFormBracket(tmp[i], "LOOPEXIT") - 2;
                            }
                            this.loop++;
                        }
                        int SLEEP = G.GetIntFormBracket(tmp[i], "SLEEP");
                        if (SLEEP > 0) {
                            G.debug("zar_resp_resut", r.value + " Sleep:" + SLEEP);
                            // SLEEP pauses the service thread for that many milliseconds before
                            // any jump.
                            Thread.sleep(SLEEP);

                        }
                        if (G.GetIntFormBracket(tmp[i], "SEQ") > 0)
                            return G.GetIntFormBracket(tmp[i], "SEQ") - 2;

                    }
                }


            }

        } catch (InterruptedException e) {
            // An interrupted sleep is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }


        return loopExit - 2;

    }


    /**
     * Works out the start and end address of a read command, defaulting to ST and EN from the
     * command formula. When the command's A1 or A2 attribute contains D and the set has that
     * value, the address is built from the set's A1 or A2 bytes with the CF or DF offsets. A2 is
     * applied after A1, so it wins when both match, the same precedence sendDump uses.
     */
    private String[] GetStEnAddress(Request reqst) {
        String A1 = G.GSFB(mts.m_pattern, "A1"), A2 = G.GSFB(mts.m_pattern, "A2");

        String posSt = G.GSFB(reqst.cmd_formula, "ST");
        String posEn = G.GSFB(reqst.cmd_formula, "EN");
        G.debug("zar_resp_resut", "Set: " + posSt + " EN: " + posEn);
        if ((G.GSFB(reqst.Attribute, "A1").contains("D")) && !A1.isEmpty()) {
            int CF1 = G.GIFB(mts.m_pattern, "CF1"), CF2 = G.GIFB(mts.m_pattern, "CF2");

            // Start: A1's byte 1 less CF1, followed by bytes 2 to 4. End: bytes 5 to 8 taken as
            // one number, plus CF2.
            posSt = G.to_Hex(G.getBytePositionHexInt(A1, 1) - CF1) + " " + G.getByteWithLen(A1, 2, 4);

            posEn = G.to_Hex(G.HexToInt(G.getByteWithLen(A1, 5, 8)) + CF2);
            G.debug("zar_resp_resut", "Set: " + posSt + " EN: " + posEn + " A2:" + mts.m_pattern);
        }

        if ((G.GSFB(reqst.Attribute, "A2").contains("D")) && !A2.isEmpty()) {

            int DF1 = G.GIFB(mts.m_pattern, "DF1"), DF2 = G.GIFB(mts.m_pattern, "DF2");
            posSt = G.to_Hex(G.getBytePositionHexInt(A2, 1) - DF1) + " " + G.getByteWithLen(A2, 2, 4);

            // End: the start's first byte plus A2 byte 5 forms the leading hex, followed by A2
            // bytes 6 to 8 plus DF2.
            posEn = G.to_Hex((G.getBytePositionHexInt(posSt, 0)) + G.getBytePositionHexInt(A2, 5));
            posEn = posEn + G.to_Hex(G.HexToInt(G.getByteWithLen(A2, 6, 8)) + DF2);
            G.debug("zar_resp_resut", "Set: " + posSt + " EN: " + posEn + " A2:" + mts.m_pattern);
        }

        return new String[]{posSt, posEn};
    }

    /**
     * Reloads the list of Activity_MapDownload on the UI thread, if that activity has an instance,
     * so the new file appears.
     */
    private void refreshMainActivity() {

        G.currentactivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Activity_MapDownload mda = Activity_MapDownload.instance;
                if (mda != null) mda.LoadGridLst();
            }
        });

    }


    /**
     * Writes the set's file back through the download group (groupid_d) commands whose ctype is in
     * getCmdTypes and whose itype matches. Ranges over one byte go out in blocks via sendDownload;
     * other commands are sent whole, possibly with text from the set's pattern. Returns
     * SUCCESS_Download when the last command succeeded, ERROR on a failed block,
     * ERROR_NO_AVAILABLE for no commands, and 0 for a cancel, a failed type-39 command or an
     * exception.
     */
    private int sendDump(int type) {
        tools = new Tools(G.context);
        boolean suc = false;
        Response r;

        try {
            newHistory();
            String ctypes = getCmdTypes(), strCtype = " and ctype in (" + ctypes + ") and itype=" + type;
            ArrayList<Request> obj_List = LocalDataBase.get_CmdArrayList(mts.groupid_d, strCtype);

            if (obj_List.size() == 0)
                return ERROR_NO_AVAILABLE;

            for (int i = 0; i < obj_List.size(); i++) {


                if (!isRunning)
                    return 0;


                Request reqst = obj_List.get(i);

                // CANCEL 1 shows the progress box with an end button.
                if (G.GIFB(reqst.Attribute, "CANCEL") == 1)
                    ShowMsgProgress(0, reqst.cmd_Desc, 0, MessageBoxClass.MessageIconType.crystal, MessageBoxClass.MessageButtonProgressType.end);
                else
                    ShowMsgProgress(0, reqst.cmd_Desc, 0, MessageBoxClass.MessageIconType.crystal);
                String fn = G.GetStrFormAccolade(mts.m_pattern, "FN");
                reqst.Attribute += fn;


                String A1 = G.GSFB(mts.m_pattern, "A1");
                String A2 = G.GSFB(mts.m_pattern, "A2");
                int stenid = G.GIFB(reqst.Attribute, "STEN");
                // The STEN block is looked up in the set's pattern by the command's STEN number.
                String strstn = G.GSFA(mts.m_pattern, "STEN" + stenid);

                String posSt, posEn;

                // Address precedence: A2 with D, then A1 with D, then the set's STEN block, then
                // ST/EN in the formula.
                if ((G.GSFB(reqst.Attribute, "A2").contains("D")) && !A2.isEmpty()) {
                    int DF1 = G.GIFB(mts.m_pattern, "DF1"), DF2 = G.GIFB(mts.m_pattern, "DF2");
                    posSt = G.to_Hex(G.getBytePositionHexInt(A2, 1) - DF1) + " " + G.getByteWithLen(A2, 2, 4);

                    posEn = G.to_Hex((G.getBytePositionHexInt(posSt, 0)) + G.getBytePositionHexInt(A2, 5));
                    posEn = posEn + G.to_Hex(G.HexToInt(G.getByteWithLen(A2, 6, 8)) + DF2);
                    G.debug("zar_resp_resut", "Set: " + posSt + " EN: " + posEn + " P:" + mts.m_pattern);
                } else if ((G.GSFB(reqst.Attribute, "A1").contains("D")) && !A1.isEmpty()) {
                    int CF1 = G.GIFB(mts.m_pattern, "CF1"), CF2 = G.GIFB(mts.m_pattern, "CF2");

                    posSt = G.to_Hex(G.getBytePositionHexInt(A1, 1) - CF1) + " " + G.getByteWithLen(A1, 2, 4);

                    posEn = G.to_Hex(G.HexToInt(G.getByteWithLen(A1, 5, 8)) + CF2);
                    G.debug("zar_resp_resut", "Set: " + posSt + " EN: " + posEn + " P:" + mts.m_pattern);
                } else if (stenid > 0 && !strstn.isEmpty()) {
                    posSt = G.GSFB(strstn, "ST");
                    posEn = G.GSFB(strstn, "EN");
                    G.debug("zar_resp_resut", "Set: " + posSt + " EN: " + posEn + " P:" + mts.m_pattern);
                } else {
                    posSt = G.GSFB(reqst.cmd_formula, "ST");
                    posEn = G.GSFB(reqst.cmd_formula, "EN");
                }


                // C in the formula sets the block size; values of 0 or 1 keep the previous size.
                int digID = G.GetIntFormBracket(reqst.cmd_formula, "ECUDIEF"), fnd = G.GetIntFormBracket(reqst.cmd_formula, "C"), len = G.HexToInt(posEn) - G.HexToInt(posSt) + 1, Len = len;

                if (fnd > 1)
                    maxCountSendASAN = fnd;

                // A range of one byte or less is sent as a single command rather than in blocks.
                if (len > 1) {

                    if (len > 0 && !reqst.cmd_formula.isEmpty())
                        bReadCounter += len;

                    String pattern = reqst.cmd_text, dt = "";
                    int j = 0, n = 0;
                    // Example with start 0x2000, 250 bytes and blocks of 100: blocks at 0x2000,
                    // 0x2064 and 0x20C8 of 100, 100 and 50 bytes, with progress 0, 40 and 80.
                    while (Len > 0) {
                        int prs = (j * maxCountSendASAN) * (100);
                        prs /= (len);

                        String npSt = G.to_Hex(G.HexToInt(posSt) + (j * maxCountSendASAN));
                        // The block address is padded to the byte count of posSt.
                        String posst = setByte(posSt, npSt);
                        // Progress is shown every 150 blocks when isMakeData is set, otherwise
                        // every 15.
                        if (G.pc.isMakeData)
                            n = 150;
                        else
                            n = 15;
                        if (dt.isEmpty() && (j % n == 0)) {
                            dt = G.getByteWithLen(posst, 0, 2, false);
                            ShowMsgProgress(prs, reqst.cmd_Desc + "\nAdd: 0x" + dt.toUpperCase(), 1, MessageBoxClass.MessageIconType.crystal);
                        }


                        r = sendDownload(reqst, pattern, digID, posst, (Len > maxCountSendASAN) ? maxCountSendASAN : Len, j);
                        // suc keeps only the latest command's result, which decides the final
                        // return.
                        suc = r.success;

                        // a skipped block suppresses the progress update of the next one
                        dt = (r.min == 112233) ? "112233" : "";

                        if (isRunning & suc) {


                            Len -= maxCountSendASAN;
                            j++;
                        } else {
                            CloseConception();
                            ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.msg_opr_Error, "", r.Error7FCode);
                            // The history tells a cancel apart from a failure, and logs the
                            // failure code in hex.
                            editHistory((!isRunning) ? getString(R.string.Msg_Cancel) : getString(R.string.msg_opr_Error) + "0x" + G.to_Hex(r.Error7FCode));
                            return ERROR;
                        }

                    }
                } else {

                    Run_Request rrr = new Run_Request();
                    reqst.cmd_text = SetAraCmdFromPattern(reqst);

                    r = rrr.Exec_Cmd(reqst);
                    suc = r.success;
                    int isImportatCMD = (reqst.cmd_type == Commandtype.cmd_Opr_RespIsImportant_39) ? 1 : 0;
                    // A failed type-39 command ends the write with 0 after its own alert; other
                    // failures go on to getCurrentSeq as in readDump.
                    if ((!suc) & (isImportatCMD == 1)) {
                        CloseConception();
                        ShowMsgAlert(MessageBoxClass.MessageIconType.error, 0, "", r.Error7FCode);
                        editHistory(getString(R.string.msg_opr_Error) + r.Error7FCode);
                        return 0;
                    } else {

                        int currentSeq = getCurrentSeq(reqst, r);
                        if (currentSeq >= -1)
                            i = currentSeq;
                    }
                }

            }
            if (suc)
                return SUCCESS_Download;
        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
        return 0;
    }

    /**
     * Ordinals of the four command types allowed in a write, comma-joined for the ctype in (...)
     * filter.
     */
    private String getCmdTypes() {
        return Commandtype.cmd_Operation.ordinal() + "," + Commandtype.cmd_Opr_RespIsImportant_39.ordinal() + "," + Commandtype.cmd_Condition_42.ordinal() + "," + Commandtype.cmd_MessageBox_29.ordinal();
    }

    /**
     * Replaces the command text with the set's A2, A1 or A0 value, checked in that order, when the
     * command's attribute for it contains S and the set's value is non-empty; otherwise keeps
     * cmd_text.
     */
    private String SetAraCmdFromPattern(Request reqst) {

        String A2 = G.GSFB(reqst.Attribute, "A2");
        if (A2.contains("S")) {
            A2 = G.GSFB(mts.m_pattern, "A2");
            if (!A2.isEmpty()) return A2;
        }

        String A1 = G.GSFB(reqst.Attribute, "A1");
        if (A1.contains("S")) {
            A1 = G.GSFB(mts.m_pattern, "A1");
            if (!A1.isEmpty()) return A1;
        }

        String A0 = G.GSFB(reqst.Attribute, "A0");
        if (A0.contains("S")) {
            A0 = G.GSFB(mts.m_pattern, "A0");
            if (!A0.isEmpty()) return A0;
        }

        return reqst.cmd_text;
    }

    private void CloseConception() {


        cnm.runCloseSessionCmd(G.un.init_group_id);
    }

    /**
     * Pads pst to as many bytes as posSt has, so block addresses keep the width of the start
     * address.
     */
    private String setByte(String posSt, String pst) {
        int len = G.ToByteArray(posSt).length;
        return G.setHexByteLen(pst, len);
    }

    /**
     * Builds and sends one write block, filling the command pattern with len bytes read from the
     * file at offset posSt. Placeholders are replaced in the order RNO, POS, LEN, XX and CHK, so
     * the checksum covers the finished frame.
     */
    private Response sendDownload(Request reqst, String pattern, int digID, String posSt, int len, int j) {
        Run_Request rr = new Run_Request();
        Response r = new Response();
        // The same first-byte shift by digID as in sendReq.
        String st, AddrSt = G.to_Hex(G.getBytePositionHexInt(posSt, 0) + digID) + G.getByteWithLen(posSt, 1, G.getByteLen(posSt));
        String dNloadStr = tools.readDumpStr(FileName, G.HexToInt(posSt), len, tools.getFileIsSecure(FileName));

        // A block made up only of the IGNORALL value, spaces ignored, is not sent; success is
        // reported with min 112233 as the skip marker.
        if (reqst.cmd_formula.contains("IGNORALL")) {
            String ignorAll = G.GSFB(reqst.cmd_formula, "IGNORALL");

            if (G.replSpc(dNloadStr).replace(ignorAll, "").isEmpty()) {
                r.success = true;
                r.min = 112233;
                return r;
            }
        }

        if ((dNloadStr != null) && (!dNloadStr.isEmpty())) {
            if (pattern.contains("RNO")) {
                // Block counter (j + 1) mod 256, so j 255 wraps to 0; a space is appended to the
                // pattern.
                st = G.to_Hex((j + 1) % 256);
                pattern = pattern.replace("RNO", st) + " ";
            }
            if (pattern.contains("POS")) {
                st = AddrSt;
                pattern = pattern.replace("POS", st);
            }
            if (pattern.contains("LEN")) {
                st = G.to_Hex(len);
                pattern = pattern.replace("LEN", st);
            }
            if (pattern.contains("XX")) {
                pattern = pattern.replace("XX", dNloadStr);
            }
            if (pattern.contains("CHK")) {
                // CRC-16/X.25 is computed over the frame with the CHK token removed, then put in
                // its place.
                String xx = pattern.replace("CHK", "");
                st = tools.Crc16X25(xx);
                pattern = pattern.replace("CHK", st);
                reqst.cmd_text = pattern;
            } else
                reqst.cmd_text = pattern;

            r = rr.Exec_Cmd(reqst);
        } else {
            // When the file gives no data, nothing is sent and the new Response is returned as
            // created.
            ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.msg_read_is_Empy_in, "pos:" + G.HexToInt(posSt), 0);
        }
        return r;
    }


    /**
     * Returns the text from three characters after the first "12" up to the first "."; for
     * example, "AB12-3456.7" gives "3456". Without either marker it returns "0000".
     */
    private String getVersion(String data) {
        int sv = data.indexOf("12");
        if (sv > -1 && data.indexOf(".") > -1) {
            sv = data.indexOf("12") + 3;
            int ev = data.indexOf(".");
            return data.substring(sv, ev);
        }
        return "0000";

    }

    /**
     * Removes both the record created by CreateFile and the file itself.
     */
    private void DeleteLastFile(String FileName2) {

        LocalDataBase.Delete_mtsf(msfid);
        tools.deleteFile(FileName2);

    }

    /**
     * Sends a local broadcast with action NOW and the page number as the string extra TYPE.
     */
    private void LoadGrid(int Page) {
        Intent intent = new Intent();
        intent.putExtra("TYPE", Page + "");
        intent.setAction("NOW");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


}
