/*
 * Builds a Paho Android client and runs its broker operations. getMqttClient starts an
 * asynchronous connect with automatic reconnect and a kept session, then installs a callback that
 * forwards connection events and filtered messages to an optional ZarMqqListener. After a
 * successful connect an in-memory offline buffer is set on the client. publishMessage, subscribe,
 * unSubscribe and disconnect each take the client as an argument and report their asynchronous
 * outcome through the same listener or a log line. setZarListener may be called before or after
 * getMqttClient, because each callback reads the listener field only when it fires.
 */
package ir.teldaren.obd.himq;

import android.content.Context;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.G;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PahoMqttClient {
    private static final String TAG = "PahoMqttClient_kian";
    public String myClientCode = "";
    public String RemontClientCode = "";
    /**
     * Optional, and each use is null-checked. Events that fire before setZarListener only skip the
     * listener call; toasts and log lines still happen.
     */
    private ZarMqqListener listener;
    /**
     * The client built most recently by getMqttClient; the connect success handler reads it to set
     * the buffer options.
     */
    private MqttAndroidClient mqttAndroidClient;


    public MqttAndroidClient getMqttClient(Context context, String brokerUrl, String clientId) {
        mqttAndroidClient = new MqttAndroidClient(context, brokerUrl, clientId);
        try {

            // connect returns at once, and success or failure arrives later on this token
            // callback. A failed connect only logs and shows a toast.
            mqttAndroidClient.connect(getMqttConnectionOption()).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // The offline buffer is applied only once a connect has succeeded, so it takes
                    // effect from this point on.
                    mqttAndroidClient.setBufferOpts(getDisconnectedBufferOptions());
                    G.debug(TAG, "Success");


                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    G.debug(TAG, "Failure " + throwable.toString());
                    G.makeToast(G.context.getString(R.string.msg_Connection_Failure));
                }
            });
            // connectComplete fires both for the first connect and for each automatic reconnect,
            // and both cases are forwarded to the listener the same way.
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    G.debug(TAG, "connectComplete");

                    if (listener != null) {
                        listener.onConnectComplete();
                    }

                }

                @Override
                public void connectionLost(Throwable cause) {
                    G.debug(TAG, "connectionLost");
                    if (listener != null) {
                        listener.onConnectionLost();
                    }
                    // The toast shows even when no listener is set. Automatic reconnect, enabled
                    // in the connect options, keeps retrying after this.
                    G.makeToast(G.context.getString(R.string.msg_ConnectionLost));
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    String msgRec = new String(message.getPayload());
                    // Messages reach the listener only when this id is above zero and differs from
                    // G.USer_ID. For example, id 7 with G.USer_ID 3 is forwarded, while 3 or 0 is
                    // dropped; every message is logged either way.
                    int U = G.to_int(G.GetStringFormMsg(msgRec, "U"));
                    G.debug(TAG, "messageArrived " + msgRec);
                    // ignore messages sent by the current user
                    if (listener != null && U > 0 && U != G.USer_ID) {
                        listener.onMassageReceive(msgRec);
                    }

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                    G.debug(TAG, "deliveryComplete");
                }


            });
        } catch (MqttException e) {
            // Only a synchronous connect error lands here, and the client is still returned
            // without a connection.
            e.printStackTrace();
        }
        return mqttAndroidClient;
    }

    /**
     * Disconnect is asynchronous. The outcome is only logged, and unlike subscribe, no listener
     * method is called.
     */
    public void disconnect(MqttAndroidClient client) throws MqttException {
        IMqttToken mqttToken = client.disconnect();
        mqttToken.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                G.debug(TAG, "Successfully disconnected");

            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                G.debug(TAG, "Failed to disconnected " + throwable.toString());

            }
        });

    }

    /**
     * Up to 100 messages are queued in memory while offline. They are not persisted, so they are
     * lost if the process dies, and with deleteOldest false a publish made once 100 are queued is
     * refused instead of evicting the oldest.
     */
    private DisconnectedBufferOptions getDisconnectedBufferOptions() {
        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
        disconnectedBufferOptions.setBufferEnabled(true);
        disconnectedBufferOptions.setBufferSize(100);
        disconnectedBufferOptions.setPersistBuffer(false);
        disconnectedBufferOptions.setDeleteOldestMessages(false);
        return disconnectedBufferOptions;
    }

    /**
     * cleanSession false asks the broker to keep subscriptions and queued QoS 1 and 2 messages for
     * this client id across reconnects. Automatic reconnect retries after a lost connection.
     */
    private MqttConnectOptions getMqttConnectionOption() {
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setAutomaticReconnect(true);
        return mqttConnectOptions;
    }


    /**
     * Encodes the text as UTF-8 and publishes asynchronously. The returned token is dropped, so
     * delivery is seen only through the deliveryComplete callback.
     */
    public void publishMessage(MqttAndroidClient client, String message, int qos, String topic) throws MqttException, UnsupportedEncodingException {
        byte[] encodedPayload = message.getBytes("UTF-8");
        MqttMessage mqttMessage = new MqttMessage(encodedPayload);
        mqttMessage.setId(320);
        // Not retained: a later subscriber must not get an old request or handshake again.
        mqttMessage.setRetained(false);
        mqttMessage.setQos(qos);

        client.publish(topic, mqttMessage);
    }

    /**
     * The subscription result is asynchronous. Only success notifies the listener; failure shows a
     * toast.
     */
    public void subscribe(MqttAndroidClient client, final String topic, int qos) throws MqttException {
        IMqttToken token = client.subscribe(topic, qos);
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                G.debug(TAG, "Subscribe Successfully " + topic);

                if (listener != null) {
                    listener.onSubscribeConnect();
                }
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                G.debug(TAG, "Subscribe Failed " + topic);
                G.makeToast(G.context.getString(R.string.msg_CreateSubscribeFail));
            }
        });
    }

    /**
     * Only a successful unsubscribe reaches the listener; a failure is just logged.
     */
    public void unSubscribe(MqttAndroidClient client, final String topic) throws MqttException {
        IMqttToken token = client.unsubscribe(topic);
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
                G.debug(TAG, "UnSubscribe Successfully " + topic);
                if (listener != null) {
                    listener.onUnSubscribe();
                }
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                G.debug(TAG, "UnSubscribe Failed " + topic);
            }
        });
    }

    public void setZarListener(ZarMqqListener listener) {
        this.listener = listener;

    }

    /**
     * Callbacks through which this client reports connection and subscription events.
     * onMassageReceive receives only messages whose sender id is positive and differs from the
     * current user's.
     */
    public interface ZarMqqListener {
        void onMassageReceive(String msg);

        void onConnectComplete();

        void onConnectionLost();

        void onSubscribeConnect();

        void onUnSubscribe();
    }
}
