/*
 * Keeps one process-wide MQTT connection and routes traffic through it based on connectionStatus.
 * startConnection builds credentials and TLS options, sets CONNECTING and connects asynchronously.
 * While CONNECTING, subscribeTo and publish queue their requests. connectComplete sets CONNECTED
 * and replays the queues in order: subscriptions first, then messages. While DISCONNECTED, both
 * calls are silently ignored. Each subscription uses this object as its message listener, so
 * incoming payloads come back as local broadcasts. Errors are reported to Crashlytics, and a
 * failed connect also sends a broadcast on MQTT_CONNECTION_INTENT.
 */
package com.dalvonex.appmovil.plataformaServicios.services.mqtt;

import android.content.Context;
import android.content.Intent;

import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttConnectionInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttConnectionHandler implements IMqttMessageListener {

	/**
	 * Pairs a topic with a QoS level. Equality compares topics only, so the contains and indexOf
	 * calls in subscribeTo and unsuscribeFrom match a topic whatever QoS it was stored with.
	 */
	public class Subscription {

		private String topic;

		private int qos;

		/**
		 * unsuscribeFrom uses this only to search by topic, where the default QoS of QOS_SENT
		 * plays no part.
		 */
		public Subscription(String topic) {

			this(topic, QOS_SENT);
		}

		public Subscription(String topic, int qos) {

			super();
			this.topic = topic;
			this.qos = qos;
		}

		@Override
		public boolean equals(Object o) {

			// A null argument fails the instanceof test and yields false.
			if (!(o instanceof Subscription))
				return false;
			return topic.equals(((Subscription) o).getTopic());
		}

		public int getQos() {

			return qos;
		}

		public String getTopic() {

			return topic;
		}

		public void setQos(int qos) {

			this.qos = qos;
		}

		public void setTopic(String topic) {

			this.topic = topic;
		}

	}

	/**
	 * CONNECTING means requests are queued, CONNECTED means they go straight to the client, and
	 * DISCONNECTED means they are dropped.
	 */
	public enum ConnectionStatus {
		DISCONNECTED,
		CONNECTING,
		CONNECTED;
	}

	/**
	 * Action names and extra keys for broadcasts sent through LocalBroadcastManager.
	 */
	public static final String	MQTT_MESSAGE_INTENT			= "mqttMessageIntent";
	public static final String	MQTT_MESSAGE_KEY			= "mqttMessageKey";
	public static final String	MQTT_CONNECTION_INTENT		= "mqttConnectionIntent";
	public static final String	MQTT_CONNECTION_ERROR_KEY	= "mqttConnectionErrorKey";

	/**
	 * These are the MQTT quality-of-service levels: 0 is at most once, 1 is at least once and 2 is
	 * exactly once.
	 */
	public static final int		QOS_NONE					= 0;
	public static final int		QOS_SENT					= 1;
	public static final int		QOS_SENT_AND_RECIEVED		= 2;

	/**
	 * Fixed username used when the session token type is Bearer; the refresh token is then sent as
	 * the password.
	 */
	public static final String	BEARER_CLIENTS_USERNAME		= "Bearer_Authentication";

	private MqttAndroidClient		mqttClient;
	private ConnectionStatus					connectionStatus;
	private MqttConnectionInfo					mqttConnectionInfo;
	private String								clientId;
	private List<Subscription>					subscriptions;
	/**
	 * Filled only while CONNECTING and emptied in connectComplete after replay.
	 */
	private List<Subscription>					pendingSubscriptions;
	/**
	 * Topic and message pairs waiting for the connection to complete.
	 */
	private List<Pair<String, MqttMessage>>	pendingMessages;
	/**
	 * Compared by payload bytes in messageArrived so that consecutive repeats are not broadcast.
	 */
	private MqttMessage				lastMessageRecieved;
	private final LocalBroadcastManager		broadcastManager;
	private final Context										context;
	/**
	 * Topic of the most recent subscribe call that did not throw.
	 */
	private String												topic;
	private static MqttConnectionHandler						handler;

	private MqttConnectionHandler(Context context) {

		super();
		// Holds the application context rather than the one passed in, so the long-lived singleton
		// is not tied to an Activity.
		this.context = context.getApplicationContext();
		broadcastManager = LocalBroadcastManager.getInstance(this.context);
		setInitialConfiguration();
	}

	/**
	 * The first call creates the instance; later calls return it and ignore their argument.
	 */
	public static MqttConnectionHandler getInstance(Context context) {

		if (handler == null || handler.context == null) {
			handler = new MqttConnectionHandler(context);
		}
		return handler;
	}

	private void notifyCarshlyticException(String cause) {

		Throwable exception = new Throwable(cause);
		notifyCarshlyticException(exception);
	}

	/**
	 * Receivers read the short stored under MQTT_CONNECTION_ERROR_KEY to tell this failure apart.
	 */
	private void notifyConnectionFailure() {

		Intent intent = new Intent(MQTT_CONNECTION_INTENT);
		intent.putExtra(MQTT_CONNECTION_ERROR_KEY, (short) 4);
		if (broadcastManager != null) {
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Runs from the constructor and from connectionLost. It discards queued items and the record
	 * of active subscriptions, but keeps lastMessageRecieved and topic.
	 */
	private void setInitialConfiguration() {

		mqttClient = null;
		subscriptions = new ArrayList<>();
		pendingMessages = new ArrayList<>();
		pendingSubscriptions = new ArrayList<>();
		connectionStatus = ConnectionStatus.DISCONNECTED;
	}

	/**
	 * On a successful unsubscribe the entry is removed and i steps back, so the element that
	 * shifts into slot i is not skipped. Entries whose unsubscribe throws, including every entry
	 * when mqttClient is null, stay in the list.
	 */
	public void clearSubscriptions() {

		for (int i = 0; i < subscriptions.size(); i++) {
			Subscription subscription = subscriptions.get(i);
			try {
				mqttClient.unsubscribe(subscription.getTopic());
				subscriptions.remove(i);
				i--;
			} catch (Exception e) {
				notifyCarshlyticException(e);
				subscription.getTopic();
			}
		}
	}

	/**
	 * connectionStatus and the lists are not reset here. Only the client is released: disconnect,
	 * then unregisterResources, then close.
	 */
	public void closeConnection() {

		if (mqttClient != null) {
			try {
				// Disconnect through the service, then release the client
				mqttClient.disconnect();
				mqttClient.unregisterResources();
				mqttClient.close();
			} catch (Exception e) {
				notifyCarshlyticException(e);
				e.getMessage();
			}
			// Sits outside the try, so the callback is detached and the client dropped even when
			// one of the steps above throws.
			mqttClient.setCallback(null);
			mqttClient = null;
		}
	}

	public String getTopic() {

		return topic;
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {

		new StringBuilder().append("Topic: ").append(topic).append(" - Message: ").append(message)
				.toString();
		if (lastMessageRecieved == null || !Arrays.equals(lastMessageRecieved.getPayload(), message.getPayload())) {
			String payload = new String(message.getPayload());
			Intent intent = new Intent(MQTT_MESSAGE_INTENT);
			intent.putExtra(MQTT_MESSAGE_KEY, payload);
			broadcastManager.sendBroadcast(intent);
		}
		lastMessageRecieved = message;
	}

	public void publish(String topic, String message) {

		publish(topic, message, false);
	}

	/**
	 * Message bytes use the platform default charset, and the MqttMessage keeps its default QoS.
	 * In CONNECTING the message is queued for connectComplete, in CONNECTED it is sent at once,
	 * and otherwise it is discarded without error.
	 */
	public void publish(String topic, String message, boolean retained) {

		MqttMessage mqttMessage = new MqttMessage(message.getBytes());
		mqttMessage.setRetained(retained);
		if (connectionStatus == ConnectionStatus.CONNECTING) {
			pendingMessages.add(new Pair<String, MqttMessage>(topic, mqttMessage));
		} else if (connectionStatus == ConnectionStatus.CONNECTED) {
			try {
				mqttClient.publish(topic, mqttMessage);
			} catch (Exception e) {
				notifyCarshlyticException(e);
			}
		}
	}

	public void publishToAll(String message) {

		publishToAll(message, false);
	}

	/**
	 * Targets only confirmed subscriptions; topics still waiting in pendingSubscriptions get
	 * nothing.
	 */
	private void publishToAll(String message, boolean retained) {

		Iterator<Subscription> iterator = subscriptions.iterator();
		while (iterator.hasNext()) {
			Subscription subscription = iterator.next();
			publish(subscription.getTopic(), message, retained);
		}
	}

	/**
	 * Any existing client is closed first. Status becomes CONNECTING before the asynchronous
	 * connect, so calls made from here on are queued. A Bearer login sends the fixed username with
	 * the refresh token; otherwise it sends the cached client email with the session password.
	 */
	public void startConnection(MqttConnectionInfo connectionInfo, String clientId, boolean testMode) {

		if (mqttClient != null) {
			closeConnection();
		}
		mqttConnectionInfo = connectionInfo;
		this.clientId = clientId;
		connectionStatus = ConnectionStatus.CONNECTING;
		CachedData cachedData = CachedData.getInstance(context);
		SessionData sessionData = SessionData.getInstance(context);
		SSLContext sslContext = null;
		String username;
		String password;
		if (sessionData.getLoginContent() != null && sessionData.getLoginContent().getTokenType().equalsIgnoreCase("Bearer")) {
			username = BEARER_CLIENTS_USERNAME;
			password = sessionData.getLoginContent().getRefreshToken();
		} else {
			username = cachedData.getClient() != null
					? cachedData.getClient().getEmail()
					: null;
			password = sessionData.getPassword();
		}
		mqttConnectionInfo.toString();
		MqttConnectOptions options = new MqttConnectOptions();
		try {
			if (testMode) {
				// In test mode a TLSv1.2 context is initialised with null arguments, which selects
				// the platform's default key managers, trust managers and random source. Other
				// modes use RestClient's factory built from the app certificate.
				sslContext = SSLContext.getInstance("TLSv1.2");
				sslContext.init(null, null, null);
				options.setSocketFactory(sslContext.getSocketFactory());
			} else {
				options.setSocketFactory(RestClient.
						getDefaultSslSocketFactory(RestClient.getDefaultTrustManager(RestClient.getDalvoNexCertificate(context))));
			}
		} catch (Exception e) {
			notifyCarshlyticException(e);
			e.getMessage();
		}
		options.setAutomaticReconnect(true);
		// With cleanSession false the broker keeps the session's subscriptions across reconnects.
		// The keep-alive set below is 60 seconds.
		options.setCleanSession(false);

		options.setUserName(username);
		// A null password becomes an empty array.
		options.setPassword(password != null
				? password.toCharArray()
				: new char[0]);
		options.setKeepAliveInterval(60);
		mqttClient = new MqttAndroidClient(context, mqttConnectionInfo.getConnectionURL("ssl"), this.clientId);
		mqttClient.setCallback(new MqttCallbackExtended() {

			@Override
			public void connectComplete(boolean reconnect, String serverURI) {

				connectionStatus = ConnectionStatus.CONNECTED;
				if (pendingSubscriptions != null && !pendingSubscriptions.isEmpty()) {
					Iterator<Subscription> iterator = pendingSubscriptions.iterator();
					while (iterator.hasNext()) {
						Subscription subscription = iterator.next();
						subscription.getTopic();
						subscribeTo(subscription.getTopic(), subscription.getQos());
					}
					pendingSubscriptions.clear();
				}
				if (pendingMessages != null && !pendingMessages.isEmpty()) {
					Iterator<Pair<String, MqttMessage>> iterator = pendingMessages.iterator();
					while (iterator.hasNext()) {
						Pair<String, MqttMessage> messageEntry = iterator.next();
						// Pairs with a null message are skipped.
						if (messageEntry.second == null) {
							continue;
						}
						try {
							messageEntry.second.toString();
							if (mqttClient != null) {
								// Only send when the underlying client reports it is connected
								boolean connected = mqttClient.isConnected();
								if (connected) {
									mqttClient.publish(messageEntry.first, messageEntry.second);
								}
							}
						} catch (Exception e) {
							notifyCarshlyticException(e);
							messageEntry.second.toString();
						}
					}
					// Messages skipped above because isConnected was false are discarded here too.
					pendingMessages.clear();
				}
			}

			@Override
			public void connectionLost(Throwable throwable) {

				if (throwable != null && throwable.getCause() != null) {
					throwable.getCause().getMessage();
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append("Error al conectar con MQTT, Conexi\u00f3n Perdida. Motivo Error: ").
							append(throwable);
					notifyCarshlyticException(stringBuilder.toString());
				} else {
					String outMsg = " mqtt  Conexi\u00f3n con el servidor MQTT finalizada. Throwable: " + throwable;
				}
				closeConnection();
				setInitialConfiguration();
			}

			@Override
			public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

			}

			@Override
			public void messageArrived(String topic, MqttMessage message) {

				String payload = new String(message.getPayload());
			}

		});
		try {
			// The connect is asynchronous. onSuccess is empty because connectComplete handles the
			// connected state.
			mqttClient.connect(options, null, new IMqttActionListener() {

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(" mqtt Fallo en la conexi\u00f3n. Error: ");
					stringBuilder.
							append((java.lang.Object) (exception.getCause() != null ? exception.getCause().getMessage() : exception)).
							toString();
					// A failed connect resets the status, drops both queues, and then tells
					// receivers and Crashlytics.
					connectionStatus = ConnectionStatus.DISCONNECTED;
					pendingSubscriptions.clear();
					pendingMessages.clear();
					notifyConnectionFailure();
					notifyCarshlyticException(exception);
				}

				@Override
				public void onSuccess(IMqttToken asyncActionToken) {

				}

			});
		} catch (Exception e) {
			notifyCarshlyticException(e);
			e.getMessage();
		}
	}

	/**
	 * A topic that is already subscribed returns early, whatever QoS it had. The pending list is
	 * not checked, so a topic requested twice while CONNECTING is queued twice; on replay the
	 * second entry hits the contains check and returns, provided the first subscribe succeeded.
	 */
	public void subscribeTo(String topic, int qos) {

		Subscription subscription = new Subscription(topic, qos);
		if (subscriptions.contains(subscription)) {
			return;
		}
		if (connectionStatus == ConnectionStatus.CONNECTING) {
			pendingSubscriptions.add(subscription);
		} else if (connectionStatus == ConnectionStatus.CONNECTED) {
			try {
				mqttClient.subscribe(topic, qos, this);
				subscriptions.add(subscription);
				this.topic = topic;
			} catch (Exception ex) {
				notifyCarshlyticException(ex);
			}
		}
	}

	/**
	 * Topics not found are ignored. An entry is removed only if the unsubscribe call returns
	 * without throwing.
	 */
	public void unsuscribeFrom(String topic) {

		int index = subscriptions.indexOf(new Subscription(topic));
		if (index != -1) {
			try {
				mqttClient.unsubscribe(topic);
				subscriptions.remove(index);
			} catch (Exception e) {
				notifyCarshlyticException(e);
			}
		}
	}

	/**
	 * Reporting failures are swallowed so that error paths in this class never throw.
	 */
	private void notifyCarshlyticException(Throwable cause) {
		try {
			Crashlytics.log("MqttConnectionHandler", "Error MQTT");
			Crashlytics.logException(cause);
		} catch (Exception ignore) {

		}
	}
}
