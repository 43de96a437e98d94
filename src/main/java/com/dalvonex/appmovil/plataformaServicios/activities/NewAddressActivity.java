/*
 * Lets the user create an address of a chosen kind and returns it to the caller as a JSON result.
 * Intent extras pick the type (contact, invoice, delivery or all), an optional address to prefill
 * and whether the bottom menu shows. Save checks the embedded AddressInfoFragment, then chains two
 * CRM calls: createAddress, whose returned key is written into the cached client's matching
 * address fields, then modifyClient, whose success ends the screen. Between the two calls
 * isLoading and the toolbar progress bar block leaving or re-saving, and each error path restores
 * the toolbar and bottom menu.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.fragments.AddressInfoFragment;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import app.listeners.NewAddressBackListener;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class NewAddressActivity extends BaseActivity {

    /**
     * Extra holding one of the four ADDRESS_TYPE_*_KEY values; when the key is absent onCreate
     * falls back to ADDRESS_TYPE_ALL_KEY.
     */
    public static final String ADDRESS_TYPE_KEY = "addressTypeKey";
    public static final String ADDRESS_TYPE_ALL_KEY = "addressTypeAllKey";
    public static final String ADDRESS_TYPE_CONTACT_KEY = "addressTypeContactKey";
    public static final String ADDRESS_TYPE_INVOICE_KEY = "addressTypeInvoiceKey";
    public static final String ADDRESS_TYPE_DELIVERY_KEY = "addressTypeDeliveryKey";
    public static final String WITH_BOTTOM_MENU = "withBottomMenu";

    /**
     * Used both ways: on input it carries the JSON of an address to prefill, and on output the
     * JSON of the saved address in the result intent.
     */
    public static final String ADDRESS_KEY = "addressKey";

    public static final int REQUEST_CODE = 3;

    private AddressInfoFragment addressFragment;
    private TextView addressHeaderTextView;
    private TextView toolbarCancelTextView;
    private TextView toolbarSaveTextView;
    private ProgressBar progressBar;
    private Address address = null;

    private String addressType = ADDRESS_TYPE_ALL_KEY;
    private boolean withBottomMenu = true;

    /**
     * Set only through setLoadingViewsVisibility; it is true from the start of createAddress until
     * an error callback or the final result resets it.
     */
    private boolean isLoading = false;

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.NewAddressActivity_trackingName);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a save request is pending, so the screen stays up until
        // that request answers.
        if(! isLoading){
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_address);
        selectedMenuOption = MenuOptions.PROFILE;

        setToolbarTitle(getString(R.string.new_address_header_generic));

        if(getIntent()!=null && getIntent().getExtras()!=null){
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey(ADDRESS_KEY)) {
                String addressStringFromJson = extras.getString(ADDRESS_KEY);
                // The passed address is JSON and is rebuilt with Gson; it is later used to prefill
                // the fragment and to detect an unchanged edit.
                address = new Gson().fromJson(addressStringFromJson, Address.class);
            }
            addressType = extras.getString(ADDRESS_TYPE_KEY, ADDRESS_TYPE_ALL_KEY);

            withBottomMenu = extras.getBoolean(WITH_BOTTOM_MENU, true);
        }

        // The inherited back arrow is hidden because the toolbar cancel text takes its place.
        backImageView.setVisibility(View.INVISIBLE);
        toolbarCancelTextView = (TextView) findViewById(R.id.toolbar_cancel_textView);
        toolbarCancelTextView.setOnClickListener(new NewAddressBackListener(this));

        toolbarSaveTextView = (TextView) findViewById(R.id.toolbar_save_textView);
        // Saving an existing address that the fragment reports as unchanged ends with
        // RESULT_CANCELED and sends no request; a new or changed address gets its type flags and
        // goes to the server.
        toolbarSaveTextView.setOnClickListener(v -> {
            if(validateContent()) {
                if(address != null && ! addressFragment.checkContentChanges()){
                    returnResult(null);
                } else {
                    Address addressToSave = getAddressWithSettedTypes();
                    doAddressCommunication(addressToSave);
                }
            }
        });

        addressHeaderTextView = (TextView) findViewById(R.id.header_textView);
        setAddressHeaderTitle();

        addressFragment = (AddressInfoFragment) this.getSupportFragmentManager().findFragmentById(R.id.address_fragment);
        if(addressFragment != null){
            addressFragment.setEnableContent(true);

            // A null type is matched as an empty string so the switch cannot throw.
            // ADDRESS_TYPE_ALL_KEY and any unknown value fall to the default and give the fragment
            // TYPE_CONTACT.
            switch (addressType==null ? "" : addressType){
                case ADDRESS_TYPE_DELIVERY_KEY:
                    addressFragment.setAddressType(Address.TYPE_DELIVERY);
                    break;
                case ADDRESS_TYPE_INVOICE_KEY:
                    addressFragment.setAddressType(Address.TYPE_INVOICE);
                    break;
                case ADDRESS_TYPE_CONTACT_KEY:
                default:
                    addressFragment.setAddressType(Address.TYPE_CONTACT);
                    break;
            }

            // Prefilling comes after setAddressType so the content is shown under the already
            // chosen type.
            if(address != null){
                addressFragment.setContent(address);
            }
        }

        changeBottomMenuVisibility(withBottomMenu);
    }

    /**
     * A non-null address is returned as RESULT_OK with its JSON under ADDRESS_KEY on the launching
     * intent; null gives RESULT_CANCELED. The activity finishes in both cases.
     */
    private void returnResult(Address address){
        if(address != null) {
            Intent returnIntent = getIntent();
            Gson gson = new Gson();
            returnIntent.putExtra(ADDRESS_KEY, gson.toJson(address));
            setResult(RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CANCELED, getIntent());
        }
        finish();
    }

    private boolean validateContent(){
        return addressFragment != null && addressFragment.validateContentChanges();
    }

    /**
     * Returns null when the fragment is missing or its content fails validation. For a null or
     * unknown type no case matches, so the flags stay as getViewsContent built them;
     * ADDRESS_TYPE_ALL_KEY sets all three.
     */
    private Address getAddressWithSettedTypes(){
        Address address = null;
        if(addressFragment != null && addressFragment.validateContentChanges()){
            address = addressFragment.getViewsContent();
            switch (addressType==null ? "" : addressType){
                case ADDRESS_TYPE_INVOICE_KEY:
                    address.setDireccionCliente(false);
                    address.setDireccionFacturacion(true);
                    address.setDireccionEnvio(false);
                    break;
                case ADDRESS_TYPE_DELIVERY_KEY:
                    address.setDireccionCliente(false);
                    address.setDireccionFacturacion(false);
                    address.setDireccionEnvio(true);
                    break;
                case ADDRESS_TYPE_CONTACT_KEY:
                    address.setDireccionCliente(true);
                    address.setDireccionFacturacion(false);
                    address.setDireccionEnvio(false);
                    break;
                case ADDRESS_TYPE_ALL_KEY:
                    address.setDireccionCliente(true);
                    address.setDireccionFacturacion(true);
                    address.setDireccionEnvio(true);
                    break;
            }
        }
        return address;
    }

    /**
     * The first of the two chained requests. The toolbar switches to loading and the bottom menu
     * hides before the call is queued.
     */
    private void doAddressCommunication(final Address address){
        CrmAPIv2 crmApiClient = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<ResponseBody> call = crmApiClient.createAddress(session.getLanguage(), address);
        setLoadingViewsVisibility(true);
        changeBottomMenuVisibility(false);
        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void fail(Call<ResponseBody> request, Throwable t) {
            }

            @Override
            public void success(Call<ResponseBody> request, Response<ResponseBody> response) {
                if(response.errorBody() == null && response.isSuccessful()){
                    ResponseBody responseBody;
                    if((responseBody = response.body()) != null){
                        try {
                            // The body holds the new address key as text. A JSON string such as
                            // "\"A1\"" becomes A1 once the quotes are stripped below.
                            String newClaveUnica = responseBody.string();

                            Client cachedClient;
                            // Without a cached client there is nothing to update, so loading ends
                            // and the user stays on the screen.
                            if(newClaveUnica != null && (cachedClient = cache.getClient()) != null){
                                newClaveUnica = newClaveUnica.replace("\"","");

                                // Each flag set on the saved address points that field of the
                                // client at the new key. With ADDRESS_TYPE_ALL_KEY, all three
                                // fields receive the same key.
                                if(address.isDireccionCliente()){
                                    cachedClient.setDireccionCliente(newClaveUnica);
                                }
                                if(address.isDireccionFacturacion()){
                                    cachedClient.setDireccionFacturacion(newClaveUnica);
                                }
                                if(address.isDireccionEnvio()){
                                    cachedClient.setDireccionEnvio(newClaveUnica);
                                }

                                // Loading stays on across both requests; only this second call's
                                // outcome ends it.
                                doUpdateClientCommunication(cachedClient, address);
                            } else {
                                setLoadingViewsVisibility(false);
                                changeBottomMenuVisibility(withBottomMenu);
                            }
                        } catch (IOException e) {
                            e.getMessage();
                            setLoadingViewsVisibility(false);
                            changeBottomMenuVisibility(withBottomMenu);
                        }
                    }
                }
            }

            @Override
            public void informError(int code, String errorMessage) {
                setLoadingViewsVisibility(false);
                changeBottomMenuVisibility(withBottomMenu);
            }
        });
    }

    /**
     * Sends the client, with the new address keys, using the session token. Only a successful
     * reply returns the address. The bottom menu is left hidden on success because returnResult
     * finishes the activity.
     */
    private void doUpdateClientCommunication(Client client, final Address address){
        CrmAPIv2 crmApiClient = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);
        Call<ResponseBody> call = crmApiClient.modifyClient(session.getToken(), session.getLanguage(), client);
        call.enqueue(new BaseCallback<ResponseBody>(this) {
            @Override
            public void fail(Call<ResponseBody> request, Throwable t) {
            }

            @Override
            public void success(Call<ResponseBody> request, Response<ResponseBody> response) {
                if(response.errorBody() == null && response.isSuccessful()){
                    setLoadingViewsVisibility(false);
                    returnResult(address);
                }
            }

            @Override
            public void informError(int code, String errorMessage) {
                setLoadingViewsVisibility(false);
                changeBottomMenuVisibility(withBottomMenu);
            }
        });
    }

    private void setAddressHeaderTitle(){
        // An addressType that matches no case leaves the header text as the layout defines it.
        switch (addressType){
            case ADDRESS_TYPE_ALL_KEY:
                addressHeaderTextView.setText(R.string.new_address_header_generic);
                break;
            case ADDRESS_TYPE_CONTACT_KEY:
                addressHeaderTextView.setText(R.string.new_address_header_contact);
                break;
            case ADDRESS_TYPE_DELIVERY_KEY:
                addressHeaderTextView.setText(R.string.new_address_header_delivery);
                break;
            case ADDRESS_TYPE_INVOICE_KEY:
                addressHeaderTextView.setText(R.string.new_address_header_invoice);
                break;
        }
    }

    /**
     * With true it hides the soft keyboard, swaps the save label for a progress bar and hides
     * cancel; with false it removes that bar and restores both. The bar is kept in progressBar
     * between the two calls, so false relies on an earlier true.
     */
    private void setLoadingViewsVisibility(boolean isLoading){
        this.isLoading = isLoading;
        if(isLoading){
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
            toolbarSaveTextView.setText(null);
            progressBar = Common_operations.attachPlaceHolderProgressBar(toolbarSaveTextView, R.color.agua_marina, 32);
            toolbarCancelTextView.setVisibility(View.GONE);
        } else {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            toolbarSaveTextView.setText(R.string.save);
            toolbarCancelTextView.setVisibility(View.VISIBLE);
        }
    }
}
