/*
 * Drives the PIN step of a QR payment carried over MQTT. onCreate reads the payment details and
 * topic from the intent, shows amount, card and establishment, registers a local broadcast
 * receiver for MQTT messages and starts a countdown that cancels the operation if it runs out. Key
 * presses from KeyboardFragment build a PIN as long as the four pin image views, and the full PIN
 * is published on the topic. Server replies are dispatched by code in proccessMqttMessage, which
 * asks for a retry, blocks the user, opens a result screen or hands over to the Lorlavan terminal
 * flow. The TPV callbacks publish the terminal outcome back on the same topic, and
 * cancelPaymentTimer and sendingPin are state that all of these paths read or replace.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.AnalyticsManager;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.KeyboardFragment;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttConnectionHandler;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttUtilEvents;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.MqttMessageCodes;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.MqttMessageInfo;
import com.dalvonex.appmovil.plataformaServicios.services.mqtt.models.PaymentInfoMqtt;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentOperationDetails;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.tpv.TPV;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.ResponseMqtt;
import com.google.gson.Gson;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.IPaymentResult;
import com.lorlavan.tpvvinapplibrary.ResultResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements KeyboardFragment.Listener to receive PIN key presses, and IPaymentResult so that the
 * TPV started in startLorlavanActivity can report its outcome back here.
 */
public class BipPayPinActivity extends BaseActivity implements KeyboardFragment.Listener, IPaymentResult {
    /**
     * Intent extra holding the payment details as JSON, parsed with Gson into
     * PaymentOperationDetails; if it is missing, onCreate finishes the activity.
     */
    public static final String PAYMENT_DATA_KEY = "paymentData";
    /**
     * Intent extra with the MQTT topic used to send the PIN and the Lorlavan results; if it is
     * missing, onCreate finishes the activity.
     */
    public static final String PAYMENT_TOPIC_KEY = "paymentTopic";

    /**
     * Optional extra; when present, it selects which purchase-ok analytics events are sent after a
     * successful operation.
     */
    public static final String SERVICE_TYPE_KEY = "serviceType";

    /**
     * Read as a string from the content of a PIN KO message and inserted into the retries text
     * shown to the user.
     */
    public static final String AVAILABLE_RETRIES_JSON_KEY = "intentosRestantes";
    public static final String CODIGO_JSON_KEY = "codigo";
    public static final String AHORRO_JSON_KEY = "ahorro";
    /**
     * Key of the only field in the JSON that sendPin publishes.
     */
    public static final String PIN_JSON_KEY = "pin";

    /**
     * Starts as the PIN-entry countdown that cancels the operation; after a PIN OK it is replaced
     * by a wait that fires only once. Every path that leaves the screen cancels it first.
     */
    private CountDownTimer cancelPaymentTimer;
    private View contentBackgroundView;
    private ImageView closeImageView;
    private ProgressBar timerProgressBar;
    private BroadcastReceiver mqttMessageReceiver;
    private TextView pinStatusTextView;
    /**
     * Keys entered so far; onKeyClick never lets it grow past pinImageViewsList.size().
     */
    private String pin;
    /**
     * Set to true once the PIN is published and back to false only by incorrectPin. While it is
     * true, the back key and the close icon do nothing.
     */
    private boolean sendingPin;
    private TextView paymentAmountTextView;
    private TextView establishmentTextView;
    private TextView cardTypeTextView;
    private TextView paymentTypeTextView;
    private KeyboardFragment keyboardFragment;
    private List<ImageView> pinImageViewsList;
    private ViewGroup pinLayout;
    private Vibrator vibrator;
    private String connectionTopic;
    private PaymentOperationDetails paymentDetails;
    private String serviceType;
    private SessionData session;
    private MqttConnectionHandler connectionHandler;
    private CachedData cache;
    private boolean redsysaction;
    /**
     * Starts false as a field default and changes only in the two IPaymentResult callbacks.
     */
    private boolean stateredsys;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.BipPayPinActivity_trackingName);
    }

    /**
     * super is never called, so the back key never closes the screen by itself. During PIN
     * validation it is ignored; otherwise it opens the close-payment dialog with the receiver.
     */
    @Override
    public void onBackPressed() {
        // Si se está validando el PIN, no se puede cancelar la operación
        if (!sendingPin) {
            MqttUtilEvents.showClosePaymentDialog(this, mqttMessageReceiver);
        }
    }

    /**
     * Setup order matters: the receiver is registered first, then the intent is validated, and
     * only after that are the views, keyboard and countdown built from the payment details.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bip_pay_pin);


        redsysaction = false;
        session = SessionData.getInstance(this);
        cache = CachedData.getInstance(this);
        connectionHandler = MqttConnectionHandler.getInstance(this.getApplicationContext());
        // Broadcasts carry the MQTT message as a JSON string under mqttMessageKey; a broadcast
        // without that extra is ignored.
        mqttMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String contentJson = intent.getStringExtra("mqttMessageKey");
                if (contentJson != null) {
                    proccessMqttMessage(new MqttMessageInfo(contentJson));
                }
            }
        };
        // Registered before the intent is checked, so an early finish still leaves it registered
        // until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mqttMessageReceiver, new IntentFilter("mqttMessageIntent"));
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        closeImageView = (ImageView) findViewById(R.id.close_imageView);
        // The close icon follows the same rule as onBackPressed: it has no effect while sendingPin
        // is true.
        closeImageView.setOnClickListener(view -> {
            // Si se está validando el PIN, no se puede cancelar la operación
            if (!sendingPin) {
                MqttUtilEvents.showClosePaymentDialog(this, mqttMessageReceiver);
            }
        });
        timerProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        // serviceType stays null when the extra is absent, and the analytics branches in
        // proccessMqttMessage then skip all service-specific events.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(SERVICE_TYPE_KEY)) {
                serviceType = bundle.getString(SERVICE_TYPE_KEY);
            }
        }
        String paymentDetailsJson = getIntent().getStringExtra(PAYMENT_DATA_KEY);
        connectionTopic = getIntent().getStringExtra(PAYMENT_TOPIC_KEY);
        // Gson returns null for a null string, so a missing payment extra and a missing topic both
        // end in the catch block, which finishes with a slide-out animation.
        try {
            paymentDetails = new Gson().fromJson(paymentDetailsJson, PaymentOperationDetails.class);
            if (paymentDetails == null) {
                throw new Exception("El objeto con los datos del medio de pago es nulo");
            }
            if (connectionTopic == null) {
                throw new Exception("No se ha informado ningun topic (variable nula)");
            }
        } catch (Exception e) {
            e.getMessage();
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            // Returning here leaves cancelPaymentTimer null, which is why onDestroy checks it
            // before cancelling.
            return;
        }
        pin = "";
        sendingPin = false;
        contentBackgroundView = findViewById(R.id.content_background_view);
        contentBackgroundView.getBackground().setColorFilter(getResources().getColor(R.color.mostaza), PorterDuff.Mode.SRC_ATOP);
        paymentAmountTextView = (TextView) findViewById(R.id.payment_amount_textView);
        establishmentTextView = (TextView) findViewById(R.id.establishment_textView);
        cardTypeTextView = (TextView) findViewById(R.id.card_info_card_type_textView);
        paymentTypeTextView = (TextView) findViewById(R.id.card_info_payment_type_textView);
        pinStatusTextView = (TextView) findViewById(R.id.pin_status_message);
        pinLayout = (ViewGroup) findViewById(R.id.pin_layout);
        initializePinImageViewsList();
        // The keyboard fragment reports each press to onKeyClick through the Listener this
        // activity implements.
        keyboardFragment = new KeyboardFragment();
        keyboardFragment.setKeyboard(KeyboardFragment.getDefaultKeyboardButtons(this, true, false));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.keyboard_layout, keyboardFragment);
        fragmentTransaction.commit();
        PaymentInfoMqtt paymentMethod = paymentDetails.getPaymentMethod();
        paymentAmountTextView.setText(Common_operations.formatAmount(paymentDetails.getAmount(), session.getLanguage()));
        // Shows the card type followed by bullets and the last four characters of the card number.
        // For example, a number ending in 4321 is shown as the type text, then four bullets, then
        // 4321.
        String cardTypeText = CardValidator.getCardTypeText(paymentMethod.getCardNumber()) + " • • • • " + paymentMethod.getCardNumber().substring(paymentMethod.getCardNumber().length() - 4) + "";
        cardTypeTextView.setText(cardTypeText);
        // The payment type is shown only when the cached client has a personal client; otherwise
        // the view is removed from the layout.
        if(cache.getClient()!=null && cache.getClient().getPersonalClient() !=null ){
            ViewUtils.setTextViewText(paymentTypeTextView, paymentMethod.getPaymentType());
        }else{
            paymentTypeTextView.setVisibility(View.GONE);
        }
        establishmentTextView.setText(paymentDetails.getEstablishment());
        timerProgressBar.setVisibility(View.VISIBLE);
        // The countdown lasts timeout seconds and ticks about every hundredth of that time. For
        // example, a timeout of 60 gives 60000 ms with a tick every 600 ms, so the bar falls from
        // 100 towards 0.
        cancelPaymentTimer = new CountDownTimer((long) (paymentDetails.getTimeout() * 1000), (long) (paymentDetails.getTimeout() * 1000 / 100)) {
            public int progress = 100;

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick removes one percentage point from the bar, matching the interval of
                // one hundredth of the total time.
                progress--;
                timerProgressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                // When time runs out, a client-cancel message is published to all topics and the
                // payment is closed with a connection-closed notification.
                timerProgressBar.setVisibility(View.GONE);
                connectionHandler.publishToAll(new MqttMessageInfo(MqttMessageCodes.CLIENT_CANCEL_OPERATION, null).getAsMqttResponse());
                MqttUtilEvents.closePaymentWithNotification(BipPayPinActivity.this, mqttMessageReceiver, getString(R.string.bip_pay_connection_closed));
            }
        }.start();
    }

    /**
     * Borra el PIN
     */
    private void clearPin() {
        // Resets the entered text and empties every pin image, so onKeyClick accepts keys again
        // after a wrong PIN.
        pin = "";
        for (int i = 0; i < pinImageViewsList.size(); i++) {
            updatePinImageView(i, false);
        }
    }

    /**
     * Cancelling the timer stops its onFinish from publishing a cancel after the screen is gone;
     * the receiver is unregistered here whichever way the activity ended.
     */
    @Override
    public void onDestroy() {
        if (cancelPaymentTimer != null) {
            cancelPaymentTimer.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mqttMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onKeyClick(String keyValue, String realValue) {
        // Keys are ignored once the PIN is complete, so after the fourth key nothing changes until
        // clearPin empties it.
        int pinLength = pin.length();
        if (pinLength < pinImageViewsList.size()) {
            switch (keyValue) {
                case KeyboardFragment.KEY_DELETE:
                    if (pinLength > 0) {
                        // Delete empties the last filled image and removes the last character;
                        // with an empty PIN it does nothing.
                        pinLength--;
                        updatePinImageView(pinLength, false);
                        pin = pin.substring(0, pinLength);
                    }
                    break;
                case KeyboardFragment.EMPTY_BUTTON:
                    break;
                default:
                    // Fills the image at the current length and appends realValue, not keyValue.
                    // For example, after two keys the third fills index 2.
                    updatePinImageView(pinLength, true);
                    pin += realValue;
                    // The PIN is sent automatically as soon as its length reaches the number of
                    // pin images; no confirm key is needed.
                    if (pin.length() == pinImageViewsList.size()) {
                        sendPin();
                    }
                    break;
            }
        }
    }

    /**
     * Inicializa la lista de imagenes del pin
     */
    private void initializePinImageViewsList() {
        // The number of views added here sets the PIN length used by onKeyClick and sendPin, and
        // their order maps index 0 to the first digit.
        pinImageViewsList = new ArrayList<>();
        pinImageViewsList.add((ImageView) findViewById(R.id.pin1_imageView));
        pinImageViewsList.add((ImageView) findViewById(R.id.pin2_imageView));
        pinImageViewsList.add((ImageView) findViewById(R.id.pin3_imageView));
        pinImageViewsList.add((ImageView) findViewById(R.id.pin4_imageView));
    }

    /**
     * Recibe un mensaje mqtt y actua segun el mismo
     *
     * @param message Mensaje recibido
     */
    private void proccessMqttMessage(MqttMessageInfo message) {
        String receivedMessage = "Mensaje del servidor recibido: " + message;
        TrackableActivity.tolog("mqtt pin msg " + message);
        // Codes not listed below fall through the switch and leave the screen unchanged.
        switch (message.getCode()) {
            // The PIN was accepted: the visible countdown is replaced by a silent wait of the same
            // timeout for the operation result. sendingPin stays true, so the user cannot close
            // the screen while waiting.
            case MqttMessageCodes.SERVER_PIN_OK:
                pinStatusTextView.setText(R.string.bip_pay_operation_validating);
                timerProgressBar.setVisibility(View.GONE);
                cancelPaymentTimer.cancel();
                // The tick interval equals the total time, so only onFinish matters.
                cancelPaymentTimer = new CountDownTimer((long) (paymentDetails.getTimeout() * 1000), (long) (paymentDetails.getTimeout() * 1000)) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // Result code 1 opens the result screen when no operation result arrived
                        // within the timeout after a PIN OK.
                        startBipPayFinishPaymentActivity(null, 1);
                    }
                }.start();
                break;
            case MqttMessageCodes.SERVER_PIN_KO:
                // The content must be JSON with intentosRestantes. If parsing fails or the key is
                // missing, getString throws and the payment is closed with a cancel notification
                // instead of asking for a retry.
                try {
                    JSONObject pinJson = new JSONObject(message.getContent());
                    String availableRetries = pinJson.getString(AVAILABLE_RETRIES_JSON_KEY);
                    incorrectPin(availableRetries);
                } catch (JSONException e) {
                    MqttUtilEvents.closePaymentWithNotification(this, mqttMessageReceiver, getString(R.string.bip_pay_cancel_payment));
                }
                break;
            // A blocked PIN closes the payment and logs the user out before the dialog is shown.
            case MqttMessageCodes.SERVER_PIN_BLOCKED:
                MqttUtilEvents.closePayment(this, mqttMessageReceiver, false);
                Common_operations.doLogoutCommunication(
                        this, false, "");
                // Confirming the dialog sends the user to LandingActivity; cancel is left empty,
                // so only the confirm button moves on.
                NotificationDialog notificationDialog = new NotificationDialog(this) {
                    @Override
                    public void onConfirmClick() {
                        dismiss();
                        NavigationHandler.startActivityAnimated(BipPayPinActivity.this, LandingActivity.class, true);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                };
                notificationDialog.setMessages(getString(R.string.bip_pay_blocked_user_error_message), getString(R.string.accept), null);
                notificationDialog.show();
                break;

            // The operation succeeded on the server: the timer is stopped before analytics run, so
            // the countdown cannot cancel a completed payment.
            case MqttMessageCodes.SERVER_OPERATION_OK:
                TrackableActivity.tolog("SERVER_OPERATION_OK");
                cancelPaymentTimer.cancel();
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_QR_PAY_OK);

                // At most one of the three service checks matches a given serviceType, and each
                // match sends one analytics event and one screen track.
                if (serviceType != null) {
                    String trackingMessage = "Trakeo eventos compra ok serviceType " + serviceType;
                    if (serviceType != null && serviceType.contentEquals(HomeMenuHandler.GASOLINERAS)) {
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_GASOLINERA_PURCHASE_OK);
                        mocaTrackScreen("bd_screen_compra_gasolinera_ok", this);
                    }
                    if (serviceType != null && serviceType.contentEquals(HomeMenuHandler.GASINERAS)) {
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_GASINERA_PURCHASE_OK);
                        mocaTrackScreen("bd_screen_compra_gasinera_ok", this);
                    }
                    if (serviceType != null && serviceType.contentEquals(HomeMenuHandler.AREAS_SERVICIO)) {
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_AREAS_PURCHASE_OK);
                        mocaTrackScreen("bd_screen_compra_areas_ok", this);
                    }

                }

                // Result code 0 passes the message content to the result screen as its info.
                startBipPayFinishPaymentActivity(message.getContent(), 0);
                break;
            // Result code 2 passes the server content as the failure info.
            case MqttMessageCodes.SERVER_OPERATION_KO:
                AnalyticsManager.trackEvent(AnalyticsManager.EVENT_QR_PAY_KO);
                startBipPayFinishPaymentActivity(message.getContent(), 2);
                break;
            // A closed connection and a server cancel are handled the same way: the payment is
            // closed with a connection-closed notification.
            case MqttMessageCodes.CONNECTION_CLOSED:
            case MqttMessageCodes.SERVER_CANCEL_OPERATION:
                MqttUtilEvents.closePaymentWithNotification(this, mqttMessageReceiver, getString(R.string.bip_pay_connection_closed));
                break;
            //operacion aceptada pasamos a realizar el pago con lorlavan sdk
            case MqttMessageCodes.SERVER_OPERATION_KO_AUTH:
                TrackableActivity.tolog(" QR   Error DESEADO ");
                // The countdown is stopped before the terminal flow starts, so it cannot cancel
                // the operation while the user is in the TPV screen.
                cancelPaymentTimer.cancel();
                redsysaction = true;
                // stateredsys is set only by the Lorlavan callbacks, and it is true only after
                // paymentResultOK. A repeated 10022 after a successful Lorlavan payment therefore
                // does not launch the terminal flow a second time.
                if (!stateredsys) {
                    startLorlavanActivity(message);
                }
                break;
            //error de lorlavan en la operacion
            case MqttMessageCodes.SERVER_OPERATION_KO_LORLAVAN:
                TrackableActivity.tolog( " QR   SERVER_OPERATION_KO_LORLAVAN ");
                cancelPaymentTimer.cancel();
                redsysaction = false;

                startFinishPaymentActivity(false);

                break;
            //operacion lorlavan ok
            case MqttMessageCodes.SERVER_OPERATION_OK_LORLAVAN:
                TrackableActivity.tolog( " QR   SERVER_OPERATION_OK_LORLAVAN "+ message.toString());
                cancelPaymentTimer.cancel();
                redsysaction = false;

                if (serviceType != null) {
                    String trackingMessage = "Trakeo eventos compra ok serviceType " + serviceType;
                    if (serviceType != null && serviceType.contentEquals(HomeMenuHandler.GASOLINERAS)) {
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_GASOLINERA_PURCHASE_OK);
                        mocaTrackScreen("bd_screen_compra_gasolinera_ok", this);
                    }
                    if (serviceType != null && serviceType.contentEquals(HomeMenuHandler.GASINERAS)) {
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_GASINERA_PURCHASE_OK);
                        mocaTrackScreen("bd_screen_compra_gasinera_ok", this);
                    }
                    if (serviceType != null && serviceType.contentEquals(HomeMenuHandler.AREAS_SERVICIO)) {
                        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_AREAS_PURCHASE_OK);
                        mocaTrackScreen("bd_screen_compra_areas_ok", this);
                    }

                }
                startFinishPaymentActivity(true);

                break;
        }
    }

    /**
     * Procesa cuando se introduce un pin incorrecto
     *
     * @param availableRetries intentos restantes
     */
    private void incorrectPin(String availableRetries) {
        // Clearing sendingPin lets the user close the screen again. The PIN is emptied, the device
        // vibrates for 400 ms and the PIN row shakes to show the failure.
        sendingPin = false;
        pinStatusTextView.setText(getString(R.string.bip_pay_pin_available_tries, availableRetries));
        clearPin();
        vibrator.vibrate(400);
        Animation pinShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        pinLayout.startAnimation(pinShakeAnimation);
    }

    /**
     * Envia el pin del usuario por el topic de la conexión mqtt
     */
    private void sendPin() {
        // Publishes {"pin": <entered keys>} with CLIENT_SEND_PIN on the payment topic. sendingPin
        // is set only after the publish call, so a JSONException leaves it false.
        try {
            JSONObject pinJson = new JSONObject();
            pinJson.put(PIN_JSON_KEY, pin);
            connectionHandler.publish(this.connectionTopic, new MqttMessageInfo(MqttMessageCodes.CLIENT_SEND_PIN, pinJson.toString()).getAsMqttResponse());
            pinStatusTextView.setText(R.string.bip_pay_pin_validating);
            sendingPin = true;
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Inicia la actividad BipPayFinishPaymentActivity cerrando previamente la conexión mqtt
     * Este método NO sirve para enviar el resultado del pago al servidor, sino para cerrar la conexión antes de finalizar
     *
     * @param message         Información del resultado de la operación
     * @param operationResult Código del resultado de la operación
     */
    private void startBipPayFinishPaymentActivity(String message, int operationResult) {

        // Cancelling here stops the wait timer that calls this method from firing again.
        cancelPaymentTimer.cancel();

        Bundle bundle = new Bundle();
        bundle.putInt(BipPayFinishPaymentActivity.OPERATION_RESULT_KEY, operationResult);
        bundle.putString(BipPayFinishPaymentActivity.OPERATION_RESULT_INFO, message);
        // The MQTT payment is closed before navigating, so no further server messages reach this
        // screen. Result codes are 0 for ok, 1 for no result within the timeout and 2 for ko.
        MqttUtilEvents.closePayment(this, mqttMessageReceiver, false);
        NavigationHandler.startActivityAnimated(this, BipPayFinishPaymentActivity.class, bundle, true);
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
    }

    /**
     * Parses the message content into ResponseMqtt and starts the TPV authorisation. The activity
     * is passed as the IPaymentResult, so paymentResultOK or paymentResultKO is called with the
     * outcome.
     */
    private void startLorlavanActivity(MqttMessageInfo message) {
        String lorlavanMessage = "startLorlavanActivity 10022 MSG " + message.getContent();
        String sesion = connectionHandler.getTopic();
        Gson gson = new Gson();
        ResponseMqtt mqttMsg = gson.fromJson(message.getContent(), ResponseMqtt.class);

        // Gson returns null for null or empty content, and in that case the method does nothing
        // and the screen keeps waiting.
        if (mqttMsg != null) {
            // The TPV needs the client's registration channel and unique key, so without a cached
            // client the payment is closed with a cancel notification.
            if (cache.getClient() == null) {
                MqttUtilEvents.closePaymentWithNotification(this, mqttMessageReceiver, getString(R.string.bip_pay_cancel_payment));
                return;
            }
            final TPV tpv = new TPV(this);
            tpv.createTPVIntentAuth(mqttMsg, connectionTopic, session.getLanguage(), cache.getClient().getCanalAltaTexto(),
                    cache.getClient().getClaveUnica(), this);
        }

    }


    /**
     * Actualiza una imagen dentro del PIN
     *
     * @param id        posicion de la imagen a actualizar (0-3)
     * @param important si la posición del pin está rellena
     */
    private void updatePinImageView(int id, boolean important) {
        // id is an index into pinImageViewsList, so it must be below its size; important picks the
        // filled background, otherwise the empty one is used.
        pinImageViewsList.get(id).setBackgroundResource(important ? R.drawable.pin_image_background : R.drawable.pin_image_background_empty);
    }

    /**
     * Marks the terminal payment as not completed, so a later SERVER_OPERATION_KO_AUTH can start
     * the terminal flow again.
     */
    @Override
    public void paymentResultKO(ErrorResponse errorResponse) {
        stateredsys=false;
        TrackableActivity.tolog(
                "post LorlavanActivity paymentResult KO " + errorResponse.toString());

        // String.valueOf turns a null code or description into the text null, which
        // JSONObject.quote then wraps in quotes, so the JSON stays well formed.
        String codError = errorResponse.getCode();
        String descrError = errorResponse.getDesc();

        // The Lorlavan error code and description are put into the JSON as quoted strings and sent
        // back on the payment topic as code 20050.
        String json = "{" +
                "\"codigoRedsys\":" + JSONObject.quote(String.valueOf(codError)) + "," +
                "\"descripcionLorlavan\":" + JSONObject.quote(String.valueOf(descrError)) +
                "}";
        String logMessage = "post LorlavanActivity paymentResult KO  json" + json;



        // The failure is published on the payment topic with the Lorlavan KO code; the screen
        // changes only when a message with that code is received.
        sendMsg(MqttMessageCodes.SERVER_OPERATION_KO_LORLAVAN,json);
    }
    @Override
    public void paymentResultOK(ResultResponse resultResponse) {
        // Setting this stops any later SERVER_OPERATION_KO_AUTH from starting the terminal flow a
        // second time.
        stateredsys=true;

        TrackableActivity.tolog(
                "post LorlavanActivity paymentResult OK " + resultResponse.toString());
        String codeAuth = resultResponse.getAuthorisationCode();
        // Builds {"ds_AuthorisationCode":"<code>"}; the code is placed between quotes without
        // JSONObject.quote.
        String json = "{" +
                "\"ds_AuthorisationCode\":" + "\"" + codeAuth + "\"" +
                "}";
        String logMessage = "post LorlavanActivity paymentResult OK  json" + json;

        sendMsg(MqttMessageCodes.SERVER_OPERATION_OK_LORLAVAN,json);
    }

    /**
     * Publishes on connectionTopic from the intent, not on connectionHandler.getTopic().
     */
    private void sendMsg(String code,String json ) {
        connectionHandler.publish(this.connectionTopic, new MqttMessageInfo(code, json).getAsMqttResponse());

        TrackableActivity.tolog("msg enviado a mqtt ");

    }

    /**
     * Inicia la actividad PurchaseFinishPaymentActivity con el resultado del pago
     *
     * @param success booleano indicando el resultado del pago
     */

    public void startFinishPaymentActivity(boolean success){
        // 0 marks a completed Lorlavan payment and 2 a failed one, following the same codes used for
        // BipPayFinishPaymentActivity.
        Bundle bundle = new Bundle();
        // No timer is cancelled here; both callers in proccessMqttMessage cancel it first.
        if (success) {
            bundle.putInt(PurchaseFinishPaymentActivity.OPERATION_RESULT_KEY, 0);
        } else {
            bundle.putInt(PurchaseFinishPaymentActivity.OPERATION_RESULT_KEY, 2);
        }

        // The result screen receives BipPayQRCodeActivity as its target, unlike the non-Lorlavan
        // path.
        bundle.putSerializable(PurchaseFinishPaymentActivity.ACTIVITY_TARGET_KEY, BipPayQRCodeActivity.class);
        // Unlike startBipPayFinishPaymentActivity, closePayment is not called here, so the
        // receiver stays registered until onDestroy unregisters it.
        NavigationHandler.startActivityAnimated(this, PurchaseFinishPaymentActivity.class, bundle, true);

    }

}
