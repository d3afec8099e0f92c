/*
 * Turns an MQTT client from the Paho library into a request/response link between a master phone
 * and a phone beside the adapter. Each incoming message has its M tag and D data read and is
 * dispatched: ALLO makes this side greet back and try to open the adapter socket, REQL runs an
 * adapter request in Exe_RequestTask and publishes the result as RSPL, and RSPL stores the result
 * in strMainValue, where SendRequestList polls for it. Other tags go to the ZarCRemotIListener,
 * and isMaster decides which topic code messages use.
 */
package ir.teldaren.obd.himq;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Command;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.exceptions.ConnectionLostException;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.cn.cnMan;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttException;

public class Class_Remote {
    private ZarCRemotIListener listener;
    public PahoMqttClient pahoMqttClient;
    private MqttAndroidClient client;
    private String strMainValue;
    private String TAG = "MainActivity_devlog";
    private boolean iSConnected = false;
    private boolean SucceccDeviceInti = false;
    /**
     * Chooses the topic code in getClintCode and makes onSubscribeConnect announce itself with
     * ALLO.
     */
    public boolean isMaster = false;
    public int termType = 0;
    cnMan cnm = new cnMan();
    /**
     * Set true only by a SocketOk message from the other side; OnlineSocketState needs it together
     * with onlineState.
     */
    private boolean remoteSocketOk;
    /**
     * Only onConnectionLost sets it false; subscribe, unsubscribe and connect-complete callbacks
     * set it true.
     */
    private boolean onlineState;

    public Class_Remote() {
        pahoMqttClient = new PahoMqttClient();
        // The code comes from Constants.CLIENT_ID, so it follows the id generated for this
        // process.
        pahoMqttClient.myClientCode = getMyClientCode();
        client = pahoMqttClient.getMqttClient(G.context, Constants.MQTT_BROKER_URL, Constants.CLIENT_ID);
        pahoMqttClient.setZarListener(new PahoMqttClient.ZarMqqListener() {
            @Override
            public void onMassageReceive(String msg) {

                String msgTag = G.GetStringFormMsg(msg, "M");
                String msgData = G.GetStringFormMsg(msg, "D");
                G.debug(TAG, msg);
                // ALLO is what a master sends after subscribing: this side answers HI, tries to
                // open its adapter socket and reports SocketOk if that works, else shows a toast;
                // onAlLO is called either way.
                if (msgTag.equals("ALLO")) {
                    PublishMSG("HI", "");

                    if (cnm.haveDeviceForConnect() && cnm.CreateSocket()) {
                        PublishMSG("SocketOk", "");
                        if (listener != null) {
                            listener.onSocketCreate();

                        }
                    } else {
                        G.makeToastLong(G.context.getString(R.string.Msg_No_Couldnt_connect_to_Bluetooth));
                    }
                    if (listener != null) {
                        listener.onAlLO();


                    }
                }
                if (msgTag.equals("CMD_NOEXEC")) {
                    if (listener != null) {
                        listener.onReceiveCmd(msgData);

                    }
                }
                if (msgTag.equals("SocketOk")) {
                    remoteSocketOk = true;
                    if (listener != null) {
                        listener.onSocketCreate();

                    }
                }
                if (msgTag.equals("RSP")) {//جواب درخواست
                    if (listener != null) {
                        listener.onReceiveResp(msgData);
                    }
                }
                if (msgTag.equals("HI")) {
                    if (listener != null) {
                        listener.onHI();
                    }
                }
                if (msgTag.equals("RSPL")) {//جواب درخواست لیست
                    // The decoded result is what SendRequestList polls for; that method's reset to
                    // null is the only other write.
                    strMainValue = G.String_ASE(msgData, false);


                }
                if (msgTag.equals("REQL")) {
                    // The data is decoded before being parsed as a Request in the task.
                    exec_RequestObj(G.String_ASE(msgData, false));


                }
            }

            @Override
            public void onSubscribeConnect() {
                // Only the master starts the handshake, so two phones do not both send ALLO.
                if (isMaster)
                    PublishMSG("ALLO", "");
                if (listener != null)
                    listener.onSubscribeConnect();
                onlineState = true;
            }

            @Override
            public void onConnectionLost() {
                if (listener != null)
                    listener.onConnectionLost();
                onlineState = false;
            }

            @Override
            public void onUnSubscribe() {
                if (listener != null)
                    listener.onUnSubscribe();
                onlineState = true;
            }

            @Override
            public void onConnectComplete() {
                if (listener != null)
                    listener.onConnectComplete();
                onlineState = true;
            }


        });
    }

    public boolean OnlineSocketState() {
        return remoteSocketOk && onlineState;
    }

    //اجرای درخواست
    private void exec_RequestObj(String data) {

        // Without a device nothing runs and nothing is published, so the requester gets no RSPL
        // and its polling runs out.
        if (cnm.haveDeviceForConnect())
            new Class_Remote.Exe_RequestTask().execute(data);
    }

    public void SendRSP(String data) {
        PublishMSG("RSP", data);
    }

    public void SendCmdNoExec(String data) {
        PublishMSG("CMD_NOEXEC", data);
    }

    public void unSubScribe() {
        try {
            pahoMqttClient.unSubscribe(client, getClintCode());
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    public void subScribe() {
        try {
            pahoMqttClient.subscribe(client, getClintCode(), 1);


        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void PublishMSG(String msgTag, String msgData) {
        //U$USer_ID%M$TAG%D$DATA%
        try {
            // Example: with USer_ID 12, tag HI and empty data the text is "U$12%M$HI%"; with tag
            // RSP and data x it is "U$12%M$RSP%D$x%".
            pahoMqttClient.publishMessage(client, "U" + "$" + G.USer_ID + "%" + "M" + "$" + msgTag + "%" + (msgData.isEmpty() ? "" : "D$" + msgData + "%"), 1, getClintCode());
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private String getClintCode() {
        // The master talks on the other side's code and the other side on its own, so both meet on
        // one topic.
        if (isMaster)
            return pahoMqttClient.RemontClientCode;
        else
            return pahoMqttClient.myClientCode;
    }

    private String getMyClientCode() {
        // The product of the char codes is kept in a double, reduced modulo 999999 and stripped of
        // ".0", e.g. "ab" gives 97 × 98 = 9506, so "9506"; a product past Double.MAX_VALUE becomes
        // Infinity and the text becomes NaN.
        double a = 1;
        for (char c : Constants.CLIENT_ID.toCharArray()) {
            a *= c;
        }
        return String.valueOf(a % 999999).replace(".0", "");
    }

    public String SendRequestList(Request req) {
        Response Rsp = new Response();
        // Cleared before publishing so that a reply from an earlier request is not returned for
        // this one.
        strMainValue = null;
        G.debug("devlog_devlog_online", "SEND : " + req.cmd_text);
        PublishMSG("REQL", G.String_ASE(ConvertReqToJson(req), true));
        try {
            // Up to 8 polls one second apart, so the wait for RSPL is about 8 seconds.
            for (int i = 0; i < 8; i++) {
                if (strMainValue != null) {
                    G.debug("devlog_devlog_online", "RECV : " + strMainValue);
                    return strMainValue;
                }

                TimeUnit.SECONDS.sleep(1L);
            }
            G.debug("dev_resp", "RESP NOT OK");
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt during the wait gives null; a timeout falls through to a fresh
            // Response's mainValue.
            return null;
        }
        return Rsp.mainValue;
    }

    private Request ConvertJsonToReq(final String data) {
        return new Gson().fromJson(data, Request.class);
    }


    public static String ConvertReqToJson(Request req) {
        return new Gson().toJson(req);
    }


    public interface ZarCRemotIListener {

        void onSocketCreate();

        void onHI();

        void onReceiveCmd(String cmd);

        void onAlLO();

        void onReceiveResp(String resp);

        void onSubscribeConnect();

        void onConnectionLost();

        void onUnSubscribe();

        void onConnectComplete();

    }

    public void setZarListener(ZarCRemotIListener listener) {
        this.listener = listener;
    }

    SharedPreferences prefs;

    /**
     * Runs one decoded adapter request off the main thread and publishes the result as RSPL, with
     * the reply and data timings read from the request's TIMRSP and TIMDTA attributes.
     */
    private class Exe_RequestTask extends AsyncTask<String, String, String> {

        Response Rsp = new Response();

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        synchronized protected String doInBackground(String... param) {
            try {
                Run_Request run_request = new Run_Request();
                Request req = ConvertJsonToReq(param[0]);
                final Run_Command rc = new Run_Command(req, false, false, false,
                        G.GIFB(req.Attribute, "TIMRSP"),
                        G.GIFB(req.Attribute, "TIMDTA")
                );


                String result = run_request.get_ObdCmdResult(rc);
                // When get_ObdCmdResult throws, this line is skipped and no RSPL is sent, so the
                // master's SendRequestList waits out its polls.
                PublishMSG("RSPL", G.String_ASE(result, true));

            } catch (UnableToConnectException e1) {

                G.ExceptionHandel(e1);
                return null;


            } catch (NoDataException e1) {
                G.ExceptionHandel(e1);
                return null;


            } catch (ConnectionLostException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                G.ExceptionHandel(e1);


            }
            return "";
        }
    }
}
