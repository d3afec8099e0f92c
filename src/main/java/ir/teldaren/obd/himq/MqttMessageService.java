/*
 * Background service that, when created, builds a broker client through PahoMqttClient and turns
 * each incoming message into a system notification. The broker address comes from preferences,
 * with Constants.MQTT_BROKER_URL as the fallback, and the client id is Constants.CLIENT_ID. Each
 * notification shows the topic as its title and the payload as its text, and tapping it opens
 * Activity_remote.
 */
package ir.teldaren.obd.himq;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.G;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMessageService extends Service {
    private static final String TAG = "MqttMessageService_kian";
    private PahoMqttClient pahoMqttClient;
    private MqttAndroidClient mqttAndroidClient;

    @Override
    public void onCreate() {
        super.onCreate();
        G.debug(TAG, "onCreate");
        pahoMqttClient = new PahoMqttClient();
        mqttAndroidClient = pahoMqttClient.getMqttClient(getApplicationContext(), ConfigActivity.getMqttBroker(G.prefs, Constants.MQTT_BROKER_URL), Constants.CLIENT_ID);
        // Set after getMqttClient returns, so this replaces the callback that method installed.
        // PahoMqttClient's listener hooks and its own-user filter no longer fire for this client,
        // and every arriving message is shown.
        mqttAndroidClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {
                // new String without a charset uses the platform default, which is UTF-8 on
                // Android and matches the UTF-8 encoding used when publishing.
                setMessageNotification(topic, new String(message.getPayload()));
                G.debug(TAG, "messageArrived " + new String(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                G.debug(TAG, "deliveryComplete ");
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        G.debug(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, so onCreate
        // runs again and builds a fresh client.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        G.debug(TAG, "onDestroy");
    }

    private void setMessageNotification(String topic, String msg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_bt)
                .setContentTitle(topic)
                .setContentText(msg);
        // A tap opens the remote screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this).addNextIntent(new Intent(this, Activity_remote.class));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // FLAG_IMMUTABLE stops the receiver from altering the wrapped intent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new message replace the previous notification instead of
        // adding another.
        mNotificationManager.notify(100, mBuilder.build());

    }
}
