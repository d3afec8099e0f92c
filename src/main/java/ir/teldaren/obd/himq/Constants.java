/*
 * Fixed MQTT broker address and topic, plus a Paho client id generated once per process.
 */
package ir.teldaren.obd.himq;

import org.eclipse.paho.client.mqttv3.MqttClient;

public class Constants {
    public static final String MQTT_BROKER_URL = "tcp://broker.mqttdashboard.com:8000";
    public static final String PUBLISH_TOPIC = "ir.teldaren.ir";
    public static final String CLIENT_ID = MqttClient.generateClientId();
}
