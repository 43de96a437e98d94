/*
 * Wraps one Paho MqttClient behind the IMqttBroker interface. connect builds the client with
 * in-memory persistence and registers an MqttCallbackAdapter that reports connection changes back
 * through this object. send, subscribe and unsubscribe then act on that client; before connect has
 * created it they do nothing, and send returns false. State changes reach the IMqttCallback given
 * to setCallback as the strings "connectionComplete" and "connectionLost", so setCallback belongs
 * before connect. Every method that takes a broker argument ignores it, and one client serves
 * every call.
 */
package app.broker;

import org.eclipse.paho.client.mqttv3.MqttException;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.IMqttBroker;
import com.telmeno.naosdk.api.IMqttCallback;

import app.common.util.PermissionUtils;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.UUID;

import org.msgpack.MessagePack;

/**
 * The connected flag here changes only through MqttCallbackAdapter, send failures and disconnect.
 */
public class MqttBroker extends IMqttBroker {

    public MqttClient client;
    public IMqttCallback callback;

    public final String tag = MqttBroker.class.getSimpleName();

    public final String clientId;

    public boolean connected;


    public MqttBroker() {
        // The id is drawn once per instance, so every later connect reuses it for its new client.
        this.clientId = UUID.randomUUID().toString();
        this.connected = false;
    }


    @Override
    public void connect(String brokerUrl, String userName, String passWord) {

        // Only the password is masked; the url and user name are logged as given.
        Log.restricted(tag, "/*DBG_MQTT*/ connect >> " + brokerUrl + " - " + userName + "/" + "****");

        // A null or empty url returns silently: no client is created and no callback fires.
        if (brokerUrl == null || brokerUrl.isEmpty())
            return;

        try {
            // Each call builds a fresh client and overwrites the field, so later send and
            // subscribe calls use the newest one.
            client = new MqttClient(brokerUrl, clientId, new MemoryPersistence());

            // register the callback on the client
            MqttCallbackAdapter adapter = new MqttCallbackAdapter(this);
            client.setCallback(adapter);

            MqttConnectOptions options = PermissionUtils.buildConnectOptions(brokerUrl, userName, passWord);

            // connect and wait without timeout
            IMqttToken result = client.connectWithResult(options);
            // Any exception from creating, connecting or waiting reaches the callback as
            // connectionLost.
            result.waitForCompletion(-1L);

        } catch (Exception e) {
            e.printStackTrace();
            try {
                callback.onConnectionChanged("connectionLost");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public boolean send(String broker, String topic, byte[] bytes) {

        try {
            // decode the payload; the result is not used
            MessagePack meggagePack = new MessagePack();
            String peekString = meggagePack.read(new ByteArrayInputStream(bytes)).toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (client != null) {
                // QoS 0 without retain: true means the client accepted the message, not that it
                // was delivered.
                client.publish(topic, bytes, 0, false);
                return true;
            }
        } catch (MqttException e) {
            e.printStackTrace();
            // Only the connected-to-disconnected transition is reported, so a run of failed
            // publishes sends a single connectionLost until connectComplete sets the flag again.
            if (connected) {
                connected = false;
                Log.alwaysError(tag, "send >> catch error: " + e.getMessage());
                try {
                    callback.onConnectionChanged("connectionLost");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    public void disconnect(String broker) {
        try {
            Log.restricted(tag, "/*DBG_MQTT*/ disconnect");

            if (client != null) {
                // A clean disconnect fires no connectionLost, so the flag is cleared here.
                client.disconnect();
                connected = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected(String broker) {
        // Returns the cached flag kept by the adapter, send and disconnect, not a live query of
        // the client.
        return connected;
    }

    @Override
    public void setCallback(IMqttCallback callback) {
        // The adapter reads this field at each event, so a replaced callback receives later events
        // without reconnecting.
        this.callback = callback;
    }

    @Override
    public void subsrcibe(String broker, String topic) {
        try {
            Log.restricted(tag, "/*DBG_MQTT*/ subsrcibe >> " + topic);

            if (client != null) {
                // Failures, including a lost connection, are only printed, and the caller gets no
                // signal.
                client.subscribe(topic);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unsubsrcibe(String broker, String topic) {
        try {
            Log.restricted(tag, "/*DBG_MQTT*/ unsubsrcibe >> " + topic);

            if (client != null) {
                client.unsubscribe(topic);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
