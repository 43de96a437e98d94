/*
 * Runs the fuel payment step: it shows a summary of the chosen station, dispenser, fuel and
 * payment method, takes a four-digit PIN, and drives the server calls that pre-authorise and
 * settle the fuel purchase. The selection arrives as JSON strings in the intent extras and is kept
 * in fields that later requests reuse. A full PIN goes to doVerifyPin; on success
 * startConfirmation switches to a progress layout and asks for pre-authorisation, which either
 * returns an operation id for the confirmation view or, on a 418 reply, hands that reply to the
 * TPV card flow. The TPV outcome comes back through paymentResultOK or paymentResultKO, and both
 * report to the server through sendAuth before the confirmation or error layout is shown. A
 * countdown, started after some PIN errors, ends the flow with a closing dialog when it runs out.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.transition.Transition;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ContactFormActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.LandingActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.KeyboardFragment;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters.FuelPurchaseListDataAdapter;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelIdOperacion;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.ResponseFuelFail;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasolinera;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.tpv.TPV;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;
import com.lorlavan.tpvvinapplibrary.ErrorResponse;
import com.lorlavan.tpvvinapplibrary.IPaymentResult;
import com.lorlavan.tpvvinapplibrary.ResultResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives key presses as a KeyboardFragment.Listener and the card payment outcome as an
 * IPaymentResult. The layout is replaced as the flow advances, so views found in onCreate belong
 * to the first layout only.
 */
public class FuelPayActivity extends FuelBaseActivity
        implements KeyboardFragment.Listener, IPaymentResult  {

    /**
     * With 60 here, countDownMilis starts at 60 times 1000 = 60000 ms.
     */
    private static final long TIMER_SECONDS_DURATION = 60;

    /**
     * Its length, from 0 up to the number of PIN dots, picks which dot the next key press changes.
     */
    private String pin;
    /**
     * Set while a verify request is in flight so a repeated sendPin does not enqueue a second one;
     * both verify callbacks clear it.
     */
    private boolean sendingPin;
    private View pinBackgroundView;
    private ViewGroup pinLayout;
    /**
     * The four PIN dots in typing order: index i shows whether digit i+1 has been typed. The list
     * size is the PIN length that onKeyClick accepts.
     */
    private List<ImageView> pinImageViewsList;
    private TextView pinStatusTextView;
    private Vibrator vibrator;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private FuelPurchaseListDataAdapter adapter;

    private NotificationDialog dialog;

    private CountDownTimer cancelPaymentTimer;
    /**
     * Remaining countdown time. Each tick stores it, so a timer restarted by startCountDownTimer
     * carries on from what was left instead of starting a fresh minute.
     */
    private long countDownMilis;

    private KeyboardFragment keyboardFragment;

    /**
     * Summary rows for the list. Each is created only when its extra is present, so any of them
     * may stay null.
     */
    private PurchaseDetailsListItem payListItem;
    private PurchaseDetailsListItem serviceListItem;
    private PurchaseDetailsListItem surtidorListItem;
    private PurchaseDetailsListItem fuelListItem;
    /**
     * Selection decoded from the extras; startConfirmation and both payment result callbacks read
     * ids and prices from these.
     */
    private PaymentMethod payment;
    private FuelStationInfo surtidor;
    private FuelStationInfo.Mangueras  dataManguera;

    private FuelIdOperacion fuelIdOperacion;

    /**
     * Amount chosen on the previous screen, with a comma or a dot as decimal mark. A value
     * containing "-1" marks an amount set at the station instead of in the app.
     */
    private String importeseleccionado;

    /**
     * Rows in the order they are added: service, dispenser, fuel, payment.
     */
    private List<PurchaseDetailsListItem> items;
    public ByDPoiGasolinera poiGasolinera;

    /**
     * Decoded body of a 418 pre-authorisation reply. startTpv sets it and sendAuth takes the
     * operation id from it, so sendAuth sends nothing while it is null.
     */
    private ResponseFuelFail responseFuelFail;
    /**
     * Outcome of the last card payment, set by the result callbacks and read when the sendAuth
     * reply arrives to choose between the confirmation and error views.
     */
    private boolean statepay;
    /**
     * Operation id, taken from the pre-authorisation reply or from responseFuelFail.
     */
    private String idoperacion;
    /**
     * Step progress bar. It is looked up again after each setContentView because every layout
     * carries its own.
     */
    private ProgressBar pbarprocess;
    /**
     * Countdown bar. showbar creates it only while this is null.
     */
    private ProgressBar timerProgressBar;



    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuelpayactivity);
        setToolbarTitle(getString(R.string.bip_pay));
        pbarprocess=findViewById(R.id.pbarfuel);
        // 80 marks the PIN step; the progress and confirmation layouts set 90 and 100.
        pbarprocess.setProgress(80);
        selectedMenuOption  = BaseActivity.MenuOptions.HOME;
        items = new ArrayList<PurchaseDetailsListItem>();
        pin = "";
        sendingPin = false;
        // False keeps the default back behaviour until a confirmation view is shown.
        stateOperation=false;


        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        pinBackgroundView = findViewById(R.id.content_background_view);
        pinBackgroundView.getBackground().setColorFilter(getResources().getColor(R.color.mostaza), PorterDuff.Mode.SRC_ATOP);
        pinLayout = findViewById(R.id.pin_layout);
        pinStatusTextView = findViewById(R.id.pin_status_message);

        // Must run before any key press, since onKeyClick and clearPin index this list.
        initializePinImageViewsList();

        keyboardFragment = new KeyboardFragment();
        keyboardFragment.setKeyboard(KeyboardFragment.getDefaultKeyboardButtons(this, true, false));
        // The keyboard starts disabled and is turned on only through requestPaymentMethod, once
        // the enter transition ends or is cancelled.
        keyboardFragment.enableKeyboard(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.keyboard_layout, keyboardFragment);
        transaction.commit();

        // Each extra is read on its own; a missing one leaves its field and its row unset.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            Gson parser = new Gson();

            // The amount is read first because the station block below formats it.
            if (extras.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_IMPORTE)) {
                importeseleccionado=extras.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_IMPORTE,"");
                if(importeseleccionado!=null && !importeseleccionado.isEmpty()) {
                    tolog("FUEL IN APP GASOLINERA  SELECTION importe"+ importeseleccionado.toString());
                }
            }
            if (extras.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA)) {
                String item = extras.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA,"");
                poiGasolinera = parser.fromJson(item, ByDPoiGasolinera.class);
                if(poiGasolinera!=null) {
                    tolog( "FUEL IN APP GASOLINERA  poi"+ poiGasolinera.toString() );
                    String label_estacionservicio = getResources().getString(R.string.fuel_activity_selection_importe_e);
                    String label_service = getResources().getString(R.string.services);
                    serviceListItem = new PurchaseDetailsListItem(label_service, label_estacionservicio, R.drawable.fuel_station_icon_1_5, false);
                    serviceListItem.setDescription(poiGasolinera.getTitle());
                    // This check relies on importeseleccionado having been read from its extra
                    // above.
                    if (importeseleccionado.contains("-1")) {
                        //IMPORTE ESPECIFICADO EN GASOLINERA
                        String label_importe = getResources().getString(R.string.fuel_activity_selection_importe_g);
                        serviceListItem.setMainValue(label_importe);
                    } else {

                        // Example: "20,5" becomes 20.5 and, at scale 2 rounding up, 20.50; that
                        // has no ".00", so it is formatted for the session language. "20" becomes
                        // 20.00, takes the else branch and shows "20 €".
                        double importeTotal = Double.parseDouble(importeseleccionado.trim().replace(",", "."));
                        BigDecimal bigdecimal = BigDecimal.valueOf(importeTotal).setScale(2, RoundingMode.UP);
                        String result = "";
                        if (!bigdecimal.toString().contains(".00") && !bigdecimal.toString().contains(",00")) {
                            result = Common_operations.formatAmount(bigdecimal.doubleValue(), session.getLanguage());
                            serviceListItem.setMainValue("" + result);
                        } else {
                            // The cast drops only zero decimals, since this branch is reached for
                            // whole amounts.
                            result = String.valueOf((int) importeTotal);
                            serviceListItem.setMainValue(result + " €");
                        }
                    }
                    items.add(serviceListItem);
                }
            }

            if (extras.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR)) {

                String item = extras.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR,"");
                surtidor= new Gson().fromJson(item, FuelStationInfo.class);
                if(surtidor!=null) {
                    tolog("FUEL IN APP GASOLINERA  surtidor "+surtidor.toString());
                    String label_surtidor = getResources().getString(R.string.fuel_activity_selection_importe_f);
                    String surtidor_title = getResources().getString(R.string.obe_detials_number_title);
                    // The row shows the dispenser number from getSurtidorDomsId, not the id that
                    // is sent in the pre-authorisation.
                    surtidorListItem = new PurchaseDetailsListItem(label_surtidor, surtidor_title + " " + surtidor.getSurtidorDomsId(), R.drawable.car_icon_2, false);
                    items.add(surtidorListItem);
                }
            }
            if(extras.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA)) {

                String item = extras.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA,"");
                dataManguera= new Gson().fromJson(item, FuelStationInfo.Mangueras.class);
                if(dataManguera!=null) {
                    tolog("FUEL IN APP GASOLINERA  SELECTION MANGUERA" + dataManguera.toString());
                    String label_manguera = getResources().getString(R.string.fuel_type_optional);
                    fuelListItem = new PurchaseDetailsListItem(label_manguera, " " + dataManguera.getProducto(), R.drawable.ic_icono_listado_combustible, false);
                    items.add(fuelListItem);
                }
            }

            if (extras.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_PAY)) {
                payment = new Gson().fromJson(extras.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_PAY,""), PaymentMethod.class);
                String paymentTitle = getResources().getString(R.string.purchase_pin_payment_title);
                // The main value starts as loading text; the card summary goes in the subtitle and
                // professional or personal use in the description.
                payListItem = new PurchaseDetailsListItem(paymentTitle, getString(R.string.loading_dots), R.drawable.credit_card_icon, false);
                CardValidator cardValidator = new CardValidator();
                String paymentMainInfo =cardValidator.getInfotoShowTitle(payment,this);
                payListItem.setSubtitle(paymentMainInfo);
                String profesional;
                if (payment.isProfessional()) {
                    profesional = getResources().getString(R.string.professional);
                } else {
                    profesional = getResources().getString(R.string.personal);
                }
                payListItem.setDescription(profesional);

                items.add(payListItem);

            }
        }
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter gets the list filled above, so rows appear in the order they were added.
        adapter = new FuelPurchaseListDataAdapter(this, R.layout.purchase_details_list_item, items);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Read time out time
        countDownMilis = 1000 * TIMER_SECONDS_DURATION;

        // Only end and cancel react: either one enables the keyboard, so PIN entry starts after
        // the entry animation. Start, pause and resume do nothing.
        getWindow().getEnterTransition().addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                requestPaymentMethod();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                requestPaymentMethod();
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    /**
     * Collects the four dot views in typing order; their count sets the PIN length.
     */
    private void initializePinImageViewsList() {
        pinImageViewsList = new ArrayList<>();
        pinImageViewsList.add(findViewById(R.id.pin1_imageView));
        pinImageViewsList.add(findViewById(R.id.pin2_imageView));
        pinImageViewsList.add(findViewById(R.id.pin3_imageView));
        pinImageViewsList.add(findViewById(R.id.pin4_imageView));
    }

    /**
     * Updates the PIN and its dots for one key press and sends the PIN once it is complete.
     */
    @Override
    public void onKeyClick(String keyFunction, String value) {
        int inputSize = pin.length();

        tolog("onKeyClick");
        if (keyFunction.equals(KeyboardFragment.KEY_DELETE)) { // Delete button clicked
            // Example: with pin "12", dot index 1 is emptied and pin becomes "1". Delete on an
            // empty PIN does nothing.
            if (inputSize > 0) {
                tolog("Borrar pulsado");
                updatePinImageView(inputSize - 1, false);
                pin = pin.substring(0, inputSize - 1);
            }
        } else if (!keyFunction.equals(KeyboardFragment.EMPTY_BUTTON) && inputSize < pinImageViewsList.size()) { // Keyboard button clicked
            Log.e("Pulsado botón: ", "*");
            updatePinImageView(inputSize, true);
            pin += value;

            // The request goes out as soon as the fourth digit is added; no confirm key is needed.
            if (pin.length() == pinImageViewsList.size()) {
                sendPin();
            }
        }
    }

    /**
     * The status text changes on every call, but the sendingPin guard lets only one request out at
     * a time.
     */
    private void sendPin() {
        pinStatusTextView.setText(R.string.bip_pay_pin_validating);

        if (!sendingPin) {
            sendingPin = true;
            doVerifyPin(pin);
        }
    }

    /**
     * Checks the PIN with the session token on the PAGOS client. A 200 moves on to
     * pre-authorisation; other statuses with an error body go to checkErrorPin.
     */
    private void doVerifyPin(String pin) {
        PaymentsAPI api = RestClient.get(RestClient.RestClientType.PAGOS);
        final Call<Object> call = api.doVerifyPin(session.getToken(), pin);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> apiCall, Response<Object> response) {

                tolog("RESPONSE  PIN "+ response);

                // Cleared before branching so another PIN can be sent after an error reply.
                sendingPin = false;
                if (response.raw().code() == 200) {

                    startConfirmation();

                } else {
                    // A non-200 reply is handled only when it has an error body. The body is read
                    // once; an IOException leaves responseString null, which incorrectPin accepts.
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        String responseString = null;
                        try {
                            responseString = errorBody != null ? errorBody.string() : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        checkErrorPin(response.raw().code(), responseString);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> apiCall, Throwable throwable) {

                // On a network failure only the guard is cleared. The dots stay filled, so
                // deleting a digit and typing it again sends the PIN again.
                tolog("RESPONSE  PIN "+ throwable);
                sendingPin = false;
            }
        });
    }
    /**
     * Maps a verify status to a message and a destination. Most codes show a closing dialog whose
     * accept button navigates away. 481 and 489 keep the user here with a retry message and start
     * the countdown; 482 logs out before sending the user to LandingActivity. Codes not listed do
     * nothing.
     */
    private void checkErrorPin(int errorCode,String responseString) {
        switch (errorCode) {
            case 480:
                showCloseErrorMessage(getString(R.string.bip_pay_error_480), MenuActivity.class);
                break;
            case 483:
                showCloseErrorMessage(null, MenuActivity.class);
                break;
            case 500:
                showCloseErrorMessage(getString(R.string.error_message_1), MenuActivity.class);
                break;
            case 503:
                showCloseErrorMessage(getString(R.string.external_service_error_itv_hours_text), MenuActivity.class);
                break;
            case 482:
                // Logout comes before the dialog, so the session is closed even if the dialog is
                // never confirmed.
                Common_operations.doLogoutCommunication(this,false,"");
                showCloseErrorMessage(getString(R.string.bip_pay_blocked_user_error_message), LandingActivity.class);
                break;
            case 481:
                // 481 and 489 call the same two methods in opposite order, with different message
                // resources.
                incorrectPin(R.string.bip_pay_pin_available_tries,responseString);
                startCountDownTimer();
                break;
            case 484:
                showCloseErrorMessage(getString(R.string.bip_pay_unregistered_user), BipPayRegisterActivity.class);
                break;
            case 485:
                showCloseErrorMessage(getString(R.string.bip_pay_pin_pending_to_be_changed), BipPayRegisterActivity.class);
                break;
            case 486:
                showCloseErrorMessage(getString(R.string.bip_pay_pending_conditions), BipPayRegisterActivity.class);
                break;
            case 487:
                showCloseErrorMessage(getString(R.string.bip_pay_no_payment_method_error_message), MyPaymentMethodsActivity.class);
                break;
            case 488:
                showCloseErrorMessage(getString(R.string.bip_pay_user_super_blocked), BipPayRegisterActivity.class);
                break;
            case 489:
                startCountDownTimer();
                incorrectPin(R.string.reset_pin_retry_message,responseString);
                break;
            case 490:
                showCloseErrorMessage(getString(R.string.purchase_reservation_error_date_already_taken), MenuActivity.class);
                break;
            case 491:
                showCloseErrorMessage(getString(R.string.purchase_reservation_error_during_payment_process), MenuActivity.class);
                break;
            case 492:
                showCloseErrorMessage(getString(R.string.purchase_reservation_error_payment_denied), MenuActivity.class);
                break;
            case 493:
                showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved), MenuActivity.class);
                break;
            case 494:
                showCloseErrorMessage(getString(R.string.purchase_reservation_error_alredy_reserved_without_dalvonex), MenuActivity.class);
                break;
            case 496:
                showCloseErrorMessage(getString(R.string.bip_pay_not_default_payment_error_message), MyPaymentMethodsActivity.class);
                break;
            case 497:
                showCloseErrorMessage(getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), MyPaymentMethodsActivity.class);
                break;
            case 498:
                showCloseErrorMessage(getString(R.string.bip_pay_payment_in_blacklist_error_message), MyPaymentMethodsActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * Attaches the countdown bar over backImageView only once while the field is null, so each
     * tick reuses the same bar.
     */
    public void showbar(){
        if(timerProgressBar==null)
            timerProgressBar=Common_operations.attachPlaceHolderProgressBar(backImageView,R.color.agua_marina,52,10);
    }
    /**
     * Nulling the field lets a later showbar attach a new bar.
     */
    public void showbaroff(){
        Common_operations.removePlaceHolderProgressBar(timerProgressBar);
        timerProgressBar=null;
    }
    /**
     * Keeps one dialog on screen by dismissing any visible one first. Accept dismisses it and
     * opens targetActivity; cancel does nothing.
     */
    private void showCloseErrorMessage(String message, Class targetActivity) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();
                NavigationHandler.startActivityAnimated(FuelPayActivity.this, targetActivity, true);
            }

            @Override
            public void onCancelClick() {

            }
        };

        // A null or empty message falls back to the generic error title, which is what code 483
        // gets.
        String tcustommessage = (message != null && !message.isEmpty()) ? message : getString(R.string.error_message_generic_title);
        dialog.setMessages(tcustommessage, getString(R.string.accept), null);
        dialog.show();
    }

    /**
     * Strips JSON array marks from the reply, so ["2"] becomes 2, and passes that into the format
     * string. A null reply stays null.
     */
    private void incorrectPin(int stringId,String responseString) {
        String replace= responseString!=null? responseString.replace("[\"","") : responseString;
        replace=replace!=null? replace.replace("\"]",""):replace;
        pinStatusTextView.setText(getString(stringId,replace));
        // Emptying the PIN lets a new one be typed, since onKeyClick ignores digits once four are
        // present.
        clearPin();
        // 400 ms vibration together with the shake animation on the dot row.
        vibrator.vibrate(400);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        pinLayout.startAnimation(animation);
    }
    /**
     * Empties the PIN and turns off every dot.
     */
    private void clearPin() {
        pin = "";
        for (int imageViewCount = 0; imageViewCount < pinImageViewsList.size(); imageViewCount++)
            updatePinImageView(imageViewCount, false);
    }

    /**
     * turnOn picks the filled background and false picks the empty one. The index must be below
     * the list size.
     */
    private void updatePinImageView(int imageViewIndex, boolean turnOn) {
        ImageView imageView = pinImageViewsList.get(imageViewIndex);
        int backgroundDrawable = turnOn ? R.drawable.pin_image_background : R.drawable.pin_image_background_empty;
        imageView.setBackgroundResource(backgroundDrawable);
    }

    /**
     * Replaces the whole layout with the confirmation screen and its operation id. Setting
     * stateOperation makes back open the menu in a new task.
     */
    private void showConfirmationView(String id){
        stateOperation=true;
        setContentView(R.layout.fuelpayactivity_confirmation);
        setToolbarTitle(getString(R.string.fuel_activity_selection_importe_o));
        pbarprocess=findViewById(R.id.pbarfuel);
        // 100 marks the final step.
        pbarprocess.setProgress(100);
        TextView tx_fuel_id_op = findViewById(R.id.tx_fuel_id_op);
        String label_id_operation=getResources().getString(R.string.tx_fuel_id_op_title);
        tx_fuel_id_op.setText(label_id_operation +" "+id);

        ImageView ic_fuel_contact=findViewById(R.id.imageView7);
            // Opens ContactFormActivity with the fuel station query text, sent both as QUERY_TYPE
            // and under the "fuelinapp" key.
            ic_fuel_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                String label_contact_activity_fuel_station_petitions_text=getResources().getString(R.string.contact_activity_fuel_station_petitions_text);
                extras.putString(ContactFormActivity.QUERY_TYPE,label_contact_activity_fuel_station_petitions_text);
                extras.putString("fuelinapp",label_contact_activity_fuel_station_petitions_text);
                NavigationHandler.startActivityAnimated(FuelPayActivity.this, ContactFormActivity.class, extras);
            }
        });

    }


    /**
     * Replaces the layout with the error screen. Clearing stateOperation restores default back
     * behaviour.
     */
    private void showErrorView(){
        stateOperation=false;
        setContentView(R.layout.fuelpayactivity_error);

        ImageView ic_fuel_contact=findViewById(R.id.imageView7);
        ic_fuel_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                String label_contact_activity_fuel_station_petitions_text=getResources().getString(R.string.contact_activity_fuel_station_petitions_text);
                extras.putString(ContactFormActivity.QUERY_TYPE,label_contact_activity_fuel_station_petitions_text);
                extras.putString("fuelinapp",label_contact_activity_fuel_station_petitions_text);
                NavigationHandler.startActivityAnimated(FuelPayActivity.this, ContactFormActivity.class, extras);
            }
        });

        Button bt_fuel_error_reintentar=findViewById(R.id.bt_fuel_error_reintentar);
        // Retry reopens dispenser selection with only the station JSON, using request code 100101,
        // and finishes this activity, so the whole selection starts over.
        bt_fuel_error_reintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle extras = new Bundle();
                String poi =new Gson().toJson(poiGasolinera);
                extras.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA,poi);
                NavigationHandler.startActivityAnimated(FuelPayActivity.this, FuelDispenserActivity.class, extras, false, false, 100101);
                finish();
            }
        });

        Button bt_fuel_error_qr=findViewById(R.id.bt_fuel_error_qr);
        // Pill-shaped outline: white fill, 1 px stroke. A 500 px corner radius fully rounds the
        // ends of any button shorter than 1000 px.
        int wh=getResources().getColor(R.color.white);
        int ag=getResources().getColor(R.color.agua_marina);
        final GradientDrawable gd = new GradientDrawable();
        gd.setColor(wh);
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(500);
        gd.setStroke(1, ag);
        bt_fuel_error_qr.setBackground(gd);
        bt_fuel_error_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                // Opens the QR payment screen for the fuel station service type.
                bundle.putString(BipPayQRCodeActivity.SERVICE_TYPE_KEY, HomeMenuHandler.GASOLINERAS);
                NavigationHandler.startActivityAnimated(FuelPayActivity.this, BipPayQRCodeActivity.class, bundle);
            }
        });

    }

    /**
     * Disables and then enables the keyboard in the same call, so in the end the keyboard is
     * enabled.
     */
    private void requestPaymentMethod() {
        setLoadingScreen(true);

        setLoadingScreen(false);
    }

    /**
     * The keyboard is enabled whenever requestingPin is false. The null check covers calls made
     * before the fragment exists.
     */
    private void setLoadingScreen(boolean requestingPin) {
        if (keyboardFragment != null)
            keyboardFragment.enableKeyboard(!requestingPin);
    }

    //metodo para empezar el primer peticion
    private void loadNextStep() {
        // Shows the progress layout at 90 on the step bar and turns the icon 0 to 180 degrees
        // about its centre at a linear rate over 5000 ms. No repeat is set, so it runs once.
        setContentView(R.layout.fuelpayactivity_progress);
        setToolbarTitle(getString(R.string.bip_pay_fuel_progress));

        pbarprocess = (ProgressBar) findViewById(R.id.pbarfuel);
        pbarprocess.setProgress(90);

        final RotateAnimation rotate=new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(5000);
        rotate.setInterpolator(new LinearInterpolator());
        final ImageView di=findViewById(R.id.imageView6);
        di.startAnimation(rotate);
    }

    private void startConfirmation() {
        //TRAS LLAMAR AL PREAUTORIZAR SIGUIENTE VISTA
        loadNextStep();

        // Sends the pre-authorisation with the selected station, dispenser, tariff, product,
        // amount and price per litre. Its reply leads to the confirmation view, the TPV flow or
        // the error view.
        PaymentsAPI api = RestClient.get(RestClient.RestClientType.PAGOS);
        final Map<String, Object> objpreaut = new ArrayMap<String, Object>();

        // Ids are parsed to int; a non-numeric id throws NumberFormatException here, before any
        // request is sent.
        int idgasolinera= Integer.parseInt(poiGasolinera.getIdExternalStore());
        int idsurtidor= Integer.parseInt(surtidor.getIdSurtidor());
        int idtarifa= Integer.parseInt(dataManguera.getIdTarifa());
        int idproducto= Integer.parseInt(dataManguera.getIdProducto());
        double importe;

        // For the value "-1" the request carries -1.0 as importeTotal. Other values get a comma
        // turned into a dot, so "20,5" is sent as 20.5.
        if (importeseleccionado.contains("-1")) {
            //IMPORTE ESPECIFICADO EN GASOLINERA
            importe= Double.parseDouble(importeseleccionado);
        } else{
            importe= Double.parseDouble(importeseleccionado.replace(",","."));
        }

        tolog("PRE preaut importeTotal" + importe);


        // Example: "1,459" becomes 1.459.
        double precioporlitro=Double.parseDouble(dataManguera.getPrecioPorLitro().replace(",","."));


        objpreaut.put("estacionServicioId", idgasolinera);
        objpreaut.put("surtidorId", idsurtidor);
        objpreaut.put("tarifaId", idtarifa);
        objpreaut.put("idProducto", idproducto);
        objpreaut.put("importeTotal", importe);
        objpreaut.put("precioLitro", precioporlitro);

        String content = "application/json";
        final Call<FuelIdOperacion> call2 = api.doPreAutFuel(session.getToken(), content, objpreaut);
        call2.enqueue(new Callback<FuelIdOperacion>() {
            @Override
            public void onResponse(Call<FuelIdOperacion> apiCall, Response<FuelIdOperacion> response) {
                // Only a 200 with no error body and a non-null body gives an operation id and the
                // confirmation view.
                if (response!=null && response.isSuccessful() && response.raw().code() == 200 && response.errorBody() == null) {
                    tolog("RESPONSE  preaut headers "+response.raw().headers());
                    tolog("RESPONSE  preaut "+response);
                    tolog("rRESPONSE  preaut "+response.raw().request());
                    tolog("RESPONSE  preaut "+response.raw().request().url().toString());
                    tolog("RESPONSE  preaut body " + response.body());

                    fuelIdOperacion = response.body();
                    if(fuelIdOperacion!=null) {
                        idoperacion=fuelIdOperacion.getIdOperacion();
                        tolog("RESPONSE  preaut id operacion "+idoperacion );
                        showConfirmationView(idoperacion);

                        // The countdown stops once the confirmation view is shown, so its finish
                        // dialog cannot appear over it.
                        stopCountDownTimer();
                    }
                } else {
                    tolog("RESPONSE  preaut FAIL "+response.raw().code());
                    // Any other status is passed on with its error body text; a status with no
                    // error body changes nothing.
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        String responseString = null;
                        try {
                            responseString = errorBody != null ? errorBody.string() : "";
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        checkErrorAut(response.raw().code(), responseString);
                    }

                }
            }

            @Override
            public void onFailure(Call<FuelIdOperacion> apiCall, Throwable throwable) {
                tolog("RESPONSE  preaut "+throwable);
                // A network failure clears the PIN guard and shows the error view.
                sendingPin = false;
                showErrorView();
            }
        });
    }


    /**
     * A 418 reply carries the data for a card payment through the TPV flow. Every other status
     * shows the error view.
     */
    private void checkErrorAut(int errorCode,String response) {
        switch (errorCode) {
            case 418:
                startTpv(response);
               break;
            default:
                showErrorView();
                break;
        }
    }



    private void startCountDownTimer() {
        // Cancels any running timer first, so only one countdown drives the bar.
        stopCountDownTimer();
        // Ticks every 100 * 6 = 600 ms, starting from the time left by the last countdown.
        cancelPaymentTimer = new CountDownTimer(countDownMilis, 100 * 6) {
            public void onTick(long millisUntilFinished) {
                countDownMilis = millisUntilFinished;
                showbar();
                // Dividing by 600 maps the remaining milliseconds to a 0 to 100 range: 60000 gives
                // 100 and 30000 gives 50.
                timerProgressBar.setProgress((int)(millisUntilFinished/60/10));
            }

            public void onFinish() {
                // When time runs out the bar is removed and a closing dialog sends the user to the
                // menu.
                showbaroff();
                showCloseErrorMessage(getString(R.string.bip_pay_connection_closed), MenuActivity.class);
            }
        }.start();
    }

    /**
     * Only cancels. The field keeps the old timer and countDownMilis keeps its last value.
     */
    private void stopCountDownTimer() {
        if (cancelPaymentTimer != null)
            cancelPaymentTimer.cancel();
    }
    //TPV
    private void startTpv(String data){
        // Decodes the 418 body and builds the TPV payment with the session language and client
        // data. This activity is passed along as the IPaymentResult that receives paymentResultOK
        // or paymentResultKO.
        tolog("startTpv "+data);
        Gson mJson=new Gson();
         responseFuelFail= mJson.fromJson(data, ResponseFuelFail.class);
        if(responseFuelFail!=null) {
            tolog("startTpv responseFuelFail "+responseFuelFail.toString());
            TPV mTpv = new TPV(this);
            mTpv.createTPVIntentGlp(responseFuelFail, session.getLanguage(), cache.getClient().getCanalAltaTexto(), cache.getClient().getClaveUnica(), this);
            tolog(" ITV INTENT LANZADO");
        }
    }
    /**
     * RESULTADO SI EL PAGO FUE PAGADO
     *
     * @param result
     */
    @Override
    public void paymentResultOK(ResultResponse result) {
        tolog("post LorlavanActivity paymentResult OK " + result.toString() );

        String authcode = "";
        // Set before the request so that the sendAuth reply shows the confirmation view.
        statepay=true;
        authcode=result.getAuthorisationCode();
        Map<String, Object> objpreaut = new ArrayMap<>();
        // An empty error code, the result code and the authorisation code go at the top level; the
        // selection goes under datosPredeterminar.
        objpreaut.put("codigoErrorLorlavan", "");
        objpreaut.put("codigoResultado", "20040");
        objpreaut.put("codigoAutorizacionLorlavan", authcode);
        Map<String, Object> objectSelect = new ArrayMap<String, Object>();
        // Ids and price are sent as the strings held by the models, not as the integers used in
        // startConfirmation.
        objectSelect.put("estacionServicioId", poiGasolinera.getIdExternalStore());
        objectSelect.put("surtidorId", surtidor.getIdSurtidor());
        objectSelect.put("tarifaId", dataManguera.getIdTarifa());
        objectSelect.put("idProducto", dataManguera.getIdProducto());
        if(importeseleccionado.contains("-1")) {
            // For a station-set amount the dispenser's maximum amount is reported instead of "-1".
            objectSelect.put("importeTotal",surtidor.getImporteMaximo());
        }else {
            objectSelect.put("importeTotal",importeseleccionado);
        }
        objectSelect.put("precioLitro",dataManguera.getPrecioPorLitro());
        objpreaut.put("datosPredeterminar", objectSelect);

        sendAuth(objpreaut);

    }
    /**
     * RESULTADO SI EL PAGO NO FUE EFECTUADO
     *
     * @param result
     */
    @Override
    public void paymentResultKO(ErrorResponse result) {
        tolog("post LorlavanActivity paymentResult KO " + result.toString());

        // False makes even a successful sendAuth reply show the error view.
        statepay=false;

        String authcode = "";
        // The card error code is reported with a result code of its own and an empty authorisation
        // code.
        String codigoErroLorlavan = result.getCode();
        String msgErrorLorlavan = result.getDesc();

        Map<String, Object> objpreaut = new ArrayMap<>();
        objpreaut.put("codigoErrorLorlavan", codigoErroLorlavan);
        objpreaut.put("codigoResultado", "20050");
        objpreaut.put("codigoAutorizacionLorlavan", authcode);
        //If there was an error you can send the message to the network service
        //SEND MESSAGE TO NETWORK SERVICE

        Map<String, Object> objectSelect = new ArrayMap<String, Object>();
        objectSelect.put("estacionServicioId", poiGasolinera.getIdExternalStore());
        objectSelect.put("surtidorId", surtidor.getIdSurtidor());
        objectSelect.put("tarifaId", dataManguera.getIdTarifa());
        objectSelect.put("idProducto", dataManguera.getIdProducto());
        // The amount follows the same rule as in paymentResultOK.
        if(importeseleccionado.contains("-1")) {
            objectSelect.put("importeTotal",surtidor.getImporteMaximo());
        }else {
            objectSelect.put("importeTotal",importeseleccionado);
        }
        objectSelect.put("precioLitro",dataManguera.getPrecioPorLitro());
        objpreaut.put("datosPredeterminar", objectSelect);

        sendAuth(objpreaut);
    }

    /**
     * Reports the card payment result for the operation id in responseFuelFail; nothing is sent
     * when that is null. A 200 with no error body shows confirmation or error according to
     * statepay, and anything else shows the error view.
     */
    private void sendAuth(Map<String, Object> objpreaut) {
        tolog("sendAuth lorlavan json "+objpreaut);
        if(responseFuelFail!=null) {
            idoperacion = responseFuelFail.getIdOperacion();
            tolog("sendAuth lorlavan idoperacion " + idoperacion);
            PaymentsAPI api = RestClient.get(RestClient.RestClientType.PAGOS);
            final Call<Object> call2 = api.doPayVerifyResultFuel(session.getToken(), session.getLanguage(), idoperacion, objpreaut);
            call2.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> apiCall, Response<Object> response) {
                    tolog("RESPONSE  preaut lorlavan headers " + response.raw().headers());
                    tolog("RESPONSE  preaut lorlavan " + response);
                    tolog("rRESPONSE  preaut lorlavan " + response.raw().request());
                    tolog("RESPONSE  preaut lorlavan " + response.raw().request().url().toString());
                    tolog("RESPONSE  preaut body lorlavan " + response.body());
                    if (response.isSuccessful() && response.raw().code() == 200 && response.errorBody() == null) {
                        if (statepay)
                            showConfirmationView(idoperacion);
                        else
                            showErrorView();
                    } else {
                        showErrorView();
                    }
                }

                @Override
                public void onFailure(Call<Object> apiCall, Throwable throwable) {
                    // Logged, then the error view replaces the progress view.
                    tolog("RESPONSE  preaut body lorlavan fail " + throwable.toString());
                    showErrorView();

                }
            });
        }


    }

    @Override
    public void onDestroy() {
        // Cancelling here stops any further tick or finish callback, so the closing dialog cannot
        // open after the activity is destroyed.
        stopCountDownTimer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // After confirmation, back opens the menu in a new task and clears the old one, so the
        // finished flow cannot be reached again. Otherwise back behaves as usual.
        if(stateOperation) {
            Intent intent = new Intent(this, MenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public String getTrackableScreenName() {
        // The tracked screen name is this activity's class name relative to the application
        // package.
        return getLocalClassName();
    }
}
