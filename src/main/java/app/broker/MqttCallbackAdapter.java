/*
 * Bridges Paho client events to the owning MqttBroker: connect and loss events set its connected
 * flag and forward "connectionComplete" or "connectionLost" to the broker's current callback,
 * while incoming messages and delivery acknowledgements are dropped.
 */
package app.broker;

import com.telmeno.helpers.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttCallbackAdapter implements MqttCallbackExtended {
	public final MqttBroker broker;

	public MqttCallbackAdapter(MqttBroker broker) {
		this.broker = broker;
	}

	@Override
	public void connectComplete(boolean established, String serverURI) {
		// The flag is set before the callback runs, so isConnected already answers true inside it.
		broker.connected = true;
		try {
			broker.callback.onConnectionChanged("connectionComplete");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {

	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {

	}

	@Override
	public void connectionLost(Throwable throwable) {
		broker.connected = false;
		Log.restricted(broker.tag, "/*DBG_MQTT*/ connectionLost >> " + throwable);
		try {
			broker.callback.onConnectionChanged("connectionLost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
