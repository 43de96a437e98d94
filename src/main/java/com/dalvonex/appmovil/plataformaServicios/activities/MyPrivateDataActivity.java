/*
 * Shows the client's personal data and billing address in two fragments and lets the user edit and
 * save them, switching the toolbar between read-only, loading, editable and saving states. Loading
 * fetches the client, caches it and fills the person fragment, then fetches the address when the
 * client has a billing address id. Saving sends a changed address first, writes the returned id
 * into the person data, and then sends the person data; otherwise it sends the person data alone.
 * A second section sends the personal client with the accepted-conditions and
 * commercial-communication flags to switch the split mode on. The cached client, currentState and
 * the active call count of the shared CallHandler tie these steps together.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.model.PersonalClient;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.AddressInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.MyPersonInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;
import com.dalvonex.appmovil.utils.UserConditionsHandler;

import app.listeners.PrivateDataPaymentClickListener;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity used for viewing and editing the client's personal data and billing address.
 */
public class MyPrivateDataActivity extends BaseActivity implements CallHandler.CallHandlerListener {

    // Member Variables -------------------------------------------------------------------------------

    private AddressInfoFragment addressInfoFragment;
    /**
     * Shared CallHandler instance. Requests registered through startCall count toward
     * getActiveCallsCount, which finishedCall checks to leave LOADING.
     */
    private CallHandler callHandler;
    /**
     * Placeholder bars laid over each fragment's view while its data loads, and over backImageView
     * while a save or reload runs.
     */
    private ProgressBar addressInfoProgressBar;
    private ProgressBar personInfoProgressBar;
    private ProgressBar savingProgressBar;
    private MyPersonInfoFragment personInfoFragment;
    /**
     * Set only at the end of updateToolbarBasedOnState. It stays null until onCreateLogic switches
     * to LOADING.
     */
    private States currentState;
    private TextView toolbarEditTextView;
    private TextView toolbarCancelTextView;
    private CheckBox splitPrivacyPolicyCheckBox;
    private CheckBox splitCommercialInfoCheckBox;
    private TextView termsAndConditionsTextView;
    private TextView termsAndConditionsTextViewActive;
    private Button splitActivationButton;
    private ViewGroup splitActivationNotificationLayout;
    private ViewGroup splitActivationContentLayout;
    /**
     * True when the cached personal client's estado is "1". It is also set to true locally after a
     * successful activation request.
     */
    private boolean splitActive;
    /**
     * Whether the cached personal client has a medio de pago. It decides whether the activation
     * button can be enabled and whether the notification layout is shown.
     */
    private boolean hasPaymentMethod;
    /**
     * The different states this activity can have
     */
    public enum States {
        READ_ONLY,
        LOADING,
        SAVING,
        EDITABLE
    }

    private LinearLayout splitActivationSectionLayout;


    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MyPrivateDataActivity_trackingName);
    }

    /**
     * Any returning result, whatever its request or result code, reloads the client through
     * onCreateLogic(true). That run shows a saving placeholder until the new data is parsed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onCreateLogic(true);
    }

    // Methods ----------------------------------------------------------------------------------------

    /**
     * Force not being able to return to the former activity when saving changes.
     */
    @Override
    public void onBackPressed() {
        // Only allow exiting when not currently saving changes
        if (currentState != States.SAVING) {
            super.onBackPressed();
        }
    }

    /**
     * The views and listeners are set up before onCreateLogic runs, because that method uses the
     * fragments' views and the split views. The fragments start non-editable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_private_data);

        // Sets the activity logs
        TrackableActivity.tolog(" FORMULARIO " + getLocalClassName());

        selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle(getString(R.string.MyPrivateDataActivity));
        mocaTrackScreen("bd_screen_mis_datos_personales", this);
        // Registering here is what lets finishedCall react when tracked requests end. onDestroy
        // removes the registration again.
        callHandler = CallHandler.getInstance();
        callHandler.addCallHandlerListener(this);

        personInfoFragment = (MyPersonInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_person_info_fragment);
        addressInfoFragment = (AddressInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_address_info_fragment);
        personInfoFragment.setEnableContent(false);
        addressInfoFragment.setEnableContent(false);

        // The cancel button click listener
        toolbarCancelTextView = (TextView) findViewById(R.id.toolbar_cancel_textView);
        // Cancel disables both fragments with discardChanges set to true, so the edited view
        // values are dropped before returning to read-only.
        toolbarCancelTextView.setOnClickListener(view -> {
            enableContentEdit(false, true);
            updateToolbarBasedOnState(States.READ_ONLY);
        });

        // The edit button click listener
        toolbarEditTextView = (TextView) findViewById(R.id.toolbar_edit_textView);
        // The same toolbar text acts as Edit or Save depending on the state. In EDITABLE, content
        // that fails validation leaves the screen editable. In LOADING or SAVING a click does
        // nothing. SAVING is set before the requests start, so onBackPressed is blocked while they
        // run.
        toolbarEditTextView.setOnClickListener(view -> {
            if (currentState == States.EDITABLE && validateContent()) {
                updateToolbarBasedOnState(States.SAVING);
                updateContent();
                enableContentEdit(false);
            } else if (currentState == States.READ_ONLY ){
                // Clients in the AGRUPACION_DORA collective are sent to
                // UpgradePromotionsSelectionActivity and never enter edit mode.
                if (Client.checkClientColective(Client.AGRUPACION_DORA, cache.getClient())){
                    NavigationHandler.startActivityAnimated(this, UpgradePromotionsSelectionActivity.class, false);
                } else {
                    updateToolbarBasedOnState(States.EDITABLE);
                    enableContentEdit(true);
                }
            }
        });

        // Split
        splitActivationSectionLayout = (LinearLayout) findViewById(R.id.mydata_split_activation_section_layout);
        splitActivationContentLayout = (ViewGroup) findViewById(R.id.mydata_split_content_layout);
        splitActivationNotificationLayout = (ViewGroup) findViewById(R.id.mydata_split_notification_layout);
        splitActivationNotificationLayout.setOnClickListener(new PrivateDataPaymentClickListener(this));
        termsAndConditionsTextView = (TextView) findViewById(R.id.mydata_split_privacy_policy_textview);
        termsAndConditionsTextView.setText(getTermsAndConditionsLinkableText(false)); // default
        // Without LinkMovementMethod, the ClickableSpan inside the text would not receive taps.
        termsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        splitPrivacyPolicyCheckBox = (CheckBox) findViewById(R.id.mydata_split_privacy_policy_checkbox);
        // hasPaymentMethod is read only when the checkbox changes. If the value changes later, the
        // button keeps its old enabled state until the box is toggled again.
        splitPrivacyPolicyCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            splitActivationButton.setEnabled(isChecked && hasPaymentMethod); // enable split activation button only when checkbox is checked and has payment method
        });
        splitCommercialInfoCheckBox = (CheckBox) findViewById(R.id.mydata_split_info_comercial_checkbox);
        termsAndConditionsTextViewActive = (TextView) findViewById(R.id.mydata_split_privacy_policy_textview_active);
        termsAndConditionsTextViewActive.setText(getTermsAndConditionsLinkableText(true));
        termsAndConditionsTextViewActive.setMovementMethod(LinkMovementMethod.getInstance());
        splitActivationButton = (Button) findViewById(R.id.mydata_split_activation_button);
        splitActivationButton.setEnabled(false);   // default
        // The button is disabled as soon as it is tapped, so a second tap cannot send another
        // activation while the first is pending.
        splitActivationButton.setOnClickListener(view -> {
            updateToolbarBasedOnState(States.SAVING);
            splitActivationButton.setEnabled(false);
            doActivateSplitClient();
        });

        onCreateLogic(false);
    }

    /**
     * Called with false from onCreate and with true after an activity result. The person and
     * address placeholders are attached only when their fields are still null. Because the fields
     * stay set after the bars are removed, this happens only on the first run.
     */
    private void onCreateLogic(boolean reloadingAfterSaving){
        splitActive = hasSplitActive();
        hasPaymentMethod = cache.getClient() != null && cache.getClient().getPersonalClient() != null && cache.getClient().getPersonalClient().getMedioPago() != null;
        if (personInfoProgressBar == null) personInfoProgressBar = Common_operations.attachPlaceHolderProgressBar(personInfoFragment.getView(), R.color.agua_marina);
        if (addressInfoProgressBar == null) addressInfoProgressBar = Common_operations.attachPlaceHolderProgressBar(addressInfoFragment.getView(), R.color.agua_marina);
        updateSplitViews();
        // LOADING must be set before the fetch, because both the parse step and finishedCall only
        // move to READ_ONLY from LOADING.
        updateToolbarBasedOnState(States.LOADING);

        if (reloadingAfterSaving){
            savingProgressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina);
        }
        doGetClientCommunication(reloadingAfterSaving);
    }

    @Override
    public void onDestroy() {
        // The CallHandler instance would otherwise keep this activity as a listener and keep
        // calling it after it is destroyed.
        callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    // User Actions
    // ======================================================================================

    private boolean validateContent(){
        return
                (!personInfoFragment.checkContentChanges() || personInfoFragment.validateContentChanges()) &&
                        (!addressInfoFragment.checkContentChanges() || addressInfoFragment.validateContentChanges())
                ;
    }

    /**
     * Update the personal client and address content
     */
    private void updateContent() {
        // The address goes first because the person data must carry the new address id. When an
        // address request was started, the person update is sent from its success callback instead
        // of here.
        if (!updateAddresses()) {
            updatePersonInfo(false);
        }
    }

    /**
     * Sends the person data changes. If nothing has to be sent, returns to read-only mode.
     *
     * @param modifyAddressFirst true when the billing address has just been saved and the person data must be sent with its new id
     */
    private void updatePersonInfo(boolean modifyAddressFirst) {
        if (personInfoFragment.checkContentChanges() && personInfoFragment.validateContentChanges()) {
            // person data has changed: send the edited content
            doUpdateClientCommunication(personInfoFragment.getViewsContent(), false);
        } else if (modifyAddressFirst) {
            // person data did not change, but the address did: send the current content with the new address id
            doUpdateClientCommunication(personInfoFragment.getContent(), false);
        } else {
            // nothing to update
            enableContentEdit(false, true);
            updateToolbarBasedOnState(States.READ_ONLY);
        }
    }

    /**
     * Returns true only when a changed, valid address request was actually enqueued.
     */
    private boolean updateAddresses() {
        // Check the address changes
        if (addressInfoFragment.checkContentChanges() && addressInfoFragment.validateContentChanges()) {
            doUpdateAddressCommunication(addressInfoFragment);
            return true;
        }
        return  false;
    }

    /**
     * The flags are written onto the cached PersonalClient object itself, and that same object is
     * sent with activatingSplit set to true.
     */
    private void doActivateSplitClient(){
        PersonalClient personalClient = cache.getClient().getPersonalClient();
        personalClient.setCondicionesAceptadas(splitPrivacyPolicyCheckBox.isChecked());
        personalClient.setComunicacionComercial(splitCommercialInfoCheckBox.isChecked());
        doUpdateClientCommunication(personalClient, true);
    }

    // Communication Methods
    // ======================================================================================

    /**
     * Does a call to retrieve the @PersonalClient information that should be displayed.
     */
    private void doGetClientCommunication(boolean activateContentAfterParse) {

        // Unlike the other requests here, this call is not registered through
        // callHandler.startCall. Non-successful responses and failures add no handling here.
        CrmAPIv2 apiService = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);

        apiService.getCliente(session.getToken(), session.getLanguage()).
                enqueue(new BaseCallback<Client>(this) {
                    @Override
                    public void success(Call<Client> call, Response<Client> response) {
                        if (response.errorBody() == null && response.isSuccessful()) {
                            // A null body is ignored, so the screen is not filled and the
                            // placeholders stay in place.
                            Client mClient = response.body();
                            if (mClient != null) {
                                doParseClientCommunication(mClient, activateContentAfterParse);
                            }
                        }
                    }

                    @Override
                    public void fail(Call<Client> call, Throwable error) {}
                });
    }

    /**
     * Get the information from the address by a separate call. Will be displayed after the personal data.
     */
    private void doGetAddressCommunication(String addressId, final ProgressBar progressBar, final AddressInfoFragment fragment) {

        CrmAPIv2 apiService = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        // Registering the call makes its completion count toward the active calls that
        // finishedCall checks before leaving LOADING.
        Call<Address> call = apiService.getAddressMapped(session.getToken(), session.getLanguage(), addressId);
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<Address>(this) {

            @Override
            public void fail(Call<Address> call, Throwable error) {}

            @Override
            public void success(Call<Address> call, Response<Address> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    // The content is set before the delayed transition begins, so the change from
                    // placeholder to data is animated.
                    fragment.setContent(response.body());
                    // Transition after updating the address
                    TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView());
                    Common_operations.removePlaceHolderProgressBar(progressBar);
                }
            }

            @Override
            public void informError(int errorCode, String errorMessage) {
                // Only error code 400 removes the placeholder. With other codes the address
                // placeholder stays visible.
                if (errorCode == 400) {
                    Common_operations.removePlaceHolderProgressBar(progressBar);
                }
            }
        });
    }

    /**
     * Do the address changes request.
     */
    private void doUpdateAddressCommunication(final AddressInfoFragment fragment) {
        CrmAPIv2 apiService = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        // The request body is the fragment's edited view content. Only the language is passed
        // here, with no session token.
        Call<ResponseBody> call = apiService.createAddress(session.getLanguage(), fragment.getViewsContent());
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void fail(Call<ResponseBody> call, Throwable error) {
                // On failure the fragment's views are redrawn from its stored content. The error
                // dialog's confirm button then returns the screen to read-only.
                fragment.updateViews();
                showChangesKoDialog(getString(R.string.error_message_1));
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    // Commits the edited views into the fragment's stored address before the
                    // person data is updated.
                    fragment.updateContentFromViews();
                    String newIdAddress = null;
                    try {
                        // string() reads the whole response body, so it is read once into
                        // newIdAddress.
                        if (response.body() != null) newIdAddress = response.body().string();
                        if (newIdAddress != null) {
                            // The id may come back as a quoted string. For example, a body of "A1"
                            // written with quote marks becomes A1 once all double quotes are
                            // removed.
                            newIdAddress = newIdAddress.replace("\"", "");
                            personInfoFragment.getContent().setDireccionFacturacion(newIdAddress);
                            // Passing true makes updatePersonInfo send the stored person content
                            // even when the person fields were not edited, so the new address id
                            // reaches the server.
                            updatePersonInfo(true);
                        }

                    } catch (IOException e) {
                        e.getMessage();
                        // A body that cannot be read is reported with the same generic error
                        // dialog as a failed request.
                        showChangesKoDialog(getString(R.string.error_message_1));
                    }
                }
            }
        });
    }

    /**
     * Do the person data changes.
     */
    private void doUpdateClientCommunication(final PersonalClient personalClient, final boolean activatingSplit) {
        CrmAPIv2 apiService = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<ResponseBody> call = apiService.modifyPersonalClient(session.getToken(), session.getLanguage(), personalClient);
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void fail(Call<ResponseBody> call, Throwable error) {
                // On failure the person fragment is reset from the cached client, dropping the
                // edits from view.
                personInfoFragment.setContent(cache.getClient().getPersonalClient());
                showChangesKoDialog(getString(R.string.error_message_1));
            }

            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    // The cached client's personal client is replaced with the object that was
                    // sent, so the cache matches the server without another fetch.
                    personInfoFragment.updateContentFromViews();
                    Client client = cache.getClient();
                    client.setClientePersonal(personalClient);
                    cache.setClient(client);
                    // When activating, the split views switch to the active layout locally instead
                    // of refetching the client.
                    if (activatingSplit){
                        splitActive = true;
                        updateSplitViews();
                    }
                    showChangesOkDialog(activatingSplit);
                }
            }
        });
    }

    /**
     * Parses the information of a previously retrieved client
     */
    private void doParseClientCommunication(Client client, boolean reloadingAfterSaving){
        TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView());
        Common_operations.removePlaceHolderProgressBar(personInfoProgressBar);

        PersonalClient personalClient = client.getPersonalClient();
        // Update the client cache
        cache.setClient(client);
        // Update the personal client view
        personInfoFragment.setContent(personalClient);
        // Recomputed from the newly cached client, so the notification layout reflects the fresh
        // payment data.
        hasPaymentMethod = cache.getClient() != null && cache.getClient().getPersonalClient() != null && cache.getClient().getPersonalClient().getMedioPago() != null;
        updateSplitViews();

        // Removes the saving placeholder that onCreateLogic attached for a reload.
        if (reloadingAfterSaving) Common_operations.removePlaceHolderProgressBar(savingProgressBar);

        // Only a non-null, non-empty billing id triggers the address request. With no id no
        // further call is made, so the address placeholder is removed and LOADING ends right here.
        if (personalClient != null && personalClient.getDireccionFacturacion() != null
                && !personalClient.getDireccionFacturacion().isEmpty()) {
            doGetAddressCommunication(personalClient.getDireccionFacturacion(), addressInfoProgressBar, addressInfoFragment);
        } else {
            Common_operations.removePlaceHolderProgressBar(addressInfoProgressBar);
            if (currentState == States.LOADING) updateToolbarBasedOnState(States.READ_ONLY);
        }
    }

    // 'Maneja' el clic en términos y condiciones texto
    private SpannableString getTermsAndConditionsLinkableText(boolean isActiveSplit){
        String termsAndCondStr = getString(isActiveSplit ? R.string.terms_and_conditions_split_active : R.string.terms_and_conditions_split);
        String clickable = getString(R.string.terms_and_conditions);
        SpannableString clickableSpanString = new SpannableString(termsAndCondStr);
        ClickableSpan clickableSpanPlcy= new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A tap opens the conditions document through UserConditionsHandler with the DUAL
                // and PREMIUM values.
                UserConditionsHandler userConditionsHandler = new UserConditionsHandler(MyPrivateDataActivity.this, UserConditionsHandler.DUAL, UserConditionsHandler.PREMIUM);
                userConditionsHandler.startPdfActivity();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link text in agua_marina.
                ds.setColor(getResources().getColor(R.color.agua_marina));
            }
        };
        int startPlcyIndex = termsAndCondStr.indexOf(clickable);
        int endPlcyIndex = startPlcyIndex + clickable.length();
        if (startPlcyIndex >= 0 && endPlcyIndex <= termsAndCondStr.length()) {
            clickableSpanString.setSpan(clickableSpanPlcy, startPlcyIndex, endPlcyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return clickableSpanString;
    }

    // Dialogs
    // ======================================================================================

    /**
     * Shows the error dialog with the message provided.
     */
    private void showChangesKoDialog(String message) {

        // Confirming returns to read-only without discarding the edited values. READ_ONLY also
        // removes the saving placeholder and shows the bottom menu again.
        NotificationDialog dialog = new NotificationDialog(this) {

            @Override
            public void onConfirmClick() {
                enableContentEdit(false);
                updateToolbarBasedOnState(States.READ_ONLY);
                this.dismiss();
            }

            @Override
            public void onCancelClick() {
                // Nothing
            }
        };

        dialog.setMessages(message, getString(R.string.accept), null);
        dialog.show();
    }

    /**
     * The toolbar returns to READ_ONLY before the dialog appears. The message depends on whether
     * the save was an activation or a data change.
     */
    private void showChangesOkDialog(boolean splitActivated){
        updateToolbarBasedOnState(States.READ_ONLY);
        NotificationDialog dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();
            }

            @Override
            public void onCancelClick() {
                // Nothing
            }
        };
        if (splitActivated) {
            dialog.setMessages(getString(R.string.mydata_activated_split_message), getString(R.string.accept), null);
        } else {
            dialog.setMessages(getString(R.string.mydata_confirm_message), getString(R.string.accept), null);
        }
        dialog.show();
    }

    // Layout Processing
    // ======================================================================================

    /**
     * Toggle the content edit on both fragments.
     *
     * @param enable whether to enable edit
     */
    private void enableContentEdit(boolean enable) {
        // Edit mode is toggled while keeping the values currently typed into the views.
        enableContentEdit(enable, false);
    }

    /**
     * discardChanges is passed to both fragments. Only the address fragment also receives the
     * single-argument setEnableContent call first.
     */
    private void enableContentEdit(boolean enable, boolean discardChanges) {
        personInfoFragment.setEnableContent(enable, discardChanges);
        addressInfoFragment.setEnableContent(enable);
        addressInfoFragment.setEnableContent(enable, discardChanges);
    }

    private boolean hasSplitActive(){
        // Checks for null at each step, so a missing client or personal client counts as not
        // active.
        return cache.getClient() != null && cache.getClient().getPersonalClient() != null && "1".equals(cache.getClient().getPersonalClient().getEstado());
    }

    private void updateSplitViews(){
        // When not active, the activation content is shown, and the notification layout is shown
        // only when there is no payment method. When active, the activation content is hidden and
        // the active terms text is shown.
        if (!splitActive){
            splitActivationContentLayout.setVisibility(View.VISIBLE);
            splitActivationNotificationLayout.setVisibility(hasPaymentMethod ? View.GONE : View.VISIBLE);
            termsAndConditionsTextViewActive.setVisibility(View.GONE);
        } else {
            splitActivationContentLayout.setVisibility(View.GONE);
            termsAndConditionsTextViewActive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the toolbar buttons text and visibility according to the current activity state
     */
    private void updateToolbarBasedOnState(final States newState) {
        // Every toolbar change goes through this switch, and currentState is updated after the
        // views change.
        switch (newState){
            case READ_ONLY:
                toolbarEditTextView.setVisibility(View.VISIBLE);
                toolbarEditTextView.setText(R.string.edit);
                toolbarCancelTextView.setText(R.string.empty);
                toolbarCancelTextView.setVisibility(View.GONE);
                backImageView.setVisibility(View.VISIBLE);
                // Leaving a save by any route that reaches READ_ONLY removes the saving
                // placeholder and brings back the bottom menu that SAVING hid.
                Common_operations.removePlaceHolderProgressBar(savingProgressBar);
                changeBottomMenuVisibility(true);
                break;
            case LOADING:
                toolbarEditTextView.setVisibility(View.GONE);
                // During loading the Cancel text stays visible and Edit is hidden, so the content
                // cannot be made editable before the data arrives.
                toolbarCancelTextView.setText(R.string.cancel);
                toolbarCancelTextView.setVisibility(View.VISIBLE);
                backImageView.setVisibility(View.VISIBLE);
                break;
            case SAVING:
                toolbarEditTextView.setVisibility(View.VISIBLE);
                toolbarEditTextView.setText(R.string.saving);
                toolbarCancelTextView.setText(R.string.empty);
                toolbarCancelTextView.setVisibility(View.GONE);
                // Each switch to SAVING attaches a new placeholder over backImageView and stores
                // it in savingProgressBar, replacing the earlier reference.
                savingProgressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina);
                changeBottomMenuVisibility(false);
                break;
            case EDITABLE:
                toolbarEditTextView.setVisibility(View.VISIBLE);
                toolbarEditTextView.setText(R.string.save);
                toolbarCancelTextView.setText(R.string.cancel);
                toolbarCancelTextView.setVisibility(View.VISIBLE);
                // Hiding the back image while editing leaves Save or Cancel as the toolbar
                // actions.
                if (backImageView != null) backImageView.setVisibility(View.GONE);
                break;
        }
        currentState = newState;
    }

    @Override
    public void startedCall(Call call) {
        //nothing
    }

    @Override
    public void finishedCall(Call call) {
        // Moves to READ_ONLY when the last tracked request ends during LOADING, for example when
        // the address fetch completes. While SAVING this does nothing; a save ends through the
        // result dialogs.
        if (callHandler.getActiveCallsCount() == 0 && currentState == States.LOADING) {
            updateToolbarBasedOnState(States.READ_ONLY);
        }
    }

    @Override
    public void cancelledCall(Call call) {
        //nothing
    }
}
