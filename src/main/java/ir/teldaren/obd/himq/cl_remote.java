/*
 * Remote side of the session. After subscribing it announces itself with ALLO, answers a peer's
 * ALLO with HI, and tracks through SOCKETOK messages whether the peer has an open device socket.
 * SendRequestList publishes a REQL request with a new message id, then polls once a second for up
 * to 15 seconds until _onReceiveMsg stores the matching RSPL answer in strMainValue, blocking its
 * calling thread meanwhile.
 */
package ir.teldaren.obd.himq;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.enums.DeviceTypeEnum;
import ir.teldaren.obd.enums.remoteType;
import ir.teldaren.obd.utils.G;

import java.util.concurrent.TimeUnit;

public class cl_remote extends cl_main {
    private String TAG = "cl_remote";


    public cl_remote() {
        super("");
    }

    public cl_remote(String topic) {
        super(topic);
    }

    @Override
    public void _OnSubscribeSuccess() {
        this.PublishMSG("ALLO", remoteType.remote_type_cn);
    }

    @Override
    public void _onReceiveMsg(String S) {
        String RT = G.GetStrFormBracket(S, "RT",false);
        // ignore messages sent by the remote side itself
        if (RT.toUpperCase().startsWith("REM")) {
            return;
        }
        // Every message from the other side reaches onReceiveMyMsg before the type-specific
        // handling.
        listener.onReceiveMyMsg(S);

        String M = G.GetStrFormBracket(S, "M",false);
        String MID = G.GetStrFormBracket(S, "MID",false);
        // Decoded with String_ASE and false, the reverse of the true used when sending.
        String RSP = G.String_ASE(G.GetStrFormBracket(S, "RSP",false), false);
        G.debug("kian_kian_online_onReceiveMsg", S);
        {
            if (M.equals("ALLO")) {
                this.PublishMSG("HI", remoteType.remote_type_cn);
                if (this.listener!=null) {
                    this.listener.onALLOO();
                    // An ALLO means the peer has just joined, so the socket flag is cleared until
                    // a new SOCKETOK arrives. This reset happens only when a listener is set.
                    this.OnlineSocketOk = false;
                }
            }
            if (M.equals("HI")) {
                if (this.listener!=null) {
                    this.listener.onHI();
                }
                this.OnlineSocketOk = false;
            }

            // Any M containing SOCKETOK, in any letter case, marks the device socket as up.
            if (M.toUpperCase().contains("SOCKETOK")) {
                if (this.listener!=null){
                    this.listener.onSocketCreate();
                }
                this.OnlineSocketOk=true;
                // The text after SOCKETOK_ must exactly match a DeviceTypeEnum constant name. An
                // unknown name makes valueOf throw IllegalArgumentException.
                G.pc.OnlineDeviceType = DeviceTypeEnum.valueOf(M.replace("SOCKETOK_",""));

            }
            if (M.equals("RSP")) {
                if (this.listener!=null){
                    this.listener.onReceiveResp(RSP);
                }
            }
        }
        G.debug("kian_kian_online", "MsgID : " + MsgID + "  MID " + MID);
        // An RSPL is accepted only if its MID equals the current MsgID, so late answers to earlier
        // requests are ignored. For example, after two requests MsgID is 2 and an answer with MID
        // 1 is dropped.
        if (M.equals("RSPL")) {
            if (MsgID == G.to_int(MID)) {
                strMainValue = RSP;
            }
        }

    }

    /**
     * CMD_NOEXEC carries a command text and id that the terminal passes to its listener without
     * running it.
     */
    public void SendCmdNoExec(String ctxt, String cid) {

        PublishMSG("CMD_NOEXEC", remoteType.remote_type_cn, cid, ctxt, "", "", G.un.eid);
    }

    public void SendRSP(String ctxt) {

        PublishMSG("RSP", remoteType.remote_type_cn, "", "", ctxt, "", G.un.eid);


    }

    public String SendRequestList(Request cmd) {

        // Cleared before sending, so a value left over from an earlier request cannot satisfy this
        // one.
        strMainValue = null;
        Response Rsp = new Response();
        // Incremented before publishing, so the MID sent equals the MsgID that the receive path
        // compares against.
        MsgID++;
        G.debug("kian_kian_online", "SEND : " + cmd.cmd_text + "  MiD " + MsgID);

        PublishMSG("REQL", remoteType.remote_type_cn, "" + cmd.cmd_id, cmd.cmd_text, "", "" + MsgID, G.un.eid);


        try {

            // wait up to 15 seconds for the matching RSPL answer
            int COUNT = 0;
            // Makes up to 15 checks one second apart. An answer arriving 2.5 s in is seen at the
            // check made near 3 s, and with no answer the loop gives up after about 15 s.
            while (COUNT < 15) {
                if (strMainValue != null) {
                    G.debug("kian_kian_online", "RECV : " + cmd.cmd_text + ":" + strMainValue);
                    return strMainValue;
                }
                TimeUnit.SECONDS.sleep(1);
                COUNT++;

            }
            G.debug("kian_kian_online", "RESP NOT OK");


        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupted wait returns null rather than the default value.
            return null;
        }
        // On timeout the result is the mainValue of the new Response created above.
        return Rsp.mainValue;
    }


}
