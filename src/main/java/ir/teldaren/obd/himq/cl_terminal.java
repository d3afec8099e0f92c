/*
 * Terminal side of the session. It greets with ALLO after subscribing, and on a peer's ALLO or HI
 * it tries cnm.CreateSocket; on success it publishes SOCKETOK with the device type, otherwise it
 * shows a toast. REQL requests run on a background AsyncTask, and the result is published back as
 * RSPL carrying the request's MID, which cl_remote matches against its MsgID. CMD_NOEXEC commands
 * are only handed to the listener. Messages tagged TER, this side's own echoes, are skipped.
 */
package ir.teldaren.obd.himq;

import android.os.AsyncTask;

import com.google.gson.Gson;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Command;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.enums.remoteType;
import ir.teldaren.obd.exceptions.ConnectionLostException;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.cn.cnMan;

public class cl_terminal extends cl_main {
    private String TAG = "cl_terminal";
    cnMan cnm = new cnMan();

    public cl_terminal() {
        super("");
    }

    public cl_terminal(String topic) {
        super(topic);
    }

    @Override
    public void _OnSubscribeSuccess() {
        this.PublishMSG("ALLO", remoteType.terminal_type_cn);
    }

    @Override
    public void _onReceiveMsg(String S) {
        String RT = G.GetStrFormBracket(S, "RT",false);

        // ignore messages sent by the terminal side itself
        if (RT.toUpperCase().startsWith("TER")) {
            return;
        }

        listener.onReceiveMyMsg(S);

        String MID = G.GetStrFormBracket(S, "MID",false);
        String M = G.GetStrFormBracket(S, "M",false);
        String CID = G.GetStrFormBracket(S, "CID",false);
        String CTXT = G.String_ASE(G.GetStrFormBracket(S, "CTXT",false), false);
        int EID = G.GetIntFormBracket(S, "EID");
        // The bitwise & on booleans evaluates both sides but gives the same result as &&. The info
        // is filled only for a positive EID that differs from the local one: EID 5 with G.un.eid 2
        // triggers it, while EID 0 does not.
        if ((G.un.eid != EID) & (EID > 0)) {
            LocalDataBase.Fill_EC_INFO(EID);
        }

        G.debug(TAG, "_onReceiveMsg:" + S);
        // A HI answering this side's ALLO triggers a socket attempt, and so does a peer's ALLO.
        if (M.equals("HI")) {
            CreateSocket();
        }
        if (M.equals("ALLO")) {
            if (this.listener != null) {
                this.listener.onALLOO();
            }
            // HI goes out before the socket attempt, so the remote receives HI before any
            // SOCKETOK.
            this.PublishMSG("HI", remoteType.terminal_type_cn);
            CreateSocket();
        }

        if (M.equals("CMD_NOEXEC")) {

            if (listener != null) {
                this.listener.onReceiveCmd(CTXT, CID);
            }

        }
        if (M.equals("REQL")) {
            exec_RequestObj(CTXT, CID, MID);
        }


    }

    private void CreateSocket() {

        // CreateSocket is skipped when no device is available. On either failure nothing is
        // published, so the remote's socket flag is left unchanged.
        if (cnm.haveDeviceForConnect() && cnm.CreateSocket()){
            // The remote parses this name back with DeviceTypeEnum.valueOf, so both sides must use
            // the same enum names.
            PublishMSG("SOCKETOK_"+G.pc.deviceType.toString(), remoteType.terminal_type_cn);
            if (this.listener!=null)
                this.listener.onSocketCreate();
            this.OnlineSocketOk=true;

        }else {
            G.makeToastLong(G.context.getString(R.string.Msg_No_Couldnt_connect_to_Bluetooth));
            this.OnlineSocketOk=false;
        }
    }

    private void exec_RequestObj(String CTXT, String CID, String MID) {
        // Without a device the request is dropped and no RSPL is sent, so the remote runs out its
        // 15-second wait.
        if (cnm.haveDeviceForConnect()){
            Exe_RequestTask RequestTask = new Exe_RequestTask();
            // The arguments are passed as CID, CTXT and MID, and doInBackground reads them back as
            // args 0, 1 and 2.
            RequestTask.execute(CID, CTXT, MID);

        }

    }

    private class Exe_RequestTask extends AsyncTask<String, String, String> {


        Response Rsp = new Response();

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(String... args) {
            synchronized (this) {
                try {
                    Run_Request Rq = new Run_Request();
                    Request cmd;
                    int cmdId = G.to_int(args[0]);
                    if (cmdId == 0)// no command id: build a new command from the text
                    {
                        cmd = G.un.getNewCmd(args[1], "OK");
                    } else// known command id: load it from the local database
                    {
                        String SQ = " and  id= " + cmdId;

                        // Takes the first row for the id, then replaces its stored text with the
                        // text from the message. An unknown id makes get(0) throw, the generic
                        // catch handles it, and no RSPL is sent.
                        cmd = (Request) LocalDataBase.get_CmdArrayList(-1,SQ).get(0);
                        cmd.cmd_text = args[1];

                    }


                    String Result = Rq.get_ObdCmdResult(new Run_Command(cmd, false, false, false, 0, 0));
                    // Tabs are stripped from the result, and CID and MID are echoed back unchanged
                    // so the remote can match the answer. Any exception above skips this publish,
                    // leaving the remote to time out.
                    PublishMSG("RSPL", remoteType.terminal_type_cn, args[0], cmd.cmd_text, Result.replace("\t", ""), args[2], G.un.eid);


                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    return null;
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    return null;
                } catch (ConnectionLostException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                }
                // The returned value is not read, since onPostExecute is not overridden.
                return "";
            }
        }

    }

    public String ConvertReqToJson(Request req) {
        return new Gson().toJson(req);
    }

    private Request ConvertJsonToReq(String strReq) {
        return new Gson().fromJson(strReq, Request.class);
    }


}
