package app.broker;

import com.telmeno.helpers.Log;

import messaging.callbacks.g_2;
import messaging.callbacks.j_2;
import messaging.callbacks.k_2;

/**
 * Mirrors connection state into the broker's flag and forwards changes to its callback. Messages
 * and delivery events are ignored.
 */
public class MqttCallbackAdapter implements g_2 {
	public final MqttBroker broker;

	public MqttCallbackAdapter(MqttBroker broker) {
		this.broker = broker;
	}

	@Override
	public void b(boolean established, String serverURI) {
		// The flag is set before the callback, so isConnected is already true inside it. Callback
		// exceptions are caught and printed.
		broker.connected = true;
		try {
			broker.callback.onConnectionChanged("connectionComplete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void a(String topic, k_2 message) throws Exception {

	}

	@Override
	public void d(j_2 token) {

	}

	@Override
	public void c(Throwable throwable) {
		// The flag is cleared before the callback is notified.
		broker.connected = false;
		Log.restricted(broker.tag, "/*DBG_MQTT*/ connectionLost >> " + throwable);
		try {
			broker.callback.onConnectionChanged("connectionLost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
