/*
 * Shows a scannable payment QR code for a service (fuel by default, or the type passed in the
 * launching intent) and runs the payment handshake over MQTT. onCreate registers a local broadcast
 * receiver, then requests the payment operation and the refunds list over REST. A successful
 * operation starts the MQTT connection, subscribes to the operation id and publishes a client
 * hello. The server hello arrives as a broadcast, and the handler then fills in the card info and
 * QR bitmap and reveals the hidden views. A 10-second hello timeout retries from a shared counter,
 * a ten-minute countdown cancels the operation, and later server messages hand off to the PIN or
 * finish-payment screens. REST error codes show dialogs that route to the menu or payment-method
 * screens, and screen brightness is forced to full while the activity is resumed.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.model.TipoGasto;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.RefundsListFragment;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttConnectionHandler;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttUtilEvents;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttMessageCodes;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttMessageInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentOperationQrSm;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Refund;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.zxing.WriterException;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.listeners.BipPayQrBackListener;
import app.listeners.EessInfoListener;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the payment operation, the MQTT handler and the retry and lifecycle flags that the REST
 * callbacks, the broadcast receiver and the timers all read and write on the same instance.
 */
public class BipPayQRCodeActivity extends BaseActivity
{
    /**
     * The same key reads the service type from the launching intent and forwards it in the bundle
     * for the PIN screen.
     */
    public static final String SERVICE_TYPE_KEY = "serviceType";
    /**
     * Milliseconds to wait after publishing the client hello before checking serverHelloReceived:
     * 10000 ms is 10 seconds.
     */
    public static final int MQTT_SERVER_HELLO_TIMEOUT = 10000;
    /**
     * QR_CODE_SIZE is the pixel edge passed to the QR encoder. PAYMENT_COUNTDOWN_TIME is 600000
     * ms, or ten minutes; with the 6000 ms tick used in onCreate, that gives about 100 ticks to
     * match a progress bar that starts at 100.
     */
    private static final int QR_CODE_SIZE = 512, PAYMENT_COUNTDOWN_TIME = 600000;
    /**
     * onCreate uses the fuel layout when serviceType equals GASOLINERAS ignoring case, and the
     * areas layout for any other value, including null.
     */
    private static final int SERVICE_FUEL_LAYOUT = R.layout.activity_bip_pay_qr_code_fuel,
            SERVICE_AREAS_LAYOUT = R.layout.activity_bip_pay_qr_code_areas;

    /**
     * The retry budget, set to 2 in onCreate. Both the hello timeout and the connection-error
     * broadcast decrement it, so they share it. Together they can re-request the operation at most
     * twice before the payment is closed.
     */
    private int connectionTries;
    private String serviceType;
    /**
     * serverHelloReceived stops the pending hello timeout from retrying. finishingActivity stops
     * late REST successes and timeouts from restarting MQTT. errorInformed makes back close at
     * once. paymentTimerStarted keeps the countdown to a single start across retries.
     */
    private boolean serverHelloReceived, finishingActivity, stateredsys, errorInformed, paymentTimerStarted;

    private SessionData session;
    private PaymentOperationQrSm paymentOperation;
    /**
     * Obtained in onCreate from the application context and shared with MqttUtilEvents through the
     * close helpers.
     */
    private MqttConnectionHandler connectionHandler;
    /**
     * Created in onCreate, after the operation request is enqueued, and started only in
     * startMqttService. Cancelled in onDestroy so its onFinish cannot publish after the screen is
     * gone.
     */
    private CountDownTimer cancelPaymentTimer;
    private SlidingUpPanelLayout slidingPanel;

    private ViewGroup qrCodeLayout, paymentInfoLayoutContainer, paymentInfoLayout, refundsLayout, rootView;
    private ImageView closeImageView, qrCodeImageView, creditCardImageView, scannerImageView;
    private TextView qrUnavailableTextView, cardTypeTextView, paymentTypeTextView, panTextView, establishmentTextView;
    private ProgressBar qrImageProgressBar, timerProgressBar;
    /**
     * Registered with LocalBroadcastManager in onCreate. It is unregistered before moving to the
     * PIN screen and again in onDestroy, and it is passed to every MqttUtilEvents close helper.
     */
    private BroadcastReceiver mqttMessageReceiver;
    /**
     * Brightness saved in onResume before it is forced to full, and written back in onPause.
     */
    private float brightness;

    private RefundsListFragment refundsFragment;
    /**
     * Requests the payment operation for the session token and the biller id of serviceType.
     * onCreate calls it, and both retry paths call it again, so it can run several times for one
     * screen. Every HTTP code in the list below has a message branch in informError.
     */
    private void doQrCommunication()
    {
        Call<PaymentOperationQrSm> paymentOperationCall = ((PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS)).getPaymentOperation(session.getToken(), TipoGasto.getTipoGastoIdFacturador(serviceType));
        tolog("LLAMADA QR INIT " );
        paymentOperationCall.enqueue(new BaseCallback<PaymentOperationQrSm>(this, 0, Arrays.asList(400, 480,
                482, 483,
                484, 485,
                486, 487,
                488, 491,
                492, 496,
                497, 498))
        {
            @Override
            public void success(Call<PaymentOperationQrSm> call, final Response<PaymentOperationQrSm> response)
            {
                // Kept for updateContent, startMqttService and startBipPayPinActivity, which read
                // it later.
                paymentOperation = response.body();
                tolog("LLAMADA QR INIT "+response.toString());
                // MQTT starts only when a body arrived and the user has not confirmed closing. A
                // null body leaves the loading placeholder on screen.
                if (paymentOperation != null && !finishingActivity) startMqttService();
            }

            @Override
            public void fail(Call<PaymentOperationQrSm> call, Throwable t)
            {
                // A transport failure is only logged. No dialog appears and the views stay in
                // their loading state.
                tolog("LLAMADA QR INIT fail " + t.getLocalizedMessage());
            }

            @Override
            public void informError(final int code, String error)
            {
                AnalyticsManager.trackQRfail(code);
                tolog("LLAMADA QR INIT FAIL \t" + code);
                // The server error text is normalised with concatenateJsonStrings, then copied
                // into a final local for the message switch below.
                error=Common_operations.concatenateJsonStrings(error);
                final String finalError = error;
                // The confirm button routes by code. Cancel only dismisses, leaving the user on
                // this screen with the error shown.
                NotificationDialog ndialog = new NotificationDialog(BipPayQRCodeActivity.this)
                {
                    @Override
                    public void onCancelClick()
                    {
                        dismiss();
                    }

                    @Override
                    public void onConfirmClick()
                    {
                        dismiss();
                        // Codes 480, 488, 491 and 492 go to the main menu. Codes 482, 484–487 and
                        // 496–498 go to the payment methods screen. Code 400 falls to default, so
                        // confirming only closes the dialog.
                        switch (code)
                        {
                            case 480:
                            case 488:
                            case 491:
                            case 492:
                                NavigationHandler.startActivityAnimated(BipPayQRCodeActivity.this, MenuActivity.class,  true);
                                break;
                            case 482:
                            case 484:
                            case 485:
                            case 486:
                                NavigationHandler.startActivityAnimated(BipPayQRCodeActivity.this, MyPaymentMethodsActivity.class, true);
                                break;
                            case 487:
                            case 496:
                            case 497:
                            case 498:
                                NavigationHandler.startActivityAnimated(BipPayQRCodeActivity.this, MyPaymentMethodsActivity.class, true);
                                break;
                            default:

                        }
                    }
                };
                // Codes 400 and 483 show the server's own text and always replace the QR area. The
                // other codes use the four-argument overload, which replaces the QR area only when
                // a cancel label is given: 485 does, but 482 does not. A code outside this list
                // shows nothing.
                switch (code)
                {
                    case 400:
                        showErrorInfoDialog(ndialog, finalError, getString(R.string.accept), null, true);
                        break;
                    case 482:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_blocked_user_error_message), getString(R.string.accept), null);
                        break;
                    case 483:
                        // Passing a null dialog shows no popup. The message replaces the QR area
                        // and errorInformed is still set.
                        showErrorInfoDialog(null, finalError, getString(R.string.accept), null, true);
                        break;
                    case 484:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_unregistered_user), getString(R.string.accept), null);
                        break;
                    case 485:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_pin_pending_to_be_changed), getString(R.string.accept), getString(R.string.cancel));
                        break;
                    case 486:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_pending_conditions), getString(R.string.accept), getString(R.string.cancel));
                        break;
                    case 487:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_no_payment_method_error_message), getString(R.string.accept), getString(R.string.cancel));
                        break;
                    case 488:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_user_super_blocked), getString(R.string.accept), null);
                        break;
                    case 480:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_error_480), getString(R.string.accept), null);
                        break;
                    case 491:
                        showErrorInfoDialog(ndialog, getString(R.string.purchase_reservation_error_during_payment_process), getString(R.string.accept), getString(R.string.cancel));
                        break;
                    case 492:
                        showErrorInfoDialog(ndialog, getString(R.string.purchase_reservation_error_payment_denied), getString(R.string.accept), getString(R.string.cancel));
                        break;
                    case 496:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_not_default_payment_error_message), getString(R.string.configure), getString(R.string.cancel));
                        break;
                    case 497:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), getString(R.string.configure), getString(R.string.cancel));
                        break;
                    case 498:
                        showErrorInfoDialog(ndialog, getString(R.string.bip_pay_payment_in_blacklist_error_message), getString(R.string.configure), getString(R.string.cancel));
                        break;
                }
            }
        });
    }

    /**
     * Fetches pending refunds for the same token and biller id and pushes a non-null list into the
     * refunds fragment. HTTP errors and failures are ignored, so the fragment keeps whatever it
     * showed before.
     */
    private void doRefundsCommunication()
    {
        Call<List<Refund>> paymentRefundsCall = ((PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS)).getRefunds(session.getToken(), TipoGasto.getTipoGastoIdFacturador(serviceType));
        paymentRefundsCall.enqueue(new BaseCallback<List<Refund>>(this, 0, Arrays.asList(482, 485))
        {
            @Override
            public void success(Call<List<Refund>> call, final Response<List<Refund>> response)
            {
                List<Refund> refunds = response.body();
                if (refunds != null)
                {
                    for (Refund r : refunds) { String hola ="Refund: " + r; }
                    refundsFragment.updateContent(refunds);
                }
            }

            @Override
            public void informError(final int code, String error) {}

            @Override
            public void fail(Call<List<Refund>> call, Throwable t) {}
        });
    }

    /**
     * Splits the PAN into blocks at offsets 4 and 8 and leaves the rest as one block:
     * "1234567890123" becomes "1234 5678 90123". Text shorter than 8 characters makes substring
     * throw StringIndexOutOfBoundsException.
     */
    private String formatPanSpacing(String panText)
    {
        return panText.substring(0, 4) + " " + panText.substring(4, 8) + " " + panText.substring(8);
    }

    /**
     * Must run before setContentView, because the layout depends on serviceType.
     */
    private void getExtrasInfo()
    {
        // valor por defecto
        this.serviceType = HomeMenuHandler.GASOLINERAS;
        // If the key is present, its value replaces the default even when it is null.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(SERVICE_TYPE_KEY)) this.serviceType = extras.getString(SERVICE_TYPE_KEY);
        }
    }

    /**
     * Passing true hides the QR, payment info and countdown bar while the placeholder spinner
     * shows. onCreate passes true and the server hello passes false.
     */
    private void loadingViewsVisibility(boolean loading)
    {
        qrCodeLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        paymentInfoLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        timerProgressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Dispatches a parsed server message by its code. Codes not listed here are logged and
     * ignored.
     */
    private void proccessMqttMessage(MqttMessageInfo mqttMessageInfo)
    {
        String messageRecievedString = "Mensaje del servidor recibido: " + mqttMessageInfo;
        tolog("MSG MQTT PROCES code "+mqttMessageInfo.getCode());
        tolog("MSG MQTT PROCES contenido "+mqttMessageInfo.getContent());
        tolog("MSG MQTT PROCES mqtt response "+mqttMessageInfo.getAsMqttResponse());
        switch (mqttMessageInfo.getCode())
        {
            // The flag is set first so that the pending hello timeout sees it and does not retry
            // or close the payment.
            case MqttMessageCodes.SERVER_HELLO:
                serverHelloReceived = true;
                updateContent();
                Common_operations.removePlaceHolderProgressBar(qrImageProgressBar);
                loadingViewsVisibility(false);
                break;

            // Both the server closing the connection and the server cancelling end the payment
            // with the same "connection closed" notification.
            case MqttMessageCodes.CONNECTION_CLOSED:
            case MqttMessageCodes.SERVER_CANCEL_OPERATION:
                // cerrar el pago y mostrar mensaje de conexion cerrada
                MqttUtilEvents.closePaymentWithNotification(this, mqttMessageReceiver, getString(R.string.bip_pay_connection_closed));
                break;

            // The message content, holding the payment data, is forwarded to the PIN screen.
            case MqttMessageCodes.SERVER_REQUEST_PIN:
                // iniciar la activity donde se pide el pin con los datos recibidos
                startBipPayPinActivity(mqttMessageInfo.getContent());
                break;

            // Result code 2 marks a failed operation for the finish screen, and the message
            // content goes with it as result info.
            case MqttMessageCodes.SERVER_OPERATION_KO:
                // iniciar pantalla de fin de pago con la informacion del resultado de la operacion
                startBipPayFinishPaymentActivity(mqttMessageInfo.getContent(), 2);
                break;
        }
    }

    /**
     * Waits for the first layout pass, when the scanner image has real screen bounds. The listener
     * removes itself first, so the sizing runs only once.
     */
    private void setRefundsLayoutHeight()
    {
        scannerImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                scannerImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                Rect scannerBounds = new Rect();
                scannerImageView.getGlobalVisibleRect(scannerBounds);
                // 10 dp converted to pixels through the display density: 30 px at density 3.
                int marginDp = (int) (getResources().getDisplayMetrics().density * 10);

                ViewGroup.LayoutParams params = refundsLayout.getLayoutParams();
                // The refunds panel fills the space below the scanner, minus the margin. With a
                // screen height of 1920 px, scanner top at 300 and height 600, and density 3, the
                // height is 1920 − 300 − 600 − 30 = 990 px.
                params.height = displaymetrics.heightPixels - scannerBounds.top - scannerBounds.height() - marginDp;
                refundsLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Muestra el mensaje de error informado y reemplaza el codigo QR con él.
     * @param notificationDialog el dialogo para mostrar
     * @param errorMessage el mensaje a mostrar
     * @param positiveActionText el texto del boton positivo del dialogo
     * @param negativeActionText el texto del boton negativo del dialogo
     */
    private void showErrorInfoDialog(NotificationDialog notificationDialog, String errorMessage, String positiveActionText, String negativeActionText)
    {
        // Replaces the QR area exactly when a negative button label is given, so two-button errors
        // also block the QR.
        showErrorInfoDialog(notificationDialog, errorMessage, positiveActionText, negativeActionText, negativeActionText != null);
    }

    /**
     * Muestra el mensaje de error informado en el dialogo informado y muestra el mensaje en el lugar del codigo QR si asi se indica.
     * @param notificationDialog el dialogo para mostrar
     * @param errorMessage el mensaje a mostrar
     * @param positiveActionText el texto del boton positivo
     * @param negativeActionText el texto del boton negativo
     * @param showQRUnavailableMessage un valor indicando si se debe mostrar el mensaje en el lugar del QR
     */
    private void showErrorInfoDialog(NotificationDialog notificationDialog, String errorMessage, String positiveActionText, String negativeActionText, boolean showQRUnavailableMessage)
    {
        // Set before anything is shown, including when there is no dialog, so the next back press
        // closes the payment without asking.
        errorInformed = true;
        if (notificationDialog != null)
        {
            notificationDialog.setMessages(errorMessage, positiveActionText, negativeActionText);
            notificationDialog.show();
        }
        if (showQRUnavailableMessage) showQRUnavailableMessage(errorMessage);
    }

    /**
     * Removes the loading spinner, shows the message in place of the QR and hides the QR layout.
     */
    private void showQRUnavailableMessage(String message)
    {
        Common_operations.removePlaceHolderProgressBar(qrImageProgressBar);

        qrUnavailableTextView.setText(message);
        qrUnavailableTextView.setVisibility(View.VISIBLE);
        qrCodeLayout.setVisibility(View.GONE);
    }

    /**
     * targetActivityString holds the server's result content, which the finish screen receives
     * under OPERATION_RESULT_INFO.
     */
    private void startBipPayFinishPaymentActivity(String targetActivityString, int operationResult)
    {
        Bundle b = new Bundle();
        b.putInt(BipPayFinishPaymentActivity.OPERATION_RESULT_KEY, operationResult);
        b.putString(BipPayFinishPaymentActivity.OPERATION_RESULT_INFO, targetActivityString);
        // cerrar la conexion porque ya se obtuvo la respuesta del servidor
        MqttUtilEvents.closePayment(this, mqttMessageReceiver, false);
        // The payment is closed before navigating, so no further MQTT broadcasts reach this
        // activity.
        NavigationHandler.startActivityAnimated(this, BipPayFinishPaymentActivity.class, b,  true);
        // Overrides the transition set by startActivityAnimated with a slide-up animation.
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
    }

    private void startBipPayPinActivity(String mqttMessageContent)
    {
        // dejar de recibir mensajes en esta activity
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mqttMessageReceiver);
        Bundle b = new Bundle();
        b.putString(BipPayPinActivity.PAYMENT_DATA_KEY, mqttMessageContent);
        // The operation id is used as the MQTT topic, the same id that startMqttService subscribes
        // and publishes to.
        b.putString(BipPayPinActivity.PAYMENT_TOPIC_KEY, paymentOperation.getOperationId());
        b.putString(SERVICE_TYPE_KEY, serviceType);

        Vibrator v  = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 450 ms to signal that the PIN is needed. This is skipped if the device has
        // no vibrator service.
        if (v != null) v.vibrate(450);

        NavigationHandler.startActivityAnimated(this, BipPayPinActivity.class, b, true);
    }

    /**
     * Requires a non-null paymentOperation, which the REST success check guarantees. It connects
     * with the operation's connection data and PAN text, subscribes to the operation id at QoS 1
     * and publishes the client hello.
     */
    private void startMqttService()
    {
        connectionHandler.startConnection(paymentOperation.getmQTTConection(), paymentOperation.getPanText(), false);
        connectionHandler.subscribeTo(paymentOperation.getOperationId(), 1);
        connectionHandler.publish(paymentOperation.getOperationId(), new MqttMessageInfo(MqttMessageCodes.CLIENT_HELLO, null).getAsMqttResponse(), true);
        // pasado el tiempo de espera verificar que haya llegado el saludo del servidor; si no, reintentar o cerrar el pago

        new Handler().postDelayed(() ->
        {
            // Ten seconds after the hello, if the server has not answered and the user is not
            // closing, it drops the connection and re-requests the operation while tries remain.
            // With 2 tries: the first timeout leaves 1, the second leaves 0, and the third closes
            // the payment. That is up to about 30 seconds of waiting.
            if (!serverHelloReceived && !finishingActivity)
                if (connectionTries > 0)
                {
                    connectionTries--;
                    connectionHandler.closeConnection();
                    doQrCommunication();
                    // Crash logging sits in its own try so that any exception from it cannot
                    // interrupt the retry.
                    try {Crashlytics.logException(new Throwable("Error al recibir el Hola del Servidor, reintentando llamada"));}catch (Exception ie){}

                }
                else
                {
                    try {Crashlytics.logException(new Throwable("Error al recibir el Hola del Servidor, Sin intentos restantes"));}catch (Exception ie){}
                    MqttUtilEvents.closePaymentWithNotification(BipPayQRCodeActivity.this, mqttMessageReceiver, "No se ha podido iniciar la conexión con el servidor, por favor, inténtalo de nuevo.");
                }
        }, MQTT_SERVER_HELLO_TIMEOUT);
        // The 10-minute payment countdown starts only once an operation has been received and MQTT
        // started, and only the first time.
        if (!paymentTimerStarted)
        {
            // The flag is set before start, so a retry that calls startMqttService again does not
            // restart the ten-minute countdown.
            paymentTimerStarted = true;
            cancelPaymentTimer.start();
        }
    }

    /**
     * Fills the screen from paymentOperation: the spaced PAN, the default payment method's icon
     * and text, and the QR bitmap. It does nothing while paymentOperation is null.
     */
    private void updateContent()
    {
        String hola = "Datos de pago devueltos: " + paymentOperation;
        if (paymentOperation == null) return;

        // The PAN must have at least 8 characters, as formatPanSpacing requires.
        ViewUtils.setTextViewText(panTextView, formatPanSpacing(paymentOperation.getPanText()));

        // Only the method whose id matches the default id, ignoring case, is shown. Methods
        // without an id are skipped. If several match, each writes over the same views and the
        // last one wins.
        if (paymentOperation.getPaymentMethods() != null && paymentOperation.getPaymentMethods().getPayments() != null)
            for (PaymentMethod pm : paymentOperation.getPaymentMethods().getPayments())
                if (pm.getPaymentId() != null && pm.getPaymentId().equalsIgnoreCase(paymentOperation.getPaymentMethods().getDefaultPaymentId()))
                {
                    // A null type becomes "" so the switch cannot throw and falls to the default
                    // branch.
                    switch (pm.getType() != null ? pm.getType() : ""){
                        case PaymentMethod.CARD_ID:
                            ViewUtils.setImageView(creditCardImageView, R.drawable.credit_card_icon);

                            // The card branch passes a masked prefix of bullets to CardValidator
                            // together with the number and expiry date.
                            cardTypeTextView.setText(CardValidator.getCardInfo(pm.getCardNumber(), pm.getExpireDate(), "   • • • • "));
                            break;
                        case PaymentMethod.VIAT_ID:
                            ViewUtils.setImageView(creditCardImageView, R.drawable.dispositivo);
                            String cardNumberStart = getString(R.string.payment_method_viat_subtitle_text) + "   • • • • ";
                            cardTypeTextView.setText(cardNumberStart + CardValidator.getLastDigits(pm.getCardNumber()));
                            break;

                        default:
                            // vaciar la imagen para que se oculte si hay un metodo de pago diferente
                            ViewUtils.setImageView(creditCardImageView, null);
                            cardTypeTextView.setText(pm.getCardNumber());
                    }
                    // el tipo de pago solo se muestra si hay cliente personal; si no, se vacia
                    if (cache.getClient() != null && cache.getClient().getPersonalClient() != null) ViewUtils.setTextViewText(paymentTypeTextView, getResources().getString(pm.isProfessional() ? R.string.professional : R.string.personal));
                    else ViewUtils.setTextViewText(paymentTypeTextView, null);
                }
        try
        {
            // Encodes getQrCode() as plain text into a 512×512 bitmap. On a WriterException the
            // image view keeps whatever it showed before.
            androidmads.library.qrgenearator.QRGEncoder qrEncoder = new androidmads.library.qrgenearator.QRGEncoder(paymentOperation.getQrCode(), null, "TEXT_TYPE", QR_CODE_SIZE);
            qrCodeImageView.setImageBitmap(qrEncoder.encodeAsBitmap());
        }
        catch (WriterException e)
        {
            String error = e.getMessage();
        }
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.BipPayQRCodeActivity_trackingName);
    }

    /**
     * After an error, back closes the payment at once. Otherwise a confirmation dialog appears,
     * and cancelling it leaves the payment running.
     */
    @Override
    public void onBackPressed() {

        if (errorInformed) {
            // ya no se muestra el mensaje, se cierra el pago inmediatamente
            finishingActivity = true;
            MqttUtilEvents.closePaymentWithoutMessage(this, mqttMessageReceiver);

        } else {
            NotificationDialog ndialog = new NotificationDialog(BipPayQRCodeActivity.this) {
                @Override
                public void onCancelClick() {
                }

                @Override
                public void onConfirmClick() {
                    // Set before closing so that a pending hello timeout or a late REST success
                    // does nothing.
                    finishingActivity = true;
                    AnalyticsManager.trackEvent(AnalyticsManager.EVENT_CANCEL_QR_PAY);
                    // cerrar el pago sin mostrar mensaje
                    MqttUtilEvents.closePaymentWithoutMessage(BipPayQRCodeActivity.this, mqttMessageReceiver);
                }
            };
            ndialog.setMessages(getString(R.string.bip_pay_qr_code_close_operation_dialog), getString(R.string.accept),getString(R.string.cancel));
            ndialog.show();
        }
    }

    /**
     * Order matters: extras before the layout, because the layout depends on serviceType, and the
     * receiver is registered before the operation request so that connection broadcasts from the
     * MQTT start are caught.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getExtrasInfo();

        setContentView(HomeMenuHandler.GASOLINERAS.equalsIgnoreCase(serviceType) ? SERVICE_FUEL_LAYOUT : SERVICE_AREAS_LAYOUT);

        if (HomeMenuHandler.GASOLINERAS.equalsIgnoreCase(serviceType))
            mocaTrackScreen("bd_screen_qr_eess", this);
        else
            mocaTrackScreen("bd_screen_qr_areas", this);
        session = SessionData.getInstance(this);

        // Two retries are shared by the hello timeout and the connection-error path.
        connectionTries = 2;
        serverHelloReceived = false;
        finishingActivity = false;
        errorInformed = false;

        // Enlace a apartado olvidar pin
        TextView txqrlink = (TextView)findViewById(R.id.txqrlink);
        String txenlace = (String) txqrlink.getText();
        SpannableString content = new SpannableString(txenlace);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        txqrlink.setText(content);
        // The underlined link opens the payment methods screen.
        txqrlink.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                tolog("CLICK PIN OLVIDADO");
                NavigationHandler.startActivityAnimatedFromMenu(BipPayQRCodeActivity.this, MyPaymentMethodsActivity.class, null, false, false, 0);
            }
        });

        // receptor de los mensajes MQTT
        mqttMessageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                tolog (" br MQTT MSG "+intent.getAction());
                // A null action becomes "", so neither case matches and the intent is ignored.
                switch (intent.getAction() != null ? intent.getAction() : "")
                {
                    case "mqttConnectionIntent":
                        // Only connection error code 4 is acted on. Other error codes are ignored
                        // here.
                        if (intent.getIntExtra("mqttConnectionErrorKey", 0) == 4)
                        {
                            // reintentar o mostrar dialogo de cierre
                            if (connectionTries > 0)
                            {
                                connectionTries--;
                                doQrCommunication();
                            }
                            else
                            {
                                tolog("br QR INITED fail");
                                // With no retries left, a dialog offers to close the screen.
                                Common_operations.showCloseActivityDialog(BipPayQRCodeActivity.this, "No se ha podido iniciar la conexión, inténtalo más tarde");
                            }
                        }
                        break;

                    case "mqttMessageIntent":
                        tolog("br MQTT MSG MQTT_MESSAGE_INTENT" + intent.getAction());
                        // recupero el extra, osea el mensaje
                        String messageString = intent.getStringExtra("mqttMessageKey");
                        // Broadcasts without a message string are dropped. The rest are parsed and
                        // dispatched by code.
                        if (messageString != null)
                        {
                            String hola= " br MQTT MSG MQTT_MESSAGE response" + messageString;
                            proccessMqttMessage(new MqttMessageInfo(messageString));
                        }
                        break;
                }
            }
        };

        // ####################### COMPONENTES ############################
        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        // The close icon uses the shared back listener.
        closeImageView.setOnClickListener(new BipPayQrBackListener(this));
        scannerImageView = findViewById(R.id.scanner_imageView);

        timerProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        // Starts full at 100. The countdown removes one point per tick.
        timerProgressBar.setProgress(100);

        qrUnavailableTextView = (TextView) findViewById(R.id.qr_unavailable_textView);

        // codigo QR
        qrCodeLayout = (ViewGroup) findViewById(R.id.qr_code_layout);
        qrCodeImageView = (ImageView) findViewById(R.id.qr_code_imageView);

        paymentInfoLayoutContainer = ((ViewGroup) findViewById(R.id.card_info_layout));
        // Tints the card container background with the mostaza colour, drawn on top with SRC_ATOP.
        paymentInfoLayoutContainer.getBackground().setColorFilter(getResources().getColor(R.color.mostaza), PorterDuff.Mode.SRC_ATOP);
        paymentInfoLayout = (ViewGroup) findViewById(R.id.bip_pay_card_info_layout);

        creditCardImageView = (ImageView) findViewById(R.id.credit_card_imageView);
        cardTypeTextView = (TextView) findViewById(R.id.card_info_card_type_textView);

        paymentTypeTextView = (TextView) findViewById(R.id.card_info_payment_type_textView);
        panTextView = (TextView) findViewById(R.id.pan_textView);
        establishmentTextView = ((TextView) findViewById(R.id.establishment_info_textView));

        // Only some layouts contain this view, so it is configured only when found.
        if (establishmentTextView != null)
        {
            SpannableString establishmentContent = new SpannableString(getString(R.string.bip_pay_show_establishment_info));
            establishmentContent.setSpan(new UnderlineSpan(), 0, establishmentContent.length(), 0);
            establishmentTextView.setText(establishmentContent);
            establishmentTextView.setOnClickListener(new EessInfoListener(BipPayQRCodeActivity.this));
        }
        rootView = (ViewGroup) findViewById(R.id.root_view);
        // Animates size changes of the root's children. The root layout must declare a
        // LayoutTransition, or this call throws a NullPointerException.
        rootView.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        // QR and payment details stay hidden until the server hello arrives.
        loadingViewsVisibility(true);

        // Fragmento de la lista de reembolsos
        refundsLayout = findViewById(R.id.refunds_layout);
        // The fragment replaces the refunds container's content. doRefundsCommunication later
        // fills it.
        refundsFragment = new RefundsListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.refunds_layout, refundsFragment);
        fragmentTransaction.commit();

        // Progress bar placeholder que aparece mientras se carga el servicio
        qrImageProgressBar = Common_operations.attachPlaceHolderProgressBar(qrCodeLayout, R.color.mostaza);

        // ################ MQTT ########################
        // registrar el receptor con el LocalBroadcastManager antes de iniciar el intercambio de mensajes
        IntentFilter mqttFilter = new IntentFilter("mqttMessageIntent");
        mqttFilter.addAction("mqttConnectionIntent");
        // Both actions go to the single receiver, which switches on the action name.
        LocalBroadcastManager.getInstance(this).registerReceiver(mqttMessageReceiver, mqttFilter);
        connectionHandler = MqttConnectionHandler.getInstance(getApplicationContext());

        // The operation and refunds requests are enqueued independently, and their callbacks may
        // arrive in either order.
        doQrCommunication();
        doRefundsCommunication();

        setRefundsLayoutHeight();
        // 600000 ms with 6000 ms ticks lowers progress by one about every 6 seconds, from 100
        // toward 0.
        cancelPaymentTimer = new CountDownTimer(PAYMENT_COUNTDOWN_TIME, 6000) {
            public int progress = 100;

            @Override
            public void onTick(long millisUntilFinished) {
                --progress;
                timerProgressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                // When time runs out, the bar is hidden and a cancel is published to all topics so
                // the server closes its side. The payment then ends with the "connection closed"
                // notice.
                timerProgressBar.setVisibility(View.GONE);
                // enviar al servidor mensaje cerrando la conexion de su lado
                connectionHandler.publishToAll(new MqttMessageInfo(MqttMessageCodes.CLIENT_CANCEL_OPERATION, null).getAsMqttResponse());

                // cerrar el pago y mostrar mensaje de conexion cerrada
                MqttUtilEvents.closePaymentWithNotification(BipPayQRCodeActivity.this, mqttMessageReceiver, getString(R.string.bip_pay_connection_closed));

            }
        };

        // Its drag handle is set in onResume.
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_up_panel);
    }

    @Override
    public void onDestroy() {
        // Cancelling prevents onFinish from publishing a cancel after destruction.
        if (cancelPaymentTimer != null) cancelPaymentTimer.cancel();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mqttMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // resetear el brillo a lo que tenia antes de abrir esta actividad
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Restores the brightness that was saved when the screen resumed.
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The current override is saved first, which may be the "no override" value of -1. It is
        // then forced to full so the QR is easy to scan.
        brightness = getWindow().getAttributes().screenBrightness;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 1.0f;
        getWindow().setAttributes(layoutParams);
        // The header inside the refunds fragment's layout becomes the only area that drags the
        // sliding panel.
        View headerLayout = refundsLayout.findViewById(R.id.header_layout);
        slidingPanel.setDragView(headerLayout);
    }

    // inicia la pantalla de fin de pago con resultado correcto
    public void startOKPaymentActivity()
    {
        // Result code 0 marks success, and this class is passed as the target, while the failure
        // path uses code 2 and BipPayFinishPaymentActivity.
        Bundle b = new Bundle();
        b.putInt(PurchaseFinishPaymentActivity.OPERATION_RESULT_KEY, 0);
        b.putSerializable(PurchaseFinishPaymentActivity.ACTIVITY_TARGET_KEY, BipPayQRCodeActivity.class);
        NavigationHandler.startActivityAnimated(this, PurchaseFinishPaymentActivity.class, b,  true);
    }
}
