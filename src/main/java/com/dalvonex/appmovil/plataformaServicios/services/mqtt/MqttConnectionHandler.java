package com.dalvonex.appmovil.plataformaServicios.services.mqtt;

import android.content.Context;
import android.content.Intent;

import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttConnectionInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;

import h.h.i.b;
import h.r.a.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.eclipse.paho.android.service.MqttService;

import r.c.a.a.a.e_2;
import r.c.a.b.a.c;
import r.c.a.b.a.d;
import r.c.a.b.a.f_2;
import r.c.a.b.a.g_2;
import r.c.a.b.a.i_2;
import r.c.a.b.a.k_2;

/**
 * Process-wide MQTT handler. Subscriptions and publishes made while CONNECTING are queued and
 * replayed once the connection completes. Received payloads are rebroadcast as
 * MQTT_MESSAGE_INTENT.
 */
public class MqttConnectionHandler implements d {

	public class Subscription {

		private String topic;

		private int qos;

		/**
		 * Defaults the QoS to QOS_SENT (1).
		 */
		public Subscription(String topic) {

			this(topic, QOS_SENT);
		}

		public Subscription(String topic, int qos) {

			super();
			this.topic = topic;
			this.qos = qos;
		}

		/**
		 * Equality compares the topic only, so the same topic with another QoS counts as a
		 * duplicate in contains and indexOf.
		 */
		@Override
		public boolean equals(Object o) {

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

	public enum ConnectionStatus {
		DISCONNECTED,
		CONNECTING,
		CONNECTED;
	}

	public static final String	MQTT_MESSAGE_INTENT			= "mqttMessageIntent";
	public static final String	MQTT_MESSAGE_KEY			= "mqttMessageKey";
	public static final String	MQTT_CONNECTION_INTENT		= "mqttConnectionIntent";
	public static final String	MQTT_CONNECTION_ERROR_KEY	= "mqttConnectionErrorKey";

	public static final int		QOS_NONE					= 0;
	public static final int		QOS_SENT					= 1;
	public static final int		QOS_SENT_AND_RECIEVED		= 2;

	public static final String	BEARER_CLIENTS_USERNAME		= "Bearer_Authentication";

	private e_2		mqttClient;
	private ConnectionStatus					connectionStatus;
	private MqttConnectionInfo					mqttConnectionInfo;
	private String								clientId;
	private List<Subscription>					subscriptions;
	private List<Subscription>					pendingSubscriptions;
	private List<b<String, k_2>>	pendingMessages;
	private k_2				lastMessageRecieved;
	private final a_2		broadcastManager;
	private final Context										context;
	private String												topic;
	private static MqttConnectionHandler						handler;

	private MqttConnectionHandler(Context context) {

		super();
		// Holds the application context so the single instance never keeps an Activity alive.
		this.context = context.getApplicationContext();
		broadcastManager = a_2.a(this.context);
		setInitialConfiguration();
	}

	public static MqttConnectionHandler getInstance(Context context) {

		// An instance is built only on first use. Later calls reuse it and ignore the context
		// passed in.
		if (handler == null || handler.context == null) {
			handler = new MqttConnectionHandler(context);
		}
		return handler;
	}

	private void notifyCarshlyticException(String cause) {

		Throwable exception = new Throwable(cause);
		notifyCarshlyticException(exception);
	}

	private void notifyConnectionFailure() {

		Intent intent = new Intent(MQTT_CONNECTION_INTENT);
		// Listeners read this error code as a short under MQTT_CONNECTION_ERROR_KEY.
		intent.putExtra(MQTT_CONNECTION_ERROR_KEY, (short) 4);
		if (broadcastManager != null) {
			broadcastManager.c(intent);
		}
	}

	/**
	 * This also runs on connection loss, which empties the confirmed subscriptions and both
	 * queues.
	 */
	private void setInitialConfiguration() {

		mqttClient = null;
		subscriptions = new ArrayList<>();
		pendingMessages = new ArrayList<>();
		pendingSubscriptions = new ArrayList<>();
		connectionStatus = ConnectionStatus.DISCONNECTED;
	}

	public void clearSubscriptions() {

		// Decrementing after a removal keeps the index on the element that shifted into this slot.
		// A topic whose unsubscribe throws stays in the list.
		for (int i = 0; i < subscriptions.size(); i++) {
			Subscription subscription = subscriptions.get(i);
			try {
				mqttClient.l(subscription.getTopic());
				subscriptions.remove(i);
				i--;
			} catch (Exception e) {
				notifyCarshlyticException(e);
				subscription.getTopic();
			}
		}
	}

	public void closeConnection() {

		if (mqttClient != null) {
			try {
				// Disconnect through the service, then release the client
				String token = mqttClient.i(new r.c.a.a.a.k_2(mqttClient, null, null));
				MqttService mqttService = mqttClient.a_6;
				String clientHandle = mqttClient.a_5;
				mqttService.f(clientHandle).c(null, token);
				mqttService.a_8.remove(clientHandle);
				mqttService.stopSelf();
				mqttClient.c();
				mqttClient.k();
			} catch (Exception e) {
				notifyCarshlyticException(e);
				e.getMessage();
			}
			// Runs even when the disconnect above throws, so callbacks never reach this handler
			// through the old client. connectionStatus is not changed here.
			mqttClient.a_8 = null;
			mqttClient = null;
		}
	}

	public String getTopic() {

		return topic;
	}

	@Override
	public void messageArrived(String topic, k_2 message) {

		new StringBuilder().append("Topic: ").append(topic).append(" - Message: ").append(message)
				.toString();
		// Only consecutive duplicate payloads are suppressed. For example, A, A, B, A broadcasts
		// A, B, A, because the last message is recorded every time.
		if (lastMessageRecieved == null || !Arrays.equals(lastMessageRecieved.a_5, message.a_5)) {
			String payload = new String(message.a_5);
			Intent intent = new Intent(MQTT_MESSAGE_INTENT);
			intent.putExtra(MQTT_MESSAGE_KEY, payload);
			broadcastManager.c(intent);
		}
		lastMessageRecieved = message;
	}

	public void publish(String topic, String message) {

		publish(topic, message, false);
	}

	/**
	 * CONNECTING queues the message, CONNECTED sends it at once, and DISCONNECTED drops it without
	 * notice. getBytes() uses the platform default charset.
	 */
	public void publish(String topic, String message, boolean retained) {

		k_2 mqttMessage = new k_2(message.getBytes());
		mqttMessage.a();
		mqttMessage.b = retained;
		if (connectionStatus == ConnectionStatus.CONNECTING) {
			pendingMessages.add(new b<String, k_2>(topic, mqttMessage));
		} else if (connectionStatus == ConnectionStatus.CONNECTED) {
			try {
				mqttClient.e(topic, mqttMessage);
			} catch (Exception e) {
				notifyCarshlyticException(e);
			}
		}
	}

	public void publishToAll(String message) {

		publishToAll(message, false);
	}

	private void publishToAll(String message, boolean retained) {

		// Reaches only confirmed subscriptions. Topics still waiting in pendingSubscriptions get
		// nothing.
		Iterator<Subscription> iterator = subscriptions.iterator();
		while (iterator.hasNext()) {
			Subscription subscription = iterator.next();
			publish(subscription.getTopic(), message, retained);
		}
	}

	/**
	 * Any previous client is closed first. The status is set to CONNECTING before connecting, so
	 * calls made meanwhile are queued rather than dropped.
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
		// Bearer sessions log in with a fixed username and the refresh token. Other sessions use
		// the client email and the stored password.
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
		i_2 options = new i_2();
		try {
			// Test mode uses a TLSv1.2 context with the default key and trust managers. Otherwise
			// trust comes from the bundled certificate. On failure the error is only logged and
			// the attempt continues without setting a factory.
			if (testMode) {
				sslContext = SSLContext.getInstance("TLSv1.2");
				sslContext.init(null, null, null);
				options.a_5 = sslContext.getSocketFactory();
			} else {
				options.a_5 = RestClient.
						getDefaultSslSocketFactory(RestClient.getDefaultTrustManager(RestClient.getDalvoNexCertificate(context)));
			}
		} catch (Exception e) {
			notifyCarshlyticException(e);
			e.getMessage();
		}
		options.a_8 = true;
		options.b_3 = false;

		// A blank username is rejected, but a null username is allowed through.
		if (username != null && username.trim().equals("")) {
			throw new IllegalArgumentException();
		}
		options.a = username;
		// A null password becomes an empty char array.
		options.a_6 = password != null
				? password.toCharArray()
				: new char[0];
		options.a_7 = 60;
		mqttClient = new e_2(context, mqttConnectionInfo.getConnectionURL("ssl"), this.clientId);
		mqttClient.a_8 = new g_2() {

			@Override
			public void connectComplete(boolean reconnect, String serverURI) {

				// Subscriptions are replayed before messages. Because the status is already
				// CONNECTED, subscribeTo subscribes directly instead of re-queuing.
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
					Iterator<b<String, k_2>> iterator = pendingMessages.iterator();
					while (iterator.hasNext()) {
						b<String, k_2> messageEntry = iterator.next();
						// Null entries are skipped.
						if (messageEntry.b == null) {
							continue;
						}
						try {
							messageEntry.b.toString();
							if (mqttClient != null) {
								// Only send when the underlying client reports it is connected
								String clientHandle = mqttClient.a_5;
								boolean connected = false;
								if (clientHandle != null) {
									MqttService mqttService = mqttClient.a_6;
									if (mqttService != null) {
										f_2 asyncClient = mqttService.f(clientHandle).a_6;
										if (asyncClient != null && asyncClient.g()) {
											connected = true;
										}
									}
								}
								if (connected) {
									mqttClient.e(messageEntry.a, messageEntry.b);
								}
							}
						} catch (Exception e) {
							notifyCarshlyticException(e);
							messageEntry.b.toString();
						}
					}
					// The queue is cleared whether or not each message was sent, so unsent
					// messages are discarded.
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
				// After any loss, callers must subscribe again, because the subscription lists are
				// emptied.
				setInitialConfiguration();
			}

			@Override
			public void deliveryComplete(c iMqttDeliveryToken) {

			}

			@Override
			public void messageArrived(String topic, k_2 message) {

				String payload = new String(message.a_5);
			}

		};
		try {
			mqttClient.d(options, null, new r.c.a.b.a.a_2() {

				@Override
				public void onFailure(r.c.a.b.a.e_2 asyncActionToken, Throwable exception) {

					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(" mqtt Fallo en la conexi\u00f3n. Error: ");
					stringBuilder.
							append((java.lang.Object) (exception.getCause() != null ? exception.getCause().getMessage() : exception)).
							toString();
					// The failure is broadcast before logging so listeners always learn of it.
					notifyConnectionFailure();
					notifyCarshlyticException(exception);
				}

				@Override
				public void onSuccess(r.c.a.b.a.e_2 asyncActionToken) {

				}

			});
		} catch (Exception e) {
			notifyCarshlyticException(e);
			e.getMessage();
		}
	}

	public void subscribeTo(String topic, int qos) {

		Subscription subscription = new Subscription(topic, qos);
		// A topic that is already subscribed is ignored even when the requested QoS differs.
		if (subscriptions.contains(subscription)) {
			return;
		}
		if (connectionStatus == ConnectionStatus.CONNECTING) {
			pendingSubscriptions.add(subscription);
		} else if (connectionStatus == ConnectionStatus.CONNECTED) {
			try {
				mqttClient.j(topic, qos, this);
				subscriptions.add(subscription);
				// Remembers the most recent successful subscription, which getTopic returns.
				this.topic = topic;
			} catch (Exception ex) {
				notifyCarshlyticException(ex);
			}
		}
	}

	public void unsuscribeFrom(String topic) {

		// Matches by topic alone, following Subscription.equals.
		int index = subscriptions.indexOf(new Subscription(topic));
		if (index != -1) {
			try {
				mqttClient.l(topic);
				subscriptions.remove(index);
			} catch (Exception e) {
				notifyCarshlyticException(e);
			}
		}
	}

	/**
	 * Reporting errors are swallowed so logging never throws back into MQTT callbacks.
	 */
	private void notifyCarshlyticException(Throwable cause) {
		try {
			String str = "MqttConnectionHandler";
			Crashlytics.log(str, "Error MQTT");
			Crashlytics.logException(cause);
		} catch (Exception ignore) {

		}
	}
}
