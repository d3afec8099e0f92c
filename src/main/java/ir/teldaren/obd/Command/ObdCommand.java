/*
 * Runs one OBD command over a byte stream and keeps its reply for subclasses to interpret. run()
 * locks on ObdCommand.class, sets the static cnMan.btJobBusy to busy, and only when the socket
 * check passes does it drain stale input, call sendCommand, then readResult, then set the state to
 * pending. sendCommand picks the byte form from the connection type and the send flags.
 * readRawData picks a reader from G.pc.deviceType, the WiFi check and the timing fields, and
 * stores its text in rawData. fillBuffer then cleans rawData into buffer_sting, buffer_byte and
 * CmdNoData, and subclasses supply getCalculatedResult, getFormattedResult and getName on top of
 * these.
 */
package ir.teldaren.obd.Command;

import ir.teldaren.obd.enums.DeviceTypeEnum;
import ir.teldaren.obd.exceptions.BusInitException;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.ResponseException;
import ir.teldaren.obd.exceptions.StoppedException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.exceptions.UnknownErrorException;
import ir.teldaren.obd.exceptions.UnsupportedCommandException;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.cn.BluetoothManager;
import ir.teldaren.obd.utils.cn.cnMan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;

public abstract class ObdCommand {

    public DeviceTypeEnum DeviceOnly;
    /**
     * 1-based position of this command's bit in the string given to isSupportedCMD; zero or below
     * makes isSupportedCMD return false.
     */
    protected int DtcPIDNumber;
    /**
     * End and start times in epoch milliseconds, which run() takes around the send and read of a
     * connected run.
     */
    private long end;
    private long start;
    /**
     * Each instance has its own cnMan, used for the socket check before sending and reading and
     * for the disconnect after a write error.
     */
    cnMan cnm = new cnMan();
    /**
     * checkForErrors tries these in array order and throws the first one whose isError accepts
     * rawData, so earlier entries take priority. Each must be a ResponseException subclass with an
     * accessible no-argument constructor.
     */
    private final Class<?>[] ERROR_CLASSES = {UnableToConnectException.class, BusInitException.class, NoDataException.class, StoppedException.class, UnknownErrorException.class, UnsupportedCommandException.class};
    /**
     * Filled by fillBuffer with one value per hex pair of rawData; it stays empty whenever the
     * cleaned reply is not pure uppercase hex.
     */
    protected ArrayList<Integer> buffer_byte = null;
    protected String buffer_sting = "";
    protected boolean useImperialUnits = false;
    /**
     * Replaced on every read; readRawData sets it to "" when the socket check fails, so a reply
     * from an earlier run cannot stand in for a missing one.
     */
    protected String rawData = "";
    public boolean validateCmd=false;
    public boolean CmdNoData = false;
    /**
     * Milliseconds sendCommand sleeps after flushing, unless the WiFi rule in sendCommand skips
     * it.
     */
    protected long responseDelayInMs;
    /**
     * Command text; it is also the key for equals and hashCode.
     */
    protected String cmd = null;
    protected int cmdid;
    /**
     * Its cmd_resp is the one-character terminator that ReadDataForBCM22_1Byte stops on.
     */
    public Request Cmd;
    /**
     * NoDelimiterSnd writes cmd as-is without a trailing carriage return, NoDelimiterRec selects
     * the single-byte BCM22 reader, and SendHexData sends the bytes G.ToByteArray builds from cmd.
     */
    public boolean NoDelimiterSnd, NoDelimiterRec, SendHexData;
    public boolean multiLine;

    /**
     * Milliseconds for ReadDataForBCM22_Timing: timeoutRsp bounds the wait for the first byte and
     * timeoutData the gap after each byte. A timeoutData above zero is what selects that reader.
     */
    public int timeoutData,timeoutRsp;

    /**
     * timeoutRsp comes before timeoutData in this parameter list, and the copy constructor passes
     * them in that order. Each instance gets its own empty buffer_byte.
     */
    public ObdCommand(String cmd, long delay, int id, boolean NoDelimiterSnd, boolean multiline, Request CnCmd, boolean NoDelimiterRec, boolean hexSend,int timeoutRsp,int timeoutData) {
        super();
        this.responseDelayInMs = delay;
        this.cmd = cmd;
        this.cmdid = id;
        this.Cmd = CnCmd;
        this.NoDelimiterSnd = NoDelimiterSnd;
        this.NoDelimiterRec = NoDelimiterRec;
        this.SendHexData = hexSend;
        this.multiLine = multiline;
        this.timeoutData=timeoutData;
        this.timeoutRsp=timeoutRsp;
        this.buffer_byte = new ArrayList<Integer>();
    }

    /**
     * Every "XX" in cmd is replaced by the G.to_Hex text of the value G.un.getCmdCount returns for
     * cmd with the "XX" removed, and the result is trimmed.
     */
    private String replaceXX(String cmd) {

        String cmdCount = G.to_Hex(G.un.getCmdCount(cmd.replace("XX", "")));
        return cmd.replace("XX", cmdCount).trim();
    }

    /**
     * All parameters are ignored. Only the delay and the two flags are set, so cmd, Cmd and
     * buffer_byte stay null.
     */
    private ObdCommand(String cmd, Long delay, int id, boolean NoDelimiterMode, boolean multiLine,int timeoutDataObd,int timeoutRspObd) {
        this.responseDelayInMs = 0;
        this.validateCmd = false;
        this.CmdNoData = false;
    }

    /**
     * Copy constructor.
     *
     * @param other an {@link ObdCommand} object.
     */
    public ObdCommand(ObdCommand other) {
        // The Request object is shared with the other command, not rebuilt. rawData, buffers and
        // timestamps start fresh rather than being copied.
        this(other.cmd, other.responseDelayInMs, other.cmdid, other.NoDelimiterSnd, other.multiLine, other.Cmd, other.NoDelimiterRec, other.SendHexData, other.timeoutRsp, other.timeoutData);
    }

    /**
     * <p>Run the OBD command.</p>
     * <p>
     * The OBD command will first be sent to the OBD device, then the result
     * will be read. Nothing is done when the socket is not connected.
     * </p>
     *
     * @param in  the {@link InputStream} to read bytes from.
     * @param out the {@link OutputStream} to write bytes to.
     * @throws java.io.IOException if any.
     * @throws InterruptedException
     */
    public void run(InputStream in, OutputStream out) throws IOException,
            InterruptedException {
        // Locking on the class lets only one command of any subclass use the link at a time, which
        // matches the single static busy state.
        synchronized (ObdCommand.class) {
            try {
                cnMan.btJobBusy = BluetoothManager.bTBusyStateEnum.busy;
                // When the check fails, nothing is sent or read and the result fields keep their
                // earlier values.
                if (cnm.IsConnectSocket(G.prefs)) {
                    start = System.currentTimeMillis();

                    // Bytes left over from an earlier exchange are dropped so that the reply read
                    // next belongs to this command.
                    ClearBufferInputStream(in);

                    sendCommand(out);
                    readResult(in);
                    end = System.currentTimeMillis();

                    setPendingBTState();
                }

            } catch (IOException ex) {
                // An IOException that reaches this level still moves the busy state to pending
                // before it is handed to G.ExceptionHandel.
                setPendingBTState();
                G.ExceptionHandel(ex, "");

            }
        }

    }

    void setPendingBTState() {
        cnMan.btJobBusy = BluetoothManager.bTBusyStateEnum.pending;
    }

    /**
     * Skips whatever is already buffered. Errors are printed and not thrown, so run() still goes
     * on to send.
     */
    private void ClearBufferInputStream(InputStream in) {
        try {
            if (in.available() > 0) {

                in.skip(in.available());

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Three ways to send: raw bytes for the ASA Bluetooth type, the WiFi ASAN type or SendHexData,
     * and text otherwise. Errors are handled here and never reach run().
     */
    protected void sendCommand(OutputStream out) {

        try {

            // On the WiFi ASAN link, a 5 ms pause comes before every write.
            if (G.IsCnnTypeWiFi_ASAN()) {
                Thread.sleep(5);
            }

            G.debug("dg_resp_tread", "sendCommand" + cmd);

            G.AddCmdLog(cmdid, "CMD : " + G.un.getCommandText(cmd), "", 1);

            if (G.un.isASA_BT_Type() || G.IsCnnTypeWiFi_ASAN() || SendHexData == true) {// raw bytes are sent without a trailing \r

                // G.GlobalBuffer is cleared before each raw-byte write.
                G.GlobalBuffer = "";

                // With SendHexData, the bytes come from cmd itself; otherwise they come from the
                // G.un.getCommandText form of cmd.
                if (SendHexData == true) {

                    byte[] bytes = G.ToByteArray(cmd);
                    out.write(bytes);

                } else {
                    byte[] bytes = G.ToByteArray(G.un.getCommandText(cmd));
                    out.write(bytes);

                }

            } else {


                // With NoDelimiterSnd, the raw cmd string is written in the platform default
                // charset; otherwise the getCommandText form is written with a carriage return
                // appended.
                if (NoDelimiterSnd)
                    out.write(cmd.getBytes());
                else
                    out.write((G.un.getCommandText(cmd) + "\r").getBytes());

            }
            out.flush();
            G.debug("diag_check_Data_SD", G.un.getCommandText(cmd));


            // The delay is skipped only on WiFi ASAN with less than 250 ms. For example, WiFi with
            // 200 sleeps 0, WiFi with 300 sleeps 300, and other links with 200 sleep 200. A delay
            // of zero or below never sleeps.
            if (!(G.IsCnnTypeWiFi_ASAN() && responseDelayInMs < 250))
                if (responseDelayInMs > 0) {
                    Thread.sleep(responseDelayInMs);
                }
        } catch (IOException e) {

            // A failed write is logged and the socket is disconnected, but nothing is rethrown.
            // run() still calls readResult, and readRawData's own socket check decides whether a
            // read happens.
            G.AddCmdLog(cmdid, "CMD_ERROR" + "[" + cmd + "]", "", 0);

            G.ExceptionHandel(e, "sendCommand");
            G.debug("diag_bt_write_error", "" + e.toString());
            cnm.disconnectSocket();

        } catch (Exception ex) {
            // This also catches the InterruptedException from the sleeps, and nothing is rethrown.
            G.ExceptionHandel(ex, "");
        }

    }

    /**
     * fillBuffer depends on the rawData that readRawData just set. If the read throws, fillBuffer
     * is skipped and rawData, buffer_sting, buffer_byte and CmdNoData keep their earlier values.
     */
    protected void readResult(InputStream in) throws IOException {
        try {
            readRawData(in);
            fillBuffer();
        } catch (Exception ex) {
            G.ExceptionHandel(ex, "");
        }
    }


    /**
     * Cleans rawData in place. The order matters because later patterns expect the double spaces
     * and colon-space pairs to be gone already.
     */
    protected void fillBuffer() {
        G.debug("dg_resp_resut", G.un.getCommandText(cmd) + "  resp=" + rawData);

        // One pass turns each non-overlapping pair of spaces into one, so four spaces become two.
        // The second pass brings them down to one.
        rawData = rawData.replaceAll("  ", " ");
        // Removing colon-space joins a line label to its data, for example "0: 41 0C" becomes "041
        // 0C".
        rawData = rawData.replaceAll(": ", "");
        rawData = rawData.replace("  ", " ");
        // "BUS INITOK" is listed before "BUS INIT" so the longer marker is removed whole. In this
        // regex, "..." in front of OK matches any three characters, and every "<" is removed as
        // well.
        rawData = rawData.replaceAll("(NRP!)|(BUS INITOK)|(BUS INIT)|(...OK)|(BUSINIT)|(CAN ERROR)" +
                "|(BUFFER FULL)|(DATA ERROR)|(<)", "");
        rawData = rawData.replace("NRP!", "");

        rawData = rawData.trim();
        // Runs after trim, so only inner line breaks followed by a space are folded into a single
        // carriage return.
        rawData = rawData.replace("\r\n ", "\r");

        // This is true only when the whole cleaned reply is NO DATA, spaced or not, in any case.
        CmdNoData = rawData.replace(" ", "").equalsIgnoreCase("NODATA");

        // buffer_sting keeps the cleaned text with its spaces and carriage returns.
        buffer_sting = rawData;

        buffer_byte.clear();
        // The match must cover the whole string, so any space, carriage return or lowercase letter
        // leaves buffer_byte empty. Lowercase does not arise because readRawData uppercases first.
        if (rawData.matches("([0-9A-F])+")) { //check if rawData is a hex-string
            int begin = 0;
            int end = 2;
            // Pairs are read left to right. "410C1AF8" gives 0x41, 0x0C, 0x1A, 0xF8, and with an
            // odd length such as "410" the last digit is dropped.
            while (end <= rawData.length()) {
                buffer_byte.add(Integer.decode("0x" + rawData.substring(begin, end)));
                begin = end;
                end += 2;
            }
        }


    }


    /**
     * The reader checks are separate ifs, not else-if, so when more than one holds, each matching
     * reader runs in turn on the same stream and the last one's result is kept. If none holds,
     * rawData becomes "".
     */
    protected void readRawData(InputStream inputstream) throws IOException, InterruptedException {
        StringBuilder res = new StringBuilder();

        if (!cnm.IsConnectSocket(G.prefs)) {
            // No reply came, so none from an earlier run may stand for it.
            rawData = "";
            return;

        }
        if (G.pc.deviceType == DeviceTypeEnum.ELM327)
            res = ReadDataFormElm327(inputstream);

        if (G.pc.deviceType == DeviceTypeEnum.OTHERS)
            res = ReadDataForTELDAREN2(inputstream);

        if (G.IsCnnTypeWiFi_ASAN())
            res = ReadDataForTELDAREN_WIFI(inputstream);

        if (G.pc.deviceType == DeviceTypeEnum.TELDAREN)
            res = ReadDataForTELDAREN(inputstream, "0D0D3E", true);

        // For BCM22, a timeoutData above zero selects the timing reader. Otherwise NoDelimiterRec
        // selects the single-byte reader with 1000 ms, and the default is the carriage-return
        // counting reader with 5000 ms.
        if (G.pc.deviceType == DeviceTypeEnum.TELDAREN_BCM22) {

            if (timeoutData > 0) {

                res = ReadDataForBCM22_Timing(inputstream, timeoutRsp, timeoutData);

            } else if (NoDelimiterRec)
                res = ReadDataForBCM22_1Byte(inputstream, 1000);
            else {
                res = ReadDataForBCM22_TimeOut(inputstream, 5000);
            }

        }


        // Every "SEARCHING" and ">" is removed before uppercasing. The uppercasing is what lets
        // fillBuffer's uppercase hex check accept replies sent in lowercase.
        rawData = res.toString().replaceAll("SEARCHING|>", "").toUpperCase();
        G.debug("diag_diag_data_row=", rawData);
        G.AddCmdLog(cmdid, G.un.getCommandText(cmd), rawData, 2);

    }


    /**
     * Works like ReadDataForBCM22_TimeOut but takes characters from the front of the shared static
     * cnMan.stackBuffer, removing each one it reads. It waits 50 ms first and then polls without
     * sleeping until the deadline.
     */
    public StringBuilder ReadDataForBCM22_TimeBuffer(int timeout) throws InterruptedException {
        StringBuilder res = new StringBuilder();
        StringBuilder tmp = new StringBuilder();
        char ASCII_RETURN = '\r';

        long timeoutStep = timeout;
        long timeoutAvailabe = System.currentTimeMillis() + timeoutStep;

        G.debug("dg_resp_tread", "ReadDataForBCM22_TimeOut_start");

        // bcmReturn counts the carriage returns still expected: 3 for BCM_GetAccess and 1
        // otherwise. Reading ends when it reaches zero.
        int bcmReturn = 1;
        if (cmd.equals(G.un.BCM_GetAccess))
            bcmReturn = 3;

        Thread.sleep(50);

        while (System.currentTimeMillis() <= timeoutAvailabe) {
            if (cnMan.stackBuffer.length() > 0) {

                G.debug("dg_resp_resut_buffer", cnMan.stackBuffer.toString());
                char c = cnMan.stackBuffer.charAt(0);
                cnMan.stackBuffer.deleteCharAt(0);


                G.debug("dg_resp_tmp", tmp.toString());
                // A carriage return that brings the count to zero is not added to res. For the
                // reply "12,34\r56\r", the comma raises the count to 2, the first CR lowers it to
                // 1 and is kept, and the second CR ends the read with res "1234\r56".
                if (c == ASCII_RETURN)
                    bcmReturn--;

                // a separator extends the wait, except for K-line init, version and long CAN-S commands
                if (((c == ',') | (c == '~'))
                        & !cmd.startsWith(G.un.BCM_KLine_Init)
                        & !cmd.startsWith(G.un.BCM_Get_Ver)
                        & !(cmd.startsWith(G.un.BCM_CAN_S) & cmd.length() > 6)
                ) {
                    // Each counted separator adds one timeoutStep to the deadline, so a long
                    // multi-part reply is not cut off by the first deadline.
                    bcmReturn++;
                    timeoutAvailabe = timeoutAvailabe + timeoutStep;
                }

                if (c != '`')// '`' (0x60) is not logged
                    tmp.append(c == ASCII_RETURN ? '*' : c);
                if (bcmReturn == 0) break;

                // Commas and backticks never reach res, but a tilde does.
                if ((c != ',') & (c != '`'))
                    res.append(c);

            }


        }

        G.debug("dg_resp_f_tmp", "cmd:" + cmd + "  rp:" + tmp);

        return res;

    }

    /**
     * Polls the stream without sleeping until the deadline, which separators can push back. It
     * returns whatever was collected when the count reaches zero, the deadline passes or a
     * negative byte arrives.
     */
    public StringBuilder ReadDataForBCM22_TimeOut(InputStream in, int timeout) throws IOException {
        StringBuilder res = new StringBuilder();
        StringBuilder tmp = new StringBuilder();
        char ASCII_RETURN = '\r';

        long timeoutStep = timeout;
        long timeoutAvailabe = System.currentTimeMillis() + timeoutStep;

        G.debug("dg_resp_tread", "ReadDataForBCM22_TimeOut_start");

        int bcmReturn = 1;
        if (cmd.equals(G.un.BCM_GetAccess))
            bcmReturn = 3;

        while (System.currentTimeMillis() <= timeoutAvailabe) {
            if (in.available() > 0) {

                G.debug("dg_resp_tread", "ReadDataForBCM22_TimeOut_receive");

                byte b = (byte) in.read();
                // The value is cast to byte first, so besides end of stream, any byte from 0x80
                // upward is also negative here and ends the read.
                if (b <= -1) break;

                char c = (char) b;


                G.debug("dg_resp_tmp", tmp.toString());
                if (c == ASCII_RETURN)
                    bcmReturn--;

                // a separator extends the wait, except for K-line init, version and long CAN-S commands
                if (((c == ',') | (c == '~'))
                        & !cmd.startsWith(G.un.BCM_KLine_Init)
                        & !cmd.startsWith(G.un.BCM_Get_Ver)
                        & !(cmd.startsWith(G.un.BCM_CAN_S) & cmd.length() > 6)
                ) {
                    bcmReturn++;
                    timeoutAvailabe = timeoutAvailabe + timeoutStep;
                }

                if (c != '`')// '`' (0x60) is not logged
                    tmp.append(c == ASCII_RETURN ? '*' : c);
                if (bcmReturn == 0) break;

                if ((c != ',') & (c != '`'))
                    res.append(c);

            }


        }

        G.debug("dg_resp_f_tmp", "cmd:" + cmd + "  rp:" + tmp);

        return res;

    }

    /**
     * The deadline restarts after every byte, so this stops after timeout ms of silence, or on the
     * byte equal to Cmd.cmd_resp, which is kept in res. A cmd_resp longer than one character never
     * matches, so only the silence ends the read.
     */
    public StringBuilder ReadDataForBCM22_1Byte(InputStream in, int timeout) throws IOException {

        StringBuilder res = new StringBuilder();

        long timeoutStep = timeout;
        long timeoutAvailabe = System.currentTimeMillis() + timeoutStep;

        while (System.currentTimeMillis() <= timeoutAvailabe) {

            if (in.available() > 0) {
                byte b = (byte) in.read();

                // After the byte cast, values from 0x80 upward are negative and are dropped
                // without ending the read.
                if (b > -1) {
                    char c = (char) b;
                    res.append(c);
                    timeoutAvailabe = System.currentTimeMillis() + timeoutStep;

                    // Cmd must be set, because cmd_resp is read on every received byte.
                    if (("" + c).equals(Cmd.cmd_resp) && !Cmd.cmd_resp.isEmpty()) {
                        G.debug("dg_resp_resut_ReadDataForBCM22_1Byte_OK", "rsp:" + res.toString());
                        break;
                    }
                }
            }

        }

        G.debug("dg_resp_resut_ReadDataForBCM22_1Byte_RSP", "rsp:" + res.toString());
        return res;

    }

    /**
     * Has no terminator and returns only after a silence. With timing1st 500 and timing2st 50, it
     * waits up to 500 ms for the first byte and stops 50 ms after the last one. Commas, backticks
     * and bytes from 0x80 upward are not kept.
     */
    public StringBuilder ReadDataForBCM22_Timing(InputStream in, int timing1st, int timing2st) throws IOException {

        StringBuilder res = new StringBuilder();

        long timeoutStep;
        long timeoutAvailabe;

        // the first byte may take timing1st, each following byte timing2st
        timeoutStep = timing1st == 0 ? timing2st : timing1st;

        timeoutAvailabe = System.currentTimeMillis() + timeoutStep;
        // From here on, each received byte resets the deadline with timing2st, including the first
        // byte.
        timeoutStep = timing2st;

        while (System.currentTimeMillis() <= timeoutAvailabe) {

            if (in.available() > 0) {
                byte b = (byte) in.read();

                if (b > -1) {
                    char c = (char) b;

                    if ((c != ',') & (c != '`'))
                        res.append(c);

                    timeoutAvailabe = System.currentTimeMillis() + timeoutStep;
                }
            }

        }
        G.debug("dg_resp_resut_ReadDataForBCM22_1Byte_RSP", "rsp:" + res.toString());
        return res;

    }


    /**
     * Returns false when the reply has no carriage return. Otherwise it looks for a line that
     * starts with the hex of the value G.getBytePosition gives for position 0 of cmd plus 0x40,
     * followed by G.getBytePositionHex for position 1.
     */
    private boolean isEndResp(StringBuilder res, String cmd) {

        String modIdRsp;
        for (String strInRsep : res.toString().split("\r")) {
            if ((res.toString().split("\r")).length == 1)
                return false;

            modIdRsp = G.to_Hex((G.getBytePosition(cmd, 0) + 0x40)) + G.getBytePositionHex(cmd, 1);

            if (strInRsep.startsWith(modIdRsp)) {

                res = new StringBuilder(strInRsep);

                return true;
            }

        }
        return false;

    }

    /**
     * Blocks on read() with no timeout of its own, until '>' or end of stream. The '>' is not
     * kept, and a byte from 0x80 upward also stops the read after the byte cast.
     */
    private StringBuilder ReadDataFormElm327(InputStream inputstream) throws IOException {
        byte b;
        char c;
        StringBuilder res = new StringBuilder();
        while ((b = (byte) inputstream.read()) > -1) {
            c = (char) b;
            if (c == '>') {// read until '>' arrives
                break;
            }

            res.append(c);

        }
        return res;
    }


    /**
     * Checks available() up to 51 times with 40 ms sleeps, about 2 s, unless forceJobCancel is
     * set. It takes the first non-empty chunk, adds its G.to_Hex text and returns. If nothing
     * came, it returns "NO RESP DEVICE", and an exception returns what was collected so far.
     */
    private StringBuilder ReadDataForTELDAREN_WIFI(InputStream inputstream) {
        StringBuilder res = new StringBuilder();
        int ct = 0;


        try {
            while ((ct <= 50) && !G.un.forceJobCancel)
            {
                G.debug("diag_tcp", "1" + " : loop" + ct + " " + G.un.forceJobCancel);

                G.debug("diag_tc_forceJobCancel_loop", "" + G.un.forceJobCancel);
                byte[] bytes;
                int len = inputstream.available();
                bytes = new byte[len];

                if (len > 0) {

                    inputstream.read(bytes);

                    res.append(G.to_Hex(bytes));
                    G.debug("diag_tcp_data", "recive2 : " + res.toString() + "loop:" + ct);
                    ct = 1000;
                    break;
                } else {
                    Thread.sleep(40);

                }


                ct++;

            }

            if (res.toString().isEmpty()) {
                res.append("NO RESP DEVICE");
            }

            G.debug("diag_tcp_data", "loop 3" + ct + " Data :" + G.GlobalBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return res;
    }


    /**
     * Returns only once the stream reports end of stream, so on a socket that stays open it blocks
     * until the link closes.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // Read bytes from the input stream in a loop
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        // read bytes from the input stream and store them in buffer
        while ((len = inputStream.read(buffer)) != -1) {
            // write bytes from the buffer into output stream
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * Waits in 5 ms steps until expectedSize bytes are available or the waited total reaches
     * timeout. With timeout 100 and no data, x stops at 100 and false is returned.
     */
    private boolean receivedInTimelyManner(InputStream in, int expectedSize,
                                           long timeout) throws IOException, InterruptedException {
        long x = 0, delay = 5;
        while (in.available() < expectedSize && x < timeout) {
            x += delay;
            Thread.sleep(delay);
        }
        return x != timeout;
    }


    /**
     * Polls for up to 40 rounds with 50 ms sleeps, about 2 s, unless cancelled, collecting text
     * until the hex of all bytes so far contains EndTagHex. Only the collected hex is uppercased,
     * so EndTagHex must be given in uppercase.
     */
    StringBuilder ReadDataForTELDAREN(InputStream inputstream, String EndTagHex, Boolean dontCleraStr) throws IOException, InterruptedException {
        StringBuilder res = new StringBuilder();
        String HEndTag = "";
        String _Data = "";
        boolean DataCompeleted_Old = false;
        boolean DataCompeleted = false;
        int ct = 0;
        int spaceTmp = 0;


        while (!DataCompeleted_Old && ct < 40 && !G.un.forceJobCancel)
        {

            byte[] buffer;
            int len = inputstream.available();
            buffer = new byte[len];

            inputstream.read(buffer);
            byte b;
            for (int i = 0; i < len; ++i) {

                b = buffer[i];
                char c = (char) b;

                HEndTag += G.to_Hex(c);
                _Data = G.HexToChar(HEndTag);

                G.debug("diag_ReadDataForTELDAREN top " + ct + " " + DataCompeleted_Old + ":", _Data);


                // The test runs after each byte, so the bytes of the end tag before its last byte
                // are already in res when it matches. A tag that arrives with no data before it
                // gives "NO DATA".
                if (HEndTag.toUpperCase().indexOf(EndTagHex) > -1) {//end tag received
                    G.debug("diag_diag_data", "HEndTag" + HEndTag);

                    if (repelR(res.toString()).isEmpty())
                        res.append("NO DATA");

                    DataCompeleted_Old = true;
                    DataCompeleted = true;
                    break;
                } else {
                    char ASCI_SPACE = 32;

                    // With dontCleraStr true, a space goes in before every third counted
                    // character, and carriage returns are not counted. "410C" becomes "41 0C".
                    if (spaceTmp == 2 && dontCleraStr == true) {
                        res.append(ASCI_SPACE);
                        spaceTmp = 0;
                    }
                    if (b != 13) {
                        spaceTmp++;
                    }


                    res.append(c);


                }

            }
            ct++;

            if (!DataCompeleted_Old) {
                Thread.sleep(50);
            }


        }

        // Without an end tag, whatever data arrived is returned as-is. Only an empty or
        // carriage-return-only result becomes "NO RESP DEVICE".
        if (!DataCompeleted && (repelR(res.toString()).isEmpty()))
            res.append("NO RESP DEVICE");


        G.debug("diag_ReadDataForTELDAREN END_buf " + ct + " " + DataCompeleted + ":", "DATA:" + _Data);
        G.debug("diag_ReadDataForTELDAREN END_Str " + ct + " " + DataCompeleted + ":", "DATA:" + res.toString() + "isEmpty:" + (res.toString().isEmpty()) + "eln:" + res.toString().length());

        return res;
    }


    /**
     * Same loop as ReadDataForTELDAREN, except that completion compares G.countStrInStr of the
     * collected hex with restByCnt, which becomes 2 once res starts with "RE".
     */
    StringBuilder ReadDataForBCM22_OLD(InputStream inputstream, String EndTagHex, Boolean dontCleraStr) throws IOException, InterruptedException {
        StringBuilder res = new StringBuilder();
        String HEndTag = "";
        String _Data = "";
        boolean DataCompeleted_Old = false;
        boolean DataCompeleted = false;
        int ct = 0;
        int spaceTmp = 0;
        int restByCnt = 1;


        while (!DataCompeleted_Old && ct < 40 && !G.un.forceJobCancel)
        {

            byte[] buffer;
            int len = inputstream.available();
            buffer = new byte[len];

            inputstream.read(buffer);
            byte b;
            for (int i = 0; i < len; ++i) {

                b = buffer[i];
                char c = (char) b;

                HEndTag += G.to_Hex(c);
                _Data = G.HexToChar(HEndTag);

                G.debug("diag_ReadDataForTELDAREN top " + ct + " " + DataCompeleted_Old + ":", _Data);

                // a response starting with "RE" ends at the second end tag
                if(res.toString().startsWith("RE"))
                {
                    restByCnt=2;
                }

                if (G.countStrInStr(HEndTag.toUpperCase(), EndTagHex) == restByCnt) {//end tag received
                    G.debug("diag_diag_data", "HEndTag" + HEndTag);

                    if (repelR(res.toString()).isEmpty())
                        res.append("NO DATA");

                    DataCompeleted_Old = true;
                    DataCompeleted = true;
                    break;
                } else {
                    char ASCI_SPACE = 32;

                    if (spaceTmp == 2 && dontCleraStr == true) {
                        res.append(ASCI_SPACE);
                        spaceTmp = 0;
                    }
                    if (b != 13) {
                        spaceTmp++;
                    }


                    res.append(c);


                }

            }
            ct++;

            if (!DataCompeleted_Old) {
                Thread.sleep(50);
            }


        }

        if (!DataCompeleted && (repelR(res.toString()).isEmpty()))
            res.append("NO RESP DEVICE");


        G.debug("diag_ReadDataForTELDAREN END_buf " + ct + " " + DataCompeleted + ":", "DATA:" + _Data);
        G.debug("diag_ReadDataForTELDAREN END_Str " + ct + " " + DataCompeleted + ":", "DATA:" + res.toString() + "isEmpty:" + (res.toString().isEmpty()) + "eln:" + res.toString().length());

        return res;
    }

    /**
     * Removes every carriage return, so a reply made only of line breaks counts as empty in the
     * readers' checks.
     */
    private String repelR(String toString) {
        return toString.replace("\r", "");
    }

    /**
     * Blocks until '>' or end of stream like the ELM327 reader, then returns the text
     * G.addSpcToStrByte produces from what was read.
     */
    StringBuilder ReadDataForTELDAREN2(InputStream inputstream) throws IOException, InterruptedException {
        StringBuilder res = new StringBuilder();

        G.debug("diag_ReadDataForTELDAREN2", "start");

        byte b;
        char c;

        while ((b = (byte) inputstream.read()) > -1) {
            c = (char) b;
            if (c == '>') { // read until '>' arrives
                break;
            }

            res.append(c);

        }


        G.debug("diag_check_Data_bef", "HEndTag" + res.toString());

        String tmpData = G.addSpcToStrByte(res.toString());

        G.debug("diag_check_Data_aft", "HEndTag" + tmpData);


        res = new StringBuilder(tmpData);

        return res;
    }


    /**
     * A new instance of each class is made on every call and tagged with cmd before its isError is
     * tried on rawData. ResponseException can be thrown without a throws clause, so it must be
     * unchecked.
     */
    void checkForErrors() {
        for (Class<?> errorClass : ERROR_CLASSES) {
            ResponseException messageError;

            try {
                messageError = (ResponseException) errorClass.newInstance();
                messageError.setCommand(cmd);
            } catch (InstantiationException e) {
                G.ExceptionHandel(e, "");
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                G.ExceptionHandel(e, "");
                throw new RuntimeException(e);
            }
            if (messageError.isError(rawData)) {
                throw messageError;
            }
        }
    }

    /**
     * Holds the cleaned reply once fillBuffer has run, or the raw reply if fillBuffer was skipped.
     */
    public String getResult() {
        return rawData;
    }


    protected ArrayList<Integer> getBuffer_byte() {
        return buffer_byte;
    }

    /**
     * <p>getCalculatedResult.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public abstract String getCalculatedResult();

    /**
     * <p>getFormattedResult.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public abstract String getFormattedResult();

    /**
     * <p>getName.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public abstract String getName();

    /**
     * <p>useImperialUnits.</p>
     *
     * @return a boolean.
     */
    public boolean useImperialUnits() {
        return useImperialUnits;
    }

    public boolean LiveData() {
        return false;
    }

    public String OverrideCommand() {
        return null;
    }


    /**
     * <p>getResultUnit.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getResultUnit() {
        return "";
    }

    /**
     * <p>getMaxValue.</p>
     *
     * @return an int.
     */
    public int getMaxValue() {
        return 0;
    }

    /**
     * <p>getMinValue.</p>
     *
     * @return an int.
     */
    public int getMinValue() {
        return 0;
    }

    /**
     * <p>getMajorTick.</p>
     *
     * @return a int.
     */
    public int getMajorTick() {
        return 0;
    }

    /**
     * For example, with "1010", a DtcPIDNumber of 3 reads the character "1" and returns true. A
     * DtcPIDNumber of 5 exceeds the length and returns false.
     */
    public Boolean isSupportedCMD(String BitInHex) {
        // DtcPIDNumber is a 1-based position in the bit string

        if (BitInHex.length() >= DtcPIDNumber && BitInHex != "" && DtcPIDNumber > 0) {
            return BitInHex.substring(DtcPIDNumber - 1, DtcPIDNumber).equalsIgnoreCase("1");


        }

        return false;
    }

    /**
     * @return the Starttime
     */
    public long getStart() {
        return start;
    }

    /**
     * @param start the Starttime to set
     */
    public void setStart(long start) {
        this.start = start;
    }

    /**
     * @return the EndTime
     */
    public long getEnd() {
        return end;
    }

    /**
     * @param end the EndTime to set
     */
    public void setEnd(long end) {
        this.end = end;

    }

    /**
     * <p>getCommandPID.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public final String getCommandPID() {
        // Drops the first three characters, so "01 0C" gives "0C". A cmd shorter than three
        // characters throws StringIndexOutOfBoundsException.
        return cmd.substring(3);
    }


    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObdCommand that = (ObdCommand) o;

        // Two commands are equal when they have the same runtime class and equal cmd strings, or
        // both cmd values are null. This matches hashCode, which uses only cmd.
        return !(this.cmd != null ? !this.cmd.equals(that.cmd) : that.cmd != null);

    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return cmd != null ? cmd.hashCode() : 0;
    }


    /**
     * <p>toHex.</p>
     *
     * @param s a {@link java.lang.String} object.
     * @return a {@link java.lang.String} object.
     */
    public String toHex(String s) {
        // The string's bytes in the platform default charset are read as a signed BigInteger. "AB"
        // gives "4142", leading zero bytes vanish, a first byte of 0x80 or more gives a minus
        // sign, and an empty string throws NumberFormatException.
        return String.format("%x", new BigInteger(s.getBytes()));
    }


    /**
     * Only a carriage return counts as a delimiter; a line feed does not.
     */
    private boolean checkDelimiter(char c) {
        return c == '\r';
    }


}
