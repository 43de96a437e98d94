/*
 * Shows the signed-in client's personal data, contact address and billing address, each in its own
 * fragment, and lets the user edit and save them. onCreate wires the fragments and toolbar, then
 * fetches the client from the CRM API. That success handler fills the person fragment and starts
 * one request per address to load. Every request is registered with the shared CallHandler, and
 * finishedCall moves the screen on once no calls remain: LOADING becomes READ_ONLY, while SAVING
 * puts any new address ids into the client and sends it. Saving therefore runs in two phases,
 * address creations first and the client update after them, linked through newContactAddressId and
 * newInvoceAddressId.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.AddressInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.fragments.MyProfessionalPersonInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager;
import com.dalvonex.appmovil.utils.Common_operations;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Pantalla de Mis Datos del usuario.
 */
public class MyProfessionalDataActivity extends BaseActivity implements CallHandler.CallHandlerListener {

    /**
     * The Current state.
     */
    private States currentState;
    //Permissions flags
    private boolean changeUserInfoEnabled;
    /**
     * Each permission flag is read once in onCreate from the app configuration and is false when
     * no configuration is cached; READ_ONLY hides the edit button only when all three are false.
     */
    private boolean changeInvoiceAddressEnabled;
    private boolean changeContactAddressEnabled;
    //Controls del layout
    private TextView toolbarCancelTextView;
    private TextView toolbarEditTextView;
    private ProgressBar personInfoProgressBar;
    private MyProfessionalPersonInfoFragment personInfoFragment;
    private ProgressBar contactAddressInfoProgressBar;
    private AddressInfoFragment contactAddressInfoFragment;
    private TextView contactAddressHeaderTextView;
    private TextView invoicesAddressHeaderTextView;
    private CheckBox invoicesAddressCheckBox;
    private ProgressBar invoicesAddressInfoProgressBar;
    private AddressInfoFragment invoicesAddressInfoFragment;
    private ProgressBar savingProgressBar;
    /**
     * The Client.
     */
    private Client client;
    /**
     * Set in onCreate; when true, both address sections are hidden and their addresses are never
     * requested.
     */
    private boolean isCaixaClient;
    /**
     * Shared handler that counts active calls; this activity listens to it from onCreate until
     * onDestroy.
     */
    private CallHandler callHandler;
    /**
     * Id returned by createAddress for a billing address, or the current contact id preset when
     * billing is merged into contact; finishedCall copies it into the client and then resets it to
     * null.
     */
    private String newInvoceAddressId;
    /**
     * Id returned by createAddress for a contact address, handled in finishedCall the same way as
     * newInvoceAddressId.
     */
    private String newContactAddressId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_professional_data);

        TrackableActivity.tolog(" FORMULARIO " + this.getLocalClassName());
        TrackableActivity.tolog("pantalla datos______________________________________");
        mocaTrackScreen("bd_screen_mis_datos", this);

        selectedMenuOption = MenuOptions.HOME;

        // The cached client may be replaced by the fetched one in doGetClientCommunication; here
        // it only picks the title and the Caixa flag.
        client = cache.getClient();
        isCaixaClient = Client.checkClientColective(Client.AGRUPACION_CAIXA, client);
        if (client != null && client.getPersonalClient() != null) {
            setToolbarTitle(getString(R.string.MyProfessionalDataActivity));
        } else {
            setToolbarTitle(getString(R.string.MyDataActivity));
        }

        newContactAddressId = null;
        newInvoceAddressId = null;

        // Example: a configuration allowing only billing changes gives false, true, false, so only
        // the billing fragment becomes editable in enableContentEdit.
        changeUserInfoEnabled = cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangePersonalData();
        changeInvoiceAddressEnabled = cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangeBillingAddress();
        changeContactAddressEnabled = cache.getAppConfiguration() != null && cache.getAppConfiguration().canChangeClientAddress();

        callHandler = CallHandler.getInstance();
        // Registering here lets finishedCall react to every call this screen starts; onDestroy
        // removes the listener again.
        callHandler.addCallHandlerListener(this);

        personInfoFragment = (MyProfessionalPersonInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_person_info_fragment);
        if (personInfoFragment != null) {
            // Placeholder shown until the client arrives and removed in the success handler of
            // doGetClientCommunication.
            personInfoProgressBar = Common_operations.attachPlaceHolderProgressBar(personInfoFragment.getView(), R.color.agua_marina);
        }


        contactAddressHeaderTextView = findViewById(R.id.my_contact_address_header_layout);
        contactAddressInfoFragment = (AddressInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_contact_address_info_fragment);
        if (contactAddressInfoFragment != null) {
            // For Caixa clients no placeholder is attached, so contactAddressInfoProgressBar stays
            // null.
            if(isCaixaClient){
                contactAddressHeaderTextView.setVisibility(View.GONE);
                contactAddressInfoFragment.setVisibility(false);
            }else{
                contactAddressInfoProgressBar = Common_operations.attachPlaceHolderProgressBar(contactAddressInfoFragment.getView(), R.color.agua_marina);
            }
        }


        invoicesAddressHeaderTextView = findViewById(R.id.my_invoices_address_header_layout);
        invoicesAddressInfoFragment = (AddressInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_invoices_address_info_fragment);
        invoicesAddressCheckBox = findViewById(R.id.my_invoices_address_checkbox);
        if (invoicesAddressInfoFragment != null) {
            if(isCaixaClient){
                invoicesAddressHeaderTextView.setVisibility(View.GONE);
                invoicesAddressCheckBox.setVisibility(View.GONE);
                invoicesAddressInfoFragment.setVisibility(false);
            }else{
                // A checked box means billing uses the contact address; the click passes the
                // negated new state, which hides the billing fragment when checked and shows it
                // when unchecked.
                invoicesAddressCheckBox.setOnClickListener(v -> showInvoiceAddressFragment(!invoicesAddressCheckBox.isChecked()));
                invoicesAddressInfoProgressBar = Common_operations.attachPlaceHolderProgressBar(invoicesAddressInfoFragment.getView(), R.color.agua_marina);
            }
        }


        // All sections start locked; editing is unlocked only through the edit button in
        // READ_ONLY.
        personInfoFragment.setEnableContent(false);
        contactAddressInfoFragment.setEnableContent(false);
        invoicesAddressInfoFragment.setEnableContent(false);

        toolbarCancelTextView = findViewById(R.id.toolbar_cancel_textView);
        toolbarCancelTextView.setOnClickListener(v -> {
            enableContentEdit(false, true);
            updateToolbarBasedOnState(States.READ_ONLY);
        });

        toolbarEditTextView = findViewById(R.id.toolbar_edit_textView);
        toolbarEditTextView.setOnClickListener(v -> {
            // The edit button also works as save. In EDITABLE it validates, enters SAVING, starts
            // the requests and locks the fields; in READ_ONLY it starts editing. In LOADING the
            // button is hidden, and in SAVING a click matches neither branch.
            if (currentState == States.EDITABLE) {
                if (validateContent()) {
                    // SAVING must be set before updateContent starts calls, because finishedCall
                    // only runs the second save phase in that state.
                    updateToolbarBasedOnState(States.SAVING);
                    updateContent();
                    enableContentEdit(false);
                }
            } else if (currentState == States.READ_ONLY) {
                // Clients of the Dora collective are sent to the upgrade promotions screen instead
                // of entering edit mode.
                if(Client.checkClientColective(Client.AGRUPACION_DORA,  cache.getClient())){
                    NavigationHandler.startActivityAnimated(this, UpgradePromotionsSelectionActivity.class, false);
                }else{
                    updateToolbarBasedOnState(States.EDITABLE);
                    enableContentEdit(true);
                }
            }
        });

        // LOADING makes finishedCall switch to READ_ONLY once the client and address fetches have
        // all finished.
        updateToolbarBasedOnState(States.LOADING);
        doGetClientCommunication();
    }

    @Override
    public void onDestroy() {
        callHandler.removeCallHandlerListener(this);
        super.onDestroy();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.MyProfessionalDataActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while saving so the screen cannot close between the address phase and
        // the client update.
        if(currentState != States.SAVING){
            super.onBackPressed();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // View logic
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void enableContentEdit(boolean enabled) {
        enableContentEdit(enabled, false);
    }

    /**
     * Each fragment becomes editable only if editing is requested and its own permission flag
     * allows it; the checkbox follows only the requested value.
     */
    private void enableContentEdit(boolean enabled, boolean withAnimation) {

        personInfoFragment.setEnableContent(enabled && changeUserInfoEnabled, withAnimation);
        contactAddressInfoFragment.setEnableContent(enabled && changeContactAddressEnabled, withAnimation);
        invoicesAddressInfoFragment.setEnableContent(enabled && changeInvoiceAddressEnabled, withAnimation);
        invoicesAddressCheckBox.setEnabled(enabled);
    }

    /**
     * Error dialog whose confirm button relocks the fields; passing null leaves no second button
     * label, and the toolbar state is left unchanged here.
     */
    private void showChangesKoDialog(String message) {
        NotificationDialog successDialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                enableContentEdit(false);
                dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        };
        successDialog.setMessages(message,
                getString(R.string.accept),
                null);
        successDialog.show();
    }

    /**
     * Moving to READ_ONLY first also removes the saving placeholder and brings the bottom menu
     * back before the dialog appears.
     */
    private void showChangesOkDialog() {
        updateToolbarBasedOnState(States.READ_ONLY);

        NotificationDialog successDialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        };
        successDialog.setMessages(getString(R.string.mydata_confirm_message),
                getString(R.string.accept),
                null);
        successDialog.show();
    }

    /**
     * Every change of currentState goes through this method, which sets the toolbar views first
     * and stores the new state last.
     */
    private void updateToolbarBasedOnState(States state) {

        switch (state) {
            case LOADING: {
                toolbarEditTextView.setVisibility(View.GONE);
                toolbarCancelTextView.setText(R.string.cancel);
                toolbarCancelTextView.setVisibility(View.VISIBLE);
                backImageView.setVisibility(View.VISIBLE);
            }
            break;
            case READ_ONLY: {
                toolbarEditTextView.setText(R.string.edit);

                //Si el cliente puede editar algo, mostramos el boton editar
                boolean canEditSomething = changeUserInfoEnabled || changeInvoiceAddressEnabled || changeContactAddressEnabled;
                if (canEditSomething) {
                    toolbarEditTextView.setVisibility(View.VISIBLE);
                } else {
                    toolbarEditTextView.setVisibility(View.GONE);
                }

                toolbarCancelTextView.setText(R.string.empty);
                toolbarCancelTextView.setVisibility(View.GONE);
                backImageView.setVisibility(View.VISIBLE);
                // Removes the placeholder that SAVING attached over the back image.
                Common_operations.removePlaceHolderProgressBar(savingProgressBar);
                changeBottomMenuVisibility(true);

            }
            break;
            case EDITABLE: {
                toolbarEditTextView.setText(R.string.save);
                toolbarEditTextView.setVisibility(View.VISIBLE);
                toolbarCancelTextView.setText(R.string.cancel);
                toolbarCancelTextView.setVisibility(View.VISIBLE);
                if (backImageView != null) {
                    backImageView.setVisibility(View.GONE);
                }

            }
            break;
            case SAVING: {
                toolbarEditTextView.setText(R.string.saving);
                toolbarEditTextView.setVisibility(View.VISIBLE);
                toolbarCancelTextView.setText(R.string.empty);
                toolbarCancelTextView.setVisibility(View.GONE);
                // The placeholder covers the back image and the bottom menu is hidden, leaving no
                // way to navigate away while the requests run.
                savingProgressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina);
                changeBottomMenuVisibility(false);
            }
            break;
        }
        currentState = state;
    }

    private boolean validateContent() {
        // Each section passes if it is unchanged or its changes are valid, and the billing section
        // also passes when the checkbox merges it into contact. Example: a changed but invalid
        // contact address returns false, nothing is sent and the screen stays EDITABLE.
        return (!personInfoFragment.checkContentChanges() || personInfoFragment.validateContentChanges())
                && (!contactAddressInfoFragment.checkContentChanges() || contactAddressInfoFragment.validateContentChanges())
                && (invoicesAddressCheckBox.isChecked() || !invoicesAddressInfoFragment.checkContentChanges() || invoicesAddressInfoFragment.validateContentChanges());
    }

    private void showContactAddressFragment(boolean visible) {
        if (contactAddressInfoFragment != null) {
            contactAddressInfoFragment.setVisibility(visible);
            contactAddressInfoFragment.clearContent();
        }
    }

    private void showInvoiceAddressFragment(boolean visible) {
        // The billing placeholder is cleared whenever visibility is set, including the first call
        // made after the client loads.
        Common_operations.removePlaceHolderProgressBar(invoicesAddressInfoProgressBar);
        if (invoicesAddressInfoFragment != null) {
            invoicesAddressInfoFragment.setVisibility(visible);
            invoicesAddressInfoFragment.clearContent();
        }
        // Keeps the checkbox the inverse of the fragment's visibility when called from code rather
        // than from a click.
        invoicesAddressCheckBox.setChecked(!visible);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Content modifications and communication logic
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void updateContent() {
        // If any address request started, the person update is left to finishedCall, which sends
        // it together with the new address ids; otherwise the person data is sent now or editing
        // simply ends.
        if (!updateAddresses()) {
            updatePersonInfo(false);
        }
    }

    /**
     * Billing is created from its own fragment when the checkbox is unchecked and it changed
     * validly. When the box is checked but the client's stored contact and billing ids differ, the
     * contact fragment is posted as both roles. The contact section is then posted too if it
     * changed validly, also flagged as billing when the box is checked, so two creation requests
     * can go out.
     */
    private boolean updateAddresses() {
        boolean addressSaved = false;

        //Actualizamos la direccion de facturacion
        if (!invoicesAddressCheckBox.isChecked() && invoicesAddressInfoFragment.checkContentChanges() && invoicesAddressInfoFragment.validateContentChanges()) {

            doUpdateAddressCommunication(invoicesAddressInfoFragment, true, false);
            addressSaved = true;

        } else if (invoicesAddressCheckBox.isChecked() && client.getDireccionCliente() != null && !client.getDireccionCliente().equalsIgnoreCase(client.getDireccionFacturacion())) {

            doUpdateAddressCommunication(contactAddressInfoFragment, true, true);
            // Presets the billing id to the current contact id; if the creation response arrives,
            // its id replaces this value.
            newInvoceAddressId = client.getDireccionCliente();
            addressSaved = true;
        }

        //Actualizamos la direccion de contacto
        if (contactAddressInfoFragment.checkContentChanges() && contactAddressInfoFragment.validateContentChanges()) {
            doUpdateAddressCommunication(contactAddressInfoFragment, invoicesAddressCheckBox.isChecked(), true);
            addressSaved = true;
        }

        return addressSaved;
    }

    /**
     * force is used after address creation: even with no personal changes, the stored content
     * carrying the new address ids is sent. Without force and with no changes, the screen just
     * returns to READ_ONLY.
     */
    private void updatePersonInfo(boolean force) {
        if (personInfoFragment.checkContentChanges() && personInfoFragment.validateContentChanges()) {
            doUpdateClientCommunication(personInfoFragment.getViewsContent());
        } else {
            if (force) {
                doUpdateClientCommunication(personInfoFragment.getContent());
            } else {
                enableContentEdit(false, true);
                updateToolbarBasedOnState(States.READ_ONLY);
            }
        }
    }

    private void doGetClientCommunication() {

        CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<Client> call = api.getCliente(session.getToken(), session.getLanguage());
        // Registered before enqueue so the handler counts the call as active and finishedCall can
        // wait for it.
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<Client>(this) {
            @Override
            public void success(Call<Client> call, Response<Client> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    Client responseClient = response.body();
                    if (responseClient != null) {
                        // The cache keeps its previous client when the body is null, but the field
                        // and fragment receive the null value anyway.
                        cache.setClient(responseClient);
                    }
                    client = responseClient;
                    personInfoFragment.setContent(responseClient);
                    TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView());
                    Common_operations.removePlaceHolderProgressBar(personInfoProgressBar);
                    // Caixa clients never had address placeholders attached, so nothing is loaded
                    // for them.
                    if (!isCaixaClient){
                        // With no contact id, an empty Address is shown so the placeholder is
                        // still removed.
                        if (responseClient != null && responseClient.getDireccionCliente() != null && !responseClient.getDireccionCliente().isEmpty()) {
                            doGetAddressCommunication(responseClient.getDireccionCliente(), contactAddressInfoProgressBar, contactAddressInfoFragment);
                        } else {
                            updateAddressFragmentViews(new Address(), contactAddressInfoProgressBar, contactAddressInfoFragment);
                        }
                        // Billing is shown separately only if its id differs from the contact id,
                        // ignoring case. Example: both ids equal, or no billing id, hides the
                        // billing fragment and checks the box.
                        if (responseClient != null && responseClient.getDireccionFacturacion() != null && !responseClient.getDireccionFacturacion().equalsIgnoreCase(responseClient.getDireccionCliente())) {
                            showInvoiceAddressFragment(true);
                            doGetAddressCommunication(responseClient.getDireccionFacturacion(), invoicesAddressInfoProgressBar, invoicesAddressInfoFragment);
                        } else {
                            showInvoiceAddressFragment(false);
                        }
                    }
                }
            }

            @Override
            public void fail(Call<Client> call, Throwable t) { }
        });

    }

    private void doGetAddressCommunication(String idAddress, ProgressBar progressBar, AddressInfoFragment addressInfoFragment) {

        CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
        // The result goes to the given fragment and placeholder, so the same method serves both
        // address sections.
        Call<Address> call = api.getAddressMapped(session.getToken(), session.getLanguage(), idAddress);
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<Address>(this) {
            @Override
            public void success(Call<Address> call, Response<Address> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    Address address = response.body();
                    updateAddressFragmentViews(address, progressBar, addressInfoFragment);
                }
            }

            @Override
            public void fail(Call<Address> call, Throwable t) {}
        });

    }

    /**
     * The parameter hides the client field; the failure handler refers to this parameter.
     */
    private void doUpdateClientCommunication(final Client client) {

        CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<ResponseBody> call = api.modifyClient(session.getToken(), session.getLanguage(), client);
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() == null && response.isSuccessful()) {
                    // On success the fragment's stored content is taken from its edited views
                    // before the confirmation dialog shows.
                    personInfoFragment.updateContentFromViews();
                    showChangesOkDialog();
                }
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                // On failure the fragment is reset to the client object that was sent, and the
                // error dialog follows.
                personInfoFragment.setContent(client);
                showChangesKoDialog(getString(R.string.error_message_1));
            }

            @Override
            public void informError(int statusCode, String responseMessage) {
                super.informError(statusCode, responseMessage);
                // Only status 400 returns the toolbar to READ_ONLY; other status codes get only
                // the base class handling.
                if (statusCode == 400) {
                    updateToolbarBasedOnState(States.READ_ONLY);
                }
            }
        });

    }

    private void doUpdateAddressCommunication(final AddressInfoFragment addressFragment, boolean forInvoices, boolean forContact) {

        CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
        // The address is built from the fragment's views, and the two flags mark which roles the
        // new record fills.
        Address address = addressFragment.getViewsContent();
        address.setDireccionCliente(forContact);
        address.setDireccionFacturacion(forInvoices);
        Call<ResponseBody> call = api.createAddress(session.getLanguage(), address);
        callHandler.startCall(call);
        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void success(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.errorBody() == null && response.isSuccessful() && response.body() != null) {

                    addressFragment.updateContentFromViews();

                    try {
                        // The body holds the new id as text; surrounding double quotes are
                        // stripped, so a body of "A1" in quotes becomes A1.
                        String newIdAddress = response.body().string();
                        if (newIdAddress != null) {
                            newIdAddress = newIdAddress.replace("\"", "");
                        }
                        // Both flags can be set, for example when the contact address also serves
                        // as billing, in which case both ids get the same value.
                        if (forContact) {
                            newContactAddressId = newIdAddress;
                        }
                        if (forInvoices) {
                            newInvoceAddressId = newIdAddress;
                        }
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            }

            @Override
            public void fail(Call<ResponseBody> call, Throwable t) {
                // On failure the fragment views are refreshed from its stored content and an error
                // dialog is shown.
                addressFragment.updateViews();
                showChangesKoDialog(getString(R.string.error_message_1));
            }
        });

    }

    /**
     * Fills the fragment, animates the layout change and removes that section's placeholder.
     */
    private void updateAddressFragmentViews(Address address, ProgressBar progressBar, AddressInfoFragment addressInfoFragment) {
        addressInfoFragment.setContent(address);
        TransitionManager.beginDelayedTransition((ViewGroup) getWindow().getDecorView());
        Common_operations.removePlaceHolderProgressBar(progressBar);
    }

    @Override
    public void finishedCall(Call call) {

        // Acts only when the last active call ends, so with several address creations the client
        // update waits until all of them finish.
        if (callHandler.getActiveCallsCount() == 0) {
            if (this.currentState == States.LOADING) {
                updateToolbarBasedOnState(States.READ_ONLY);
            } else if (this.currentState == States.SAVING) {

                // Example: only billing changed and createAddress returned B2. When that call ends
                // in SAVING, B2 is set on the client content, updatePersonInfo(true) sends it and
                // both ids are cleared, so the end of the client update does nothing here. An
                // empty id still counts as present but is not applied.
                boolean hayDirFacturacion = newInvoceAddressId != null;
                boolean hayDirCliente = newContactAddressId != null;

                if (hayDirFacturacion || hayDirCliente) {

                    if (newInvoceAddressId != null && !newInvoceAddressId.isEmpty()) {
                        personInfoFragment.getContent().setDireccionFacturacion(newInvoceAddressId);
                    }
                    if (newContactAddressId != null && !newContactAddressId.isEmpty()) {
                        personInfoFragment.getContent().setDireccionCliente(newContactAddressId);
                    }
                    updatePersonInfo(true);
                    newInvoceAddressId = null;
                    newContactAddressId = null;
                }
            }

        }

    }

    @Override
    public void startedCall(Call call) {
    }

    @Override
    public void cancelledCall(Call call) {
    }

    /**
     * Screen modes that drive the toolbar, the back handling and what finishedCall does.
     */
    public enum States {
        READ_ONLY,
        LOADING,
        SAVING,
        EDITABLE
    }


}
