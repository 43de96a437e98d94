/*
 * Contact form screen where the user types a free-text query and sends it to the CRM service.
 * onCreate reads the query type and the fuel-flow flag from the intent extras, then wires a
 * character counter and the send button. sendForm validates the text, switches to SAVING, and
 * doSendFormCommunication enqueues the request; its callbacks switch the screen back to EDITABLE.
 * The currentState field is shared with onBackPressed, which ignores back presses while the state
 * is SAVING. onResume registers an enter-transition listener that shows the keyboard when the
 * transition ends or is cancelled.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Transition;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ContactQuery;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.Common_operations;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class ContactFormActivity extends BaseActivity {



    /**
     * SAVING disables the text field and button, hides the bottom menu and shows a progress bar;
     * EDITABLE reverses each of these.
     */
    public enum States {SAVING, EDITABLE}

    /**
     * Intent extra key for the query type; when its value is non-empty it also becomes the toolbar
     * title.
     */
    public static final String QUERY_TYPE = "queryType";
    /**
     * Clave para el uso de combustible
     */
    public static final String QUERY_TYPE_FUEL_INAPP = "fuelinapp";

    /**
     * Stays null when the intent has no extras, and is sent as-is inside the ContactQuery.
     */
    private String queryType;
    /**
     * Indica si se ha llegado desde el uso de combustible
     */
    private boolean isfuelinapp;


    /**
     * Set by validateContent right before a send, so it holds the text that passed the last
     * validation.
     */
    private String queryDescription;

    private EditText descriptionEditText;

    /**
     * Replaced each time SAVING is entered, and passed to removePlaceHolderProgressBar on
     * EDITABLE.
     */
    private ProgressBar progressBar;

    private TextView contactFormHeaderTextView;

    private TextView descriptionCharactersTextView;

    private Button sendButton;

    /**
     * Set by onBackPressed even when the press is ignored, so a later transition callback does not
     * open the keyboard.
     */
    private boolean backPressed;

    private States currentState;

    /**
     * Kept so onResume can remove the listener it added earlier before adding a new one.
     */
    private Transition.TransitionListener enterTransitionListener;

    /**
     * Envía el formulario al servidor y muestra mensaje según resultado
     */
    private void doSendFormCommunication() {
        CrmAPIv2 callback = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        // Without a loaded client or its unique key, no request is sent and a close-activity
        // dialog is shown instead.
        if (cache.getClient() != null && cache.getClient().getClaveUnica() != null) {
            Call<ResponseBody> call = callback.sendContactQuery(session.getToken(),
                    session.getLanguage(), new ContactQuery(cache.getClient().getClaveUnica(),
                            queryType, queryDescription, cache.getClient().getTipoAgrupacion()));
            call.enqueue(new BaseCallback<ResponseBody>(ContactFormActivity.this) {

                @Override
                public void informError(int errorCode, String errorMessage) {
                    // Only a 400 error restores the editable views here; other error codes make no
                    // change in this method.
                    if (errorCode == 400) {
                        updateViewsBasedOnState(States.EDITABLE);
                    }
                }

                @Override
                public void success(Call<ResponseBody> call,
                                    Response<ResponseBody> response) {
                    // The state returns to EDITABLE before the dialog opens, so onBackPressed from
                    // the dialog is not blocked.
                    updateViewsBasedOnState(States.EDITABLE);
                    showChangesOkDialog();
                }

                @Override
                public void fail(Call<ResponseBody> call, Throwable throwable) {
                    updateViewsBasedOnState(States.EDITABLE);
                }
            });
        } else {
            Common_operations.showCloseActivityDialog(this);
        }
    }

    /**
     * Realiza el envío del formulario siempre que la información esté completa
     */
    private void sendForm() {
        if (validateContent()) {
            updateViewsBasedOnState(States.SAVING);
            doSendFormCommunication();
        }
    }

    /**
     * Muestra un dialgo al usuario informanto de que los cambios se han realizado correctamente
     */
    private void showChangesOkDialog() {
        NotificationDialog notification = new NotificationDialog(this) {

            @Override
            public void onConfirmClick() {
                dismiss();
                // In the fuel flow the user goes back to the previous screen; otherwise
                // ContactActivity is opened.
                if (isfuelinapp){
                    ContactFormActivity.this.onBackPressed();
                } else {

                    NavigationHandler.startActivityAnimated(ContactFormActivity.this, ContactActivity.class);
                }
            }

            @Override
            public void onCancelClick() {
                //Do nothing
            }
        };
        notification.setMessages(getString(R.string.contact_form_send_ok_text),
                getString(R.string.accept), null);
        notification.show();
    }

    /**
     * Muestra el teclado
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Transition callbacks can arrive after the user has left, so the keyboard is skipped when
        // finishing or after back was pressed.
        if (imm != null && !isFinishing() && !backPressed) {
            imm.showSoftInput(descriptionEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Actualiza los componentes de la actividad según el estado de esta
     *
     * @param state Estado actual de la actividad
     */
    private void updateViewsBasedOnState(States state) {
        // Stored first so that onBackPressed sees SAVING for the whole time the request is in
        // flight.
        currentState = state;
        switch (state) {
            case SAVING:
                changeBottomMenuVisibility(false);
                descriptionEditText.setEnabled(false);
                sendButton.setEnabled(false);
                progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView,
                        R.color.agua_marina, 52, 10);
                break;
            case EDITABLE:
            // Any state other than SAVING is handled the same way as EDITABLE.
            default:
                changeBottomMenuVisibility(true);
                descriptionEditText.setEnabled(true);
                sendButton.setEnabled(true);
                Common_operations.removePlaceHolderProgressBar(progressBar);
                break;
        }
    }

    /**
     * Valida el contenido del formulario
     */
    private boolean validateContent() {
        boolean allValid;
        // Only emptiness is checked: "" fails, but a whitespace-only text such as "  " passes and
        // is sent.
        if (descriptionEditText != null && !descriptionEditText.getText().toString().isEmpty()) {
            queryDescription = descriptionEditText.getText().toString();
            allValid = true;
        } else {
            allValid = false;
        }
        return allValid;
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ContactFormActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // The flag is set before the state check, so even a blocked back press stops the keyboard
        // from opening later.
        backPressed = true;
        if (currentState != States.SAVING) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_form);
        selectedMenuOption = MenuOptions.PROFILE;
        backPressed = false;
        if (getIntent() != null && getIntent().getExtras() != null) {
            queryType = getIntent().getExtras().getString(QUERY_TYPE, null);
            // Only the presence of the key matters; its value is never read.
            if (getIntent().getExtras().containsKey(QUERY_TYPE_FUEL_INAPP)){
                isfuelinapp = true;
            } else {
                isfuelinapp = false;
            }
        } else {
            queryType = null;
            isfuelinapp = false;
        }
        // Falls back to the generic contact title when the query type is null or empty.
        setToolbarTitle(queryType != null && !queryType.isEmpty() ? queryType :
                getString(R.string.ContactActivity));
        contactFormHeaderTextView = (TextView) findViewById(R.id.contact_form_header_textView);
        descriptionEditText = (EditText) findViewById(R.id.description_editText);
        descriptionCharactersTextView = (TextView) findViewById(R.id.description_characters_left_textView);
        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //Do nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length over 1000, e.g. typing 25 characters shows "25/1000";
                // the count is only displayed, not enforced here.
                descriptionCharactersTextView.setText(charSequence.length() + "/1000");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Do nothing
            }
        });
        // Focus starts on the header; onResume later moves it to the description field.
        contactFormHeaderTextView.requestFocus();
        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(view -> sendForm());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing the earlier listener keeps repeated onResume calls from stacking several
        // listeners that would each show the keyboard.
        getWindow().getEnterTransition().removeListener(enterTransitionListener);
        enterTransitionListener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                //Do nothing
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The keyboard is shown only once the enter transition has finished or been
                // cancelled.
                showKeyboard();
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                showKeyboard();
            }

            @Override
            public void onTransitionPause(Transition transition) {
                //Do nothing
            }

            @Override
            public void onTransitionResume(Transition transition) {
                //Do nothing
            }
        };
        getWindow().getEnterTransition().addListener(enterTransitionListener);
        descriptionEditText.requestFocus();
    }

}
