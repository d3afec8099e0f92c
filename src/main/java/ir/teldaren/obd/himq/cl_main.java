/*
 * Base class for one side of a remote session over a single MQTT topic. connectServer builds a
 * client with a fresh random id and connects with automatic reconnect; on success it sets an
 * offline buffer and subscribes to the topic at QoS 1. Incoming payloads go to _onReceiveMsg, and
 * a successful subscribe calls _OnSubscribeSuccess; both hooks are empty here and are overridden
 * by cl_remote and cl_terminal. PublishMSG builds a bracket-tagged text and publishes it on the
 * same topic the client subscribes to, so each side also receives its own messages. The listener
 * must be set before connecting, because the connection and subscribe callbacks call it without a
 * null check.
 */
package ir.teldaren.obd.himq;

import ir.teldaren.obd.enums.remoteType;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.G;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class cl_main {


    /**
     * Null until connectServer runs. isConnected allows for that, but Unsubscribe and Disconnect
     * need connectServer to have run first.
     */
    private MqttAndroidClient client;

    private String TAG = "cl_main";
    private String serverUrl = "tcp://tracker.example:1883";
    public remoteListener listener;

    /**
     * Set by the subclasses when the peer reports that a device socket is open, and combined with
     * the broker state in OnlineSocketState.
     */
    public boolean OnlineSocketOk = false;
    /**
     * Request counter that cl_remote uses to match RSPL answers to the most recent REQL it sent.
     */
    public int MsgID = 0;
    /**
     * Holds the RSP text of a matching RSPL answer, and stays null while a request is pending.
     */
    public String strMainValue;

    /**
     * Used both to subscribe and to publish, so every message sent here also arrives back at this
     * client.
     */
    public String topic;

    public cl_main(String mtopic) {
        topic = mtopic;
    }

    /**
     * True only when the client is connected and the peer has reported a working device socket.
     */
    public boolean OnlineSocketState() {

        return ((isConnected()) && (OnlineSocketOk));
    }


    public void setListener(remoteListener listener) {
        this.listener = listener;
    }

    /**
     * Any exception from the client is reported as not connected.
     */
    public boolean isConnected() {
        try {
            if (client==null)
                return false;
            return client.isConnected();
        } catch (Exception e){
            return false;
        }

    }

    public void connectServer() {
        // A new random id on each call means a new broker session each time. cleanSession false
        // therefore carries the session only across automatic reconnects of this client.
        String clientId = MqttClient.generateClientId();
        client = new MqttAndroidClient(G.context, ConfigActivity.getMqttBroker(G.prefs, serverUrl), clientId);
        client.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // After an automatic reconnect the subscribe is issued again here. After the first
                // connect the subscribe happens in the connect success handler instead, so it is
                // not issued twice.
                if (reconnect) {
                    listener.onReConnectSuccess();
                    createSubscribe();
                } else {
                    listener.onConnectSuccess();
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
                listener.onConnectionFailure();

            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                String msgRec = new String(message.getPayload());
                G.debug("messageArrived_connectServer", msgRec);

                // Passes the payload to the subclass handler; the topic parameter here shadows the
                // field.
                _onReceiveMsg(msgRec);

            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(false);


        try {
            // Asynchronous, so this returns before the connection exists. Publishes attempted
            // before onSuccess are skipped by _PublishMSG, which checks isConnected.
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Queues up to 100 unpersisted messages while offline, and refuses new ones
                    // once full because deleteOldest is false.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    client.setBufferOpts(disconnectedBufferOptions);
                    createSubscribe();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    G.makeToast("Failed to connect to server");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    private void createSubscribe() {
        try {
            // QoS 1 means at-least-once delivery, so a handler may see the same message twice.
            IMqttToken mqttToken = client.subscribe(this.topic, 1);
            mqttToken.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // The listener is told first, then the subclass hook runs; in both subclasses
                    // that hook publishes the ALLO greeting.
                    listener.OnSubscribeSuccess();
                    _OnSubscribeSuccess();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    listener.onSubscribeFailure();
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    /**
     * Publishes on the subscribed topic only while connected. Otherwise the message is dropped
     * without notice and OnSendMsg is not called.
     */
    private void _PublishMSG(String Msg) {
        try {
            if (client != null && client.isConnected()) {


                try {
                    byte[] encodedPayload = Msg.getBytes("UTF-8");
                    MqttMessage mqttMsgObj = new MqttMessage(encodedPayload);
                    // The message keeps Paho's defaults of QoS 1 and not retained.
                    client.publish(this.topic, mqttMsgObj);
                    listener.OnSendMsg(Msg);

                } catch (UnsupportedEncodingException | MqttException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the wire text from tagged fields in a fixed order: RT, M, CID, CTXT, RSP, D, MID,
     * EID. Empty strings and an EID of zero or less are left out. For example, Ms "HI" with
     * remote_type_cn, empty strings and EID 0 gives RT[REM]M[HI]D[date]. CTXT and RSP pass through
     * G.String_ASE with true, and receivers apply it with false.
     */
    public void PublishMSG(String Ms, remoteType TP, String CID, String CTXT, String RSP, String MID, int EID) {
        // The type tag is the first three letters of the enum name in upper case. Receivers
        // compare this prefix, REM or TER, to skip their own echoes.
        String S = "RT[" + TP.name().substring(0, 3).toUpperCase() + "]";
        S += "M[" + Ms + "]";
        if (!CID.isEmpty())
            S += "CID[" + CID + "]";
        if (!CTXT.isEmpty())
            S += "CTXT[" + G.String_ASE(CTXT, true) + "]";
        if (!RSP.isEmpty())
            S += "RSP[" + G.String_ASE(RSP, true) + "]";
        S += "D[" + G.getDate() + "]";
        if (!MID.isEmpty())
            S += "MID[" + MID + "]";
        if (EID > 0)
            S += "EID[" + EID + "]";

        _PublishMSG(S);
    }

    public void PublishMSG(String Ms, remoteType TP) {
        PublishMSG(Ms, TP, "", "", "", "", G.un.eid);
    }

    /**
     * Hook called for each arriving payload, including this client's own publishes; it does
     * nothing here.
     */
    public void _onReceiveMsg(String S) {

    }

    public void _OnSubscribeSuccess() {

    }

    /**
     * The unsubscribe outcome is ignored either way.
     */
    public void Unsubscribe() {
        try {
            IMqttToken mqttToken = client.unsubscribe(topic);
            mqttToken.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a successful disconnect reaches the listener.
     */
    public void Disconnect() {
        try {
            client.disconnect().setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    listener.onDisconnectSuccess();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Events raised by cl_main and its subclasses. The connection, subscribe and disconnect events
     * are called without a null check.
     */
    public interface remoteListener {
        public void onReceiveResp(String string);

        public void onReceiveCmd(String ctxt, String cid);

        public void onConnectSuccess();

        public void onReConnectSuccess();

        public void onDisconnectSuccess();

        public void onConnectionFailure();

        public void OnSubscribeSuccess();

        public void onSubscribeFailure();

        public void OnSendMsg(String msg);

        public void onReceiveMyMsg(String msg);

        public void onALLOO();

        public void onHI();

        public void onSocketCreate();


    }


}
