/*
 * Drives a four-digit PIN entry screen that either posts one new PIN to PaymentsAPI.altaPin or
 * changes an existing PIN through PaymentsAPI.putPin, depending on the operation type in the
 * launching intent. Digits arrive through KeyboardFragment.Listener.onKeyClick, which fills
 * currentPin and lights the matching dot image. The toolbar confirmation calls sendPin, which
 * moves through the Steps values CURRENT_PIN, NEW_PIN and NEW_PIN_CONFIRM and saves each finished
 * entry in oldPin or newPin. At the last step, add modes post the single entered PIN, while other
 * modes compare the two new entries and send old and new PIN. Server replies set the activity
 * result, reset the steps through incorrectPin, or close the screen.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.KeyboardFragment;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.PaymentsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ChangePin;
import com.dalvonex.appmovil.plataformaServicios.uiModels.KeyboardItem;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BipPayPinConfigurationActivity extends BaseActivity implements KeyboardFragment.Listener {

    /**
     * Declared here, these hide Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED inside this
     * class, so setResult(RESULT_OK) hands 1 to the caller and RESULT_FAIL hands 0.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 0;

    private View contentBackgroundView;
    private TextView title_textView;
    private TextView descriptionTextView;
    private TextView pinErrorTextView;
    private ViewGroup pinLayout;
    /**
     * Dot images in entry order; its size, four from initializePinImageViewsList, is the PIN
     * length every completeness and overflow check compares against.
     */
    private List<ImageView> pinImageViewsList;

    private TextView pin_back_toolbar_action_textView;
    private TextView pin_toolbar_confirmation_textView;
    private SessionData session;
   public enum Steps {
        CURRENT_PIN,
        NEW_PIN,
        NEW_PIN_CONFIRM
    }

    /**
     * Intent extra key whose value selects the mode; the two constants below select the add modes,
     * and the modify mode is matched by its literal in onCreate.
     */
    private static final String PIN_EXTRA_KEY="pinMethodKey";
    private static final String PIN_ADD_KEY="pinMethodAdd";
    private static final String PIN_ADD_UPGRADE_KEY="pinMethodAddupgrade";
    /**
     * Stays null when the intent carries no extra, in which case initialStep remains CURRENT_PIN.
     */
    private String pinOperationType;


    /**
     * Step the next confirmation acts on; advanced by sendPin and onKeyClick, reset by
     * incorrectPin.
     */
    private Steps currentStep;
    private ProgressBar sendPinProgressBar;
    private TextView pinStatusTextView;

    /**
     * Digits typed in the current step; onCreate sets it to "" through clearPins before any key
     * can arrive, which matters because onKeyClick and sendPin call length() on it.
     */
    private String currentPin;
    /**
     * Step chosen from the mode in onCreate; incorrectPin(true) returns here.
     */
    private Steps initialStep;

    private KeyboardFragment keyboardFragment;

    /**
     * Scratch copy of currentPin.length(), rewritten at the start of every key click and
     * confirmation.
     */
    private int pinLength;

    /**
     * First entry of the new PIN, compared with the confirmation entry; it stays "" in the add
     * modes, which never pass through NEW_PIN.
     */
    private String newPin;
    /**
     * PIN typed at CURRENT_PIN, sent as the old value in ChangePin.
     */
    private String oldPin;

    public boolean isfinisShow;
    /**
     * Set false in onCreate and true only in the upgrade mode; launchFinishActivity unboxes it to
     * pick the target screen.
     */
    private Boolean isupgrade;
    @Override
    public String getTrackableScreenName() {
        return getString(R.string.BipPayPinConfigurationActivity_trackingName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bip_pay_pin_configuration);
        session = SessionData.getInstance(BipPayPinConfigurationActivity.this);
        // The base toolbar back image is hidden; the back text view below calls onBackPressed
        // instead.
        backImageView.setVisibility(View.GONE);
        isupgrade=false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey(PIN_EXTRA_KEY)) {
                pinOperationType = bundle.getString(PIN_EXTRA_KEY,"");
                // Logs the operation type only when it is non-null and non-empty.
                if (null!=pinOperationType)if (!pinOperationType.isEmpty())tolog(new StringBuilder().append(" EXTRA PIN TIPO operacion ").append(pinOperationType.toString()).toString());

            }
        }
        pin_toolbar_confirmation_textView = (TextView)findViewById(R.id.pin_toolbar_confirmation_textView);
        pin_back_toolbar_action_textView = (TextView)findViewById(R.id.pin_back_toolbar_action_textView);
        title_textView  =  (TextView)findViewById(R.id.qr_header_title_textView);
        descriptionTextView = (TextView)findViewById(R.id.qr_header_description_textView);
        pin_back_toolbar_action_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The toolbar confirmation is the path that submits each step, since the keyboard's own
        // confirm key is hidden below.
        pin_toolbar_confirmation_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isfinisShow=true;
                tolog("  confirmation click PIN ");
                sendPin();
            }
        });


        // Default start, kept when the extra is missing or matches none of the three mode values.
        initialStep = Steps.CURRENT_PIN;

        String title = getString(R.string.bip_pay_configuration_pin_section_button_text);
        setToolbarTitle(getString(R.string.bip_pay_configuration_pin_activity_title));

        title_textView.setText(getResources().getString(R.string.pin_config_title));
        descriptionTextView.setText(getResources().getString(R.string.pin_config_description));


        if (pinOperationType!=null) {
            // Add mode: one entry only, so the flow starts at NEW_PIN_CONFIRM and the first full
            // confirmation posts the PIN; the back action is hidden so the toolbar offers no way
            // out.
            if (pinOperationType.contentEquals(PIN_ADD_KEY)) {
                tolog("  ADD PIN ");
                pin_back_toolbar_action_textView.setVisibility(View.GONE);
                initialStep = Steps.NEW_PIN_CONFIRM;
                pin_back_toolbar_action_textView.setVisibility(View.GONE);
                isfinisShow=false;
            }
        }

        if (pinOperationType!=null) {
            // Upgrade mode: same single-entry start as add mode, with isupgrade making
            // launchFinishActivity target MenuActivity.
            if (pinOperationType.contentEquals(PIN_ADD_UPGRADE_KEY)) {
                tolog("  ADD PIN UPGRADE");
                pin_back_toolbar_action_textView.setVisibility(View.GONE);
                initialStep = Steps.NEW_PIN_CONFIRM;
                pin_back_toolbar_action_textView.setVisibility(View.GONE);
                isupgrade=true;
            }
        }

        if (pinOperationType!=null) {
            // Modify mode runs the full three-step sequence from the current PIN, with back shown
            // and the header title hidden.
            if (pinOperationType.contentEquals("pinMethodModify")) {
                tolog("  MODIFY PIN ");
                pin_back_toolbar_action_textView.setVisibility(View.VISIBLE);
                title_textView.setVisibility(View.GONE);
                initialStep = Steps.CURRENT_PIN;
            }
        }

        // clearPins(true) must run before any key handler so currentPin, newPin and oldPin are ""
        // rather than null.
        currentStep = initialStep;
        clearPins(true);
        tolog( new StringBuilder().append("  Steep PIN ").append(currentStep).toString());

        contentBackgroundView = findViewById(R.id.content_background_view);
        // SRC_ATOP paints the mostaza colour only where the background drawable already has
        // pixels, keeping its shape.
        contentBackgroundView.getBackground().setColorFilter(getResources().getColor(R.color.mostaza), PorterDuff.Mode.SRC_ATOP);

        pinStatusTextView = (TextView)findViewById(R.id.pin_status_textView);
        // Shows the prompt for the starting step, e.g. the new-PIN confirmation prompt in the add
        // modes.
        updatePinStatusText();

        pinErrorTextView = (TextView)findViewById(R.id.pin_error_textView);

        pinLayout = (ViewGroup)findViewById(R.id.pin_layout);

        initializePinImageViewsList();

        keyboardFragment = new KeyboardFragment();
        List<KeyboardItem> buttons = KeyboardFragment.getDefaultKeyboardButtons(BipPayPinConfigurationActivity.this,true,true);
        // Hides the keyboard's confirm key (the last one): the toolbar's confirmation sends the PIN.
        buttons.get(buttons.size() - 1).setVisible(false);

        // The keyboard fragment replaces whatever is in keyboard_layout, so this activity is its
        // listener for onKeyClick.
        keyboardFragment.setKeyboard(buttons);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.keyboard_layout, keyboardFragment);
        fragmentTransaction.commit();

    }

    /**
     * Handles the toolbar confirmation: advances the step with the finished entry, or at the last
     * step submits it, as the comments below trace.
     */
    private void sendPin() {
        pinLength = currentPin.length();
        // Nothing happens until all four dots are filled; with "123" typed, the click is ignored
        // and the step stays.
        if( pinLength == pinImageViewsList.size()) {
            tolog( new StringBuilder().append(" current steep ").append(currentStep).toString());
            new StringBuilder().append(" current pin ").append(currentPin).toString();

            switch (currentStep) {
                // Modify example: typing 1234 and confirming stores oldPin 1234, empties
                // currentPin and asks for the new PIN.
                case CURRENT_PIN:
                    currentStep = Steps.NEW_PIN;
                    oldPin = currentPin;
                    currentPin = "";
                    updatePinStatusText();
                    clearPinImages();
                    break;

                // Continuing the example: 5678 confirmed becomes newPin and the flow asks for the
                // same digits again.
                case NEW_PIN: //NEW PIN
                    newPin = currentPin;
                    currentPin = "";
                    currentStep = Steps.NEW_PIN_CONFIRM;
                    updatePinStatusText();
                    clearPinImages();
                    break;
                case NEW_PIN_CONFIRM: //NEW PIN CONFIRM
                    // Add modes skip the comparison and post the single entry; the keyboard stays
                    // locked until the request fails or is answered, and the progress bar sits on
                    // the status text.
                    if (null!=pinOperationType
                            && ( pinOperationType.contentEquals(PIN_ADD_KEY)
                                || pinOperationType.contentEquals(PIN_ADD_UPGRADE_KEY) )) {
                            keyboardFragment.enableKeyboard(false);
                            View rootview = getWindow().getDecorView().getRootView();
                            sendPinProgressBar = Common_operations.attachPlaceHolderProgressBar(pinStatusTextView, R.color.agua_marina, 24);
                            pinErrorTextView.setText(R.string.bip_pay_pin_validating);
                            pinErrorTextView.setVisibility(View.VISIBLE);
                            doAltapin();

                    } else {
                            // Continuing the example: 5678 confirmed again matches newPin and
                            // starts the change request; 5679 would not match.
                            if (newPin.equalsIgnoreCase(currentPin)) {
                                proccessCorrectPin();
                            } else {
                                //Mostrar error. Los pin no coinciden
                                pinErrorTextView.setText(R.string.bip_pay_pin_new_and_confirm_fail);
                                pinErrorTextView.setVisibility(View.VISIBLE);
                                // A mismatch returns to NEW_PIN and keeps oldPin, so in modify
                                // mode only the new PIN is typed again.
                                incorrectPin(false); //Vuelve al paso de pin nuevo y confirmación
                            }
                        }
                    break;
            }
        }
    }

    @Override
    public void onKeyClick(String key, String buttonValue) {

        pinLength = currentPin.length();

        // The dot at the last filled index is emptied before the string is shortened; with an
        // empty PIN the key does nothing.
        if (key.equalsIgnoreCase(KeyboardFragment.KEY_DELETE)) {
            if (pinLength > 0) {
                updatePinImageView(pinLength - 1, false);
                currentPin = currentPin.substring(0, pinLength - 1);
            }
        } else if (key.equalsIgnoreCase(KeyboardFragment.KEY_CONFIRM)) {
            if( pinLength == pinImageViewsList.size()) {
                tolog( new StringBuilder().append(" current steep ").append(currentStep).toString());
                switch (currentStep) {
                    case CURRENT_PIN:
                        currentStep = Steps.NEW_PIN;
                        oldPin = currentPin;
                        currentPin = "";
                        updatePinStatusText();
                        clearPinImages();
                        break;

                    case NEW_PIN: //NEW PIN
                        newPin = currentPin;
                        currentPin = "";
                        currentStep = Steps.NEW_PIN_CONFIRM;
                        updatePinStatusText();
                        clearPinImages();
                        break;
                    case NEW_PIN_CONFIRM: //NEW PIN CONFIRM
                        if( newPin.equalsIgnoreCase(currentPin)) {
                            proccessCorrectPin();
                        } else {
                            //Mostrar error. Los pin no coinciden
                            pinErrorTextView.setText(R.string.bip_pay_pin_new_and_confirm_fail);
                            pinErrorTextView.setVisibility(View.VISIBLE);
                            incorrectPin(false); //Vuelve al paso de pin nuevo y confirmación
                        }
                        break;
                }
            }
        } else {
            // Example: with currentPin "12", pinLength is 2, dot index 2 lights and the string
            // grows to three characters; at four digits further keys are ignored, so the index
            // never exceeds 3.
            if (pinLength < pinImageViewsList.size()) {
                updatePinImageView( pinLength, true);
                currentPin = new StringBuilder().append(currentPin).append(buttonValue).toString();
            }
        }
    }


    /**
     * Posts currentPin under the key "pin", together with the session token and language. Only the
     * error-body branch shows a dialog; onFailure shows an error text, re-enables the keyboard and
     * removes the progress bar so the user can confirm again.
     */
    private void doAltapin() {
        final ArrayMap<String, Object> call = new ArrayMap<>();

        // In the add modes this is the only PIN the user typed, since no separate confirmation
        // entry exists there.
        call.put("pin", currentPin);

        PaymentsAPI paymentsAPI = (PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS);
        Call<ResponseBody> apiCall = paymentsAPI.altaPin(this.session.getToken(), this.session.getLanguage(), call);
        // Dialog for a rejected response; its confirm closes the screen through onBackPressed and
        // its cancel does nothing.
        final NotificationDialog notification = new NotificationDialog(BipPayPinConfigurationActivity.this) {
            @Override
            public void onConfirmClick() {
                BipPayPinConfigurationActivity.this.onBackPressed();

            }

            @Override
            public void onCancelClick() {

            }
        };

        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable cause) {
                tolog(new StringBuilder().append("CALL alta PIN error").append(cause.toString()).toString());
                pinErrorTextView.setText(R.string.bip_pay_pin_change_fail);
                pinErrorTextView.setVisibility(View.VISIBLE);
                keyboardFragment.enableKeyboard(true);
                Common_operations.removePlaceHolderProgressBar(sendPinProgressBar);


            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                tolog( new StringBuilder().append("CALL alta PIN ").append(response.toString()).toString());


                // Success needs no error body and an HTTP 200 on the raw response
                if (response.isSuccessful() && response.errorBody() == null && response.code() == 200) {
                    // Hands the caller this class's RESULT_OK, 1.
                    setResult(RESULT_OK);
                    // launchFinishActivity itself reads isupgrade to choose MenuActivity or
                    // MyPaymentMethodsActivity, so both branches make the same call.
                    if(isupgrade) {
                        launchFinishActivity();
                    } else {
                        launchFinishActivity();
                    }
                    // The finish screen is started first, then this one closes.
                    onBackPressed();
                }else {
                        notification.setMessages(getString(R.string.bip_pay_pin_change_fail), getString(R.string.back), null);
                        notification.show();


                }
                // Runs after either branch, so the progress bar goes away for accepted and
                // rejected responses alike.
                Common_operations.removePlaceHolderProgressBar(sendPinProgressBar);




            }
        });
    }


    /**
     * Sends oldPin and currentPin, which already equals newPin after the check in sendPin, through
     * putPin with the session token; the three overrides below handle a failed call, success and
     * the error codes listed.
     */
    private void doChangePinCommunication() {
        PaymentsAPI paymentsAPI = (PaymentsAPI) RestClient.get(RestClient.RestClientType.PAGOS);
        ChangePin changePinData = new ChangePin(oldPin,currentPin);
        // Used only by fail below; confirming it closes the screen.
        final NotificationDialog notification = new NotificationDialog(BipPayPinConfigurationActivity.this) {
            @Override
            public void onConfirmClick() {
                BipPayPinConfigurationActivity.this.onBackPressed();

            }

            @Override
            public void onCancelClick() {

            }
        };

        paymentsAPI.putPin(session.getToken(), changePinData)

                .enqueue(new BaseCallback(BipPayPinConfigurationActivity.this, 0,   Arrays.asList(400, 481, 482,488,489)) {
                    @Override
                    public void fail(Call call, Throwable throwable) {

                        tolog(new StringBuilder().append("CALL PIN FAIL").append(throwable.toString()).toString());

                        setResult(RESULT_FAIL);
                        Common_operations.removePlaceHolderProgressBar(sendPinProgressBar);
                        notification.setMessages(getString(R.string.bip_pay_pin_change_fail), getString(R.string.back), null);
                        notification.show();

                    }

                    @Override
                    public void success(Call call, Response response) {
                        tolog( new StringBuilder().append("CALL PIN ").append(response.toString()).toString());
                        pinErrorTextView.setText("");
                        setResult(RESULT_OK);

                        Common_operations.removePlaceHolderProgressBar(sendPinProgressBar);
                        onBackPressed();
                    }

                    @Override
                    public void informError(int errorCode, String errorMessage) {

                        tolog( "CALL PIN ERROR CODE" + errorCode + " " + errorMessage);
                        pinErrorTextView.setText("");
                        setResult(RESULT_FAIL);
                        keyboardFragment.enableKeyboard(true);
                        Common_operations.removePlaceHolderProgressBar(sendPinProgressBar);

                        switch (errorCode) {
                            // Codes 481 and 489 both call incorrectPin(true), restarting from
                            // initialStep and clearing oldPin, then show MCMsgError with the
                            // server text joined by concatenateJsonStrings inside a string
                            // resource.
                            case 481:
                                incorrectPin(true);

                                String msgToSend= getString(R.string.bip_pay_pin_available_tries, Common_operations.concatenateJsonStrings(errorMessage));
                                new MCMsgError(BipPayPinConfigurationActivity.this,737,msgToSend,false,false);

                               break;
                            case 489:

                                incorrectPin(true);

                                msgToSend= getString(R.string.reset_pin_retry_message, Common_operations.concatenateJsonStrings(errorMessage));
                                new MCMsgError(BipPayPinConfigurationActivity.this,738,msgToSend,false,false);
                                break;
                            case 482:
                            case 488: {

                                // Blocked user: log out and return to the landing screen
                                NotificationDialog blockedDialog = new NotificationDialog(BipPayPinConfigurationActivity.this) {
                                    @Override
                                    public void onConfirmClick() {
                                        Activity activity = BipPayPinConfigurationActivity.this;
                                        Common_operations.doLogoutCommunication(activity, true, activity.getString(R.string.bip_pay_blocked_user_error_message));
                                        Intent intent = new Intent(BipPayPinConfigurationActivity.this, LandingActivity.class);
                                        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
                                        // existing LandingActivity in the task, so this screen is
                                        // not left on the back stack beneath it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        BipPayPinConfigurationActivity.this.startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                };
                                blockedDialog.setMessages(BipPayPinConfigurationActivity.this.getString(R.string.bip_pay_blocked_user_error_message),
                                        BipPayPinConfigurationActivity.this.getString(R.string.accept), null);
                                blockedDialog.show();
                            }

                            break;
                            default:
                                break;
                        }

                    }
                });
    }

    /**
     * Called only after the confirmation entry matched newPin: locks the keyboard, shows a
     * progress bar on the back text view plus the validating text, and sends the change.
     */
    private void proccessCorrectPin() {
        keyboardFragment.enableKeyboard(false);
        View rootview = getWindow().getDecorView().getRootView();
        sendPinProgressBar = Common_operations.attachPlaceHolderProgressBar(pin_back_toolbar_action_textView, R.color.agua_marina, 24);
        pinErrorTextView.setText(R.string.bip_pay_pin_validating);
        pinErrorTextView.setVisibility(View.VISIBLE);
        doChangePinCommunication();
    }

    /**
     *
     * @param restartProcess : Indica si se reinicia el proceso desde el pin actual
     */
    private void incorrectPin(boolean restartProcess) {
        if( restartProcess)
            currentStep = initialStep;
        else
            currentStep = Steps.NEW_PIN;
        clearPins(restartProcess);
        clearPinImages();
        updatePinStatusText();
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        if(vibrator != null) {
            vibrator.vibrate(350);
        }

        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        pinLayout.startAnimation(shakeAnimation);
    }

    /**
     * currentPin and newPin are always emptied; oldPin only when the whole flow restarts.
     */
    private void clearPins(boolean clearCurrent) {
        if( clearCurrent)
            oldPin = "";
        currentPin = "";
        newPin = "";
    }

    /**
     * One prompt per step, so it must run after every change of currentStep.
     */
    private void updatePinStatusText() {
        switch(currentStep) {
            case CURRENT_PIN:
                pinStatusTextView.setText(R.string.bip_pay_pin_current_message);
                break;
            case NEW_PIN:
                pinStatusTextView.setText(R.string.bip_pay_pin_new_message);
                break;
            case NEW_PIN_CONFIRM:
                pinStatusTextView.setText(R.string.bip_pay_pin_new_confirm_message);
                break;
        }
    }

    /**
     * Empties all four dots, used when a step finishes or the flow restarts.
     */
    private void clearPinImages() {
        for( int i = 0; i < pinImageViewsList.size(); i++) {
            updatePinImageView(i, false);
        }
    }

    /**
     * index must be 0 to 3; the callers bound it by the list size.
     */
    private void updatePinImageView(int index, boolean active) {
        ImageView imageViewPin = pinImageViewsList.get(index);
        imageViewPin.setBackgroundResource(active? R.drawable.pin_image_background : R.drawable.pin_image_background_empty);
    }

    /**
     * The order of these four views fixes which dot lights for each typed position.
     */
    private void initializePinImageViewsList() {
        pinImageViewsList = new ArrayList<>();
        pinImageViewsList.add((ImageView)findViewById(R.id.pin1_imageView));
        pinImageViewsList.add((ImageView)findViewById(R.id.pin2_imageView));
        pinImageViewsList.add((ImageView)findViewById(R.id.pin3_imageView));
        pinImageViewsList.add((ImageView)findViewById(R.id.pin4_imageView));
    }


    /**
     * Opens BipPayRegisterFinishActivity with the finish texts, the next screen chosen by
     * isupgrade, and hasBipPayEnabled.
     */
    private void launchFinishActivity() {

        BipPayRegisterFinishActivity.startUpgradeFinishActivity(BipPayPinConfigurationActivity.this,
                getResources().getString(R.string.bip_pay_register_finish_main_message_text),
                getResources().getString(R.string.bip_pay_register_finish_subtitle_online_message_text),(isupgrade?MenuActivity.class:MyPaymentMethodsActivity.class),
                hasBipPayEnabled, isupgrade);
    }


}
