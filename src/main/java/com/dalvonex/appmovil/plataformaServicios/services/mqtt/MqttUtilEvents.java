/*
 * Static helpers that end a payment screen driven by MQTT. Each close path shuts the shared
 * connection and unregisters the screen's receiver. Depending on the entry point, it also
 * publishes a cancel code, shows a dialog or returns to MenuActivity. A typical cancel runs from
 * showClosePaymentDialog to a confirm click, then through closePaymentWithoutMessage and
 * closePayment.
 */
package com.dalvonex.appmovil.plataformaServicios.services.mqtt;

import android.app.Activity;
import android.content.BroadcastReceiver;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttMessageInfo;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MqttUtilEvents {

	private static void backToHome(Activity activity) {

		NavigationHandler.startActivityAnimated(activity, MenuActivity.class, true);
	}

	/**
	 * The receiver is unregistered from the application-context LocalBroadcastManager, so it stops
	 * getting MQTT broadcasts from the handler.
	 */
	private static void closeMqttConnection(Activity activity, BroadcastReceiver gBroadCast) {

		MqttConnectionHandler.getInstance(activity.getApplicationContext()).closeConnection();
		LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(gBroadCast);
	}

	private static void closePayment(Activity activity, BroadcastReceiver gBroadCast) {

		closePayment(activity, gBroadCast, true);
	}

	/**
	 * The connection is closed before the dialog appears. Only the confirm click navigates home.
	 */
	public static void closePaymentWithNotification(final Activity activity, BroadcastReceiver gBroadCast, final String message) {

		closeMqttConnection(activity, gBroadCast);
		NotificationDialog dialog = new NotificationDialog(activity) {

			@Override
			public void onCancelClick() {

			}

			@Override
			public void onConfirmClick() {

				backToHome(activity);
			}
		};
		dialog.setMessages(message, activity.getString(R.string.accept), null);
		dialog.show();
	}

	/**
	 * CLIENT_CANCEL_OPERATION is published to every confirmed subscription before closing. If the
	 * handler is still CONNECTING, the message is only queued, and the close follows immediately.
	 */
	public static void closePaymentWithoutMessage(Activity activity, BroadcastReceiver gBroadCast) {

		MqttConnectionHandler mqttHandler = MqttConnectionHandler.getInstance(activity.getApplicationContext());
		if (mqttHandler != null) {
			MqttMessageInfo msgInfo = new MqttMessageInfo(MqttMessageCodes.CLIENT_CANCEL_OPERATION, null);
			String message = msgInfo.getAsMqttResponse();
			mqttHandler.publishToAll(message);
		}
		closePayment(activity, gBroadCast);
	}

	public static void showClosePaymentDialog(Activity activity, BroadcastReceiver gBroadCast) {

		showClosePaymentDialog(activity, gBroadCast, activity.getString(R.string.bip_pay_cancel_payment));
	}

	/**
	 * When isPaymentCompleted is false the connection is closed but the activity stays on screen.
	 */
	public static void closePayment(Activity activity, BroadcastReceiver gBroadCast, boolean isPaymentCompleted) {

		closeMqttConnection(activity, gBroadCast);
		if (isPaymentCompleted) {
			backToHome(activity);
		}
	}

	/**
	 * Cancel only dismisses the dialog. Confirm records the analytics event, then sends the cancel
	 * code, closes the connection and goes home.
	 */
	public static void showClosePaymentDialog(final Activity activity, final BroadcastReceiver gBroadCast, String message) {

		NotificationDialog dialog = new NotificationDialog(activity) {

			@Override
			public void onCancelClick() {

				dismiss();
			}

			@Override
			public void onConfirmClick() {

				AnalyticsManager.trackEvent(AnalyticsManager.EVENT_CANCEL_QR_PAY);
				closePaymentWithoutMessage(activity, gBroadCast);
			}
		};
		dialog.setMessages(message, activity.getString(R.string.accept), activity.getString(R.string.cancel));
		dialog.show();
	}
}
