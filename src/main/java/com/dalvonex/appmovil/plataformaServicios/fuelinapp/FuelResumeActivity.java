/*
 * Shows the final summary of a fuel purchase and fetches the user's default payment method before
 * letting them continue. onCreate rebuilds the station, pump, amount and fuel choices from JSON
 * intent extras into RecyclerView rows, adds a payment row, and then starts the payment request. A
 * successful response stores the PaymentMethod, fills the payment row through updatePayData and
 * enables the confirm button. Error codes 487, 497 and 498, or an empty body, send the user to
 * MyPaymentMethodsActivity, and returning from there with request code 1234 fetches the default
 * method again. Confirming forwards every selection plus the payment method to FuelPayActivity.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters.FuelPurchaseListAdapter;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasolinera;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FuelResumeActivity extends FuelBaseActivity{

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Summary rows, each created only when its extra is present and parses to a non-null object,
     * so any of them may stay null.
     */
    private PurchaseDetailsListItem fuelListItem;
    /**
     * Created whenever an extras bundle exists, and filled in later by updatePayData once a
     * payment method has been fetched.
     */
    private PurchaseDetailsListItem payListItem;
    private PurchaseDetailsListItem surtidorListItem;
    private PurchaseDetailsListItem serviceListItem;
    private Button purchaseButton;
    private FuelPurchaseListAdapter adapter;
    /**
     * Last dialog opened by showCloseErrorMessage, kept so that a new error dismisses the previous
     * one first.
     */
    private NotificationDialog dialog;
    private List<PurchaseDetailsListItem> items;
    /**
     * Placeholder bar over backImageView while the payment request runs, or null when none is
     * attached; showbar relies on the null to avoid adding a second bar.
     */
    private ProgressBar progressBar;
    /**
     * Step indicator for the purchase flow: this screen sets it to 70, and the fuel selection
     * screen sets it to 45.
     */
    private ProgressBar pbarprocess;
    private FuelStationInfo.Mangueras dataManguera;
    private FuelStationInfo surtidor;
    public ByDPoiGasolinera poiGasolinera;
    /**
     * Default payment method from the last successful request; it is null until then and is
     * serialized into the extras for FuelPayActivity.
     */
    private PaymentMethod payment;
    /**
     * Amount chosen earlier, kept as the raw string. A value containing "-1" is shown with the
     * unlimited label, and other values may use a comma as the decimal separator.
     */
    private String importeseleccionado;

    @Override
    public String getTrackableScreenName() {
        return getLocalClassName();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuelresumeactivity);
        pbarprocess = (ProgressBar)findViewById(R.id.pbarfuel);
        pbarprocess.setProgress(70);
        setToolbarTitle(getString(R.string.resume));
        selectedMenuOption = BaseActivity.MenuOptions.HOME;
        items = new ArrayList<>();

        // Shows the placeholder bar before the request started at the end of onCreate; a response
        // or a 400 error removes it.
        showbar();

            Bundle bundle = null;
            if (getIntent() != null) {
                bundle = getIntent().getExtras();

                if (bundle != null) {
                    final Gson gson = new Gson();
                    // Extras are read under the same keys the selection screens write. Rows are
                    // added in the order of these checks, so the list shows service, pump, product
                    // and then payment.
                    if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_IMPORTE)) {

                        importeseleccionado = bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_IMPORTE, "");

                        // Logged only when non-empty; the string itself is kept unchanged for the
                        // summary row and for the next screen.
                        if(importeseleccionado != null && !importeseleccionado.isEmpty()){
                            TrackableActivity.tolog("FUEL IN APP GASOLINERA  SELECTION importe"+ importeseleccionado.toString());
                        }
                    }
                    if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA)) {
                        poiGasolinera = gson.fromJson(bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA, ""), ByDPoiGasolinera.class);
                        if (poiGasolinera != null) {
                            TrackableActivity.tolog("FUEL IN APP GASOLINERA  poi" + poiGasolinera.toString());
                            String title = getResources().getString(R.string.fuel_activity_selection_importe_e);
                            String subtitle = getResources().getString(R.string.services);
                            int icon = R.drawable.fuel_station_icon_1_5;
                            serviceListItem = new PurchaseDetailsListItem(subtitle, title, icon, false);
                            serviceListItem.setDescription(poiGasolinera.getTitle());
                            // A value containing "-1" gets the unlimited label instead of an
                            // amount. Otherwise the comma is turned into a dot before parsing, so
                            // "25,50" becomes 25.50 and is then formatted for the session
                            // language.
                            if(importeseleccionado.contains("-1")) {
                                String unlimited = getResources().getString(R.string.fuel_activity_selection_importe_g);
                                serviceListItem.setMainValue(unlimited);
                            }else{
                                String priceFormated = Common_operations.formatAmount(Double.parseDouble(importeseleccionado.trim().replace(",",".")), getLanguage());
                                serviceListItem.setMainValue("" + priceFormated);
                            }
                            items.add(serviceListItem);
                        }
                    }
                    if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR)) {
                        surtidor = new Gson().fromJson(bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR, ""), FuelStationInfo.class);
                        if (surtidor != null) {

                            TrackableActivity.tolog("FUEL IN APP GASOLINERA  surtidor " + surtidor.toString());
                            String sublabel = getResources().getString(R.string.fuel_activity_selection_importe_f);
                            String maintext = getResources().getString(R.string.obe_detials_number_title);

                            // The pump row title joins the localized number label and
                            // getSurtidorDomsId with a single space.
                            surtidorListItem = new PurchaseDetailsListItem(sublabel, maintext + " " + surtidor.getSurtidorDomsId(), R.drawable.car_icon_2, false);
                            items.add(surtidorListItem);
                        }
                    }

                    if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA)) {
                        dataManguera = new Gson().fromJson(bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA, ""), FuelStationInfo.Mangueras.class);
                        if (dataManguera != null) {
                            TrackableActivity.tolog("FUEL IN APP GASOLINERA  SELECTION MANGUERA" + dataManguera.toString());
                            String subtitle = getResources().getString(R.string.fuel_type_optional);
                            // The fuel row shows the hose's product name after a leading space.
                            fuelListItem = new PurchaseDetailsListItem(subtitle, " " + dataManguera.getProducto(), R.drawable.ic_icono_listado_combustible, false);
                            items.add(fuelListItem);
                        }
                    }

                    // The payment row is added whenever extras exist and shows loading text until
                    // updatePayData updates this same object.
                    String subtitle = getResources().getString(R.string.purchase_pin_payment_title);
                    payListItem = new PurchaseDetailsListItem(subtitle, getString(R.string.loading_dots), R.drawable.credit_card_icon, false);
                    items.add(payListItem);
                }
            }


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The adapter holds the same items list, so changes made later to its row objects appear
        // after notifyDataSetChanged.
        adapter = new FuelPurchaseListAdapter(this, R.layout.purchase_details_dotted_list_item, items);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        purchaseButton = (Button) findViewById(R.id.confirm_purchase_button);
        purchaseButton.setVisibility(View.VISIBLE);
        // Disabled until updateButtonState is reached through updatePayData, which runs only after
        // a non-null payment method has arrived.
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                final Gson gson = new Gson();
                // Serializes every selection again under the same keys, so FuelPayActivity can
                // read them as this screen did; the amount is passed as the raw string.
                bundle.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA,gson.toJson(poiGasolinera));
                bundle.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR,gson.toJson(surtidor));
                bundle.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA,gson.toJson(dataManguera));
                bundle.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_IMPORTE,importeseleccionado);
                bundle.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_PAY,gson.toJson(payment));
                // Request code 100101 is not handled in onActivityResult, which reacts only to
                // 1234.
                NavigationHandler.startActivityAnimated(FuelResumeActivity.this, FuelPayActivity.class, bundle, false, false, 100101);

            }
        });



        // Fetches the default payment method, whose result drives the payment row and the confirm
        // button.
        doGetPaymentMethodsCommunication();

    }


    /**
     * Runs the payment request again with the placeholder bar shown; onActivityResult uses it
     * after the user returns from the payment methods screen.
     */
    private void requestPaymentMethod() {

        showbar();
        doGetPaymentMethodsCommunication();
    }

    /**
     * Shows a single-button error dialog whose confirm opens targetActivity. A null or empty
     * message falls back to the generic error title, and any dialog still showing is dismissed
     * first.
     */
    private void showCloseErrorMessage(final String message, final Class targetActivity) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                this.dismiss();
                NavigationHandler.startActivityAnimated(FuelResumeActivity.this, targetActivity, true);
            }

            @Override
            public void onCancelClick() {
                // Nothing TODO
            }
        };
        String errorMessage = message;
        if (errorMessage == null || errorMessage.isEmpty()) errorMessage = getString(R.string.error_message_generic_title);
        dialog.setMessages(errorMessage, getString(R.string.accept), null);
        dialog.show();
    }

    /**
     * Enables the button without further checks; its only caller, updatePayData, reaches it after
     * a non-null payment method has been stored.
     */
    private void updateButtonState() {

        if (purchaseButton != null) {
            purchaseButton.setEnabled(true);}
    }

    /**
     * Fills the payment row from the stored method, with CardValidator building the card text.
     * notifyDataSetChanged then redraws the list before the confirm button is enabled.
     */
    private void updatePayData() {
        if (payListItem != null && adapter != null && payment != null) {
            String infoToShow = new CardValidator().getInfotoShowTitle(payment, this);

            payListItem.setSubtitle(infoToShow);

            // Card type label: professional or personal
            String infoDescription = payment.isProfessional() ? getResources().getString(R.string.professional) : getResources().getString(R.string.personal);
            payListItem.setDescription(infoDescription);
            adapter.notifyDataSetChanged();
        }
        updateButtonState();
    }

    /**
     * Requests the default payment method for the "EESS" service. The split flag is true only when
     * the cached client and its personal client both exist and getSplit equals "1", ignoring case;
     * in every other case false is sent.
     */
    public void doGetPaymentMethodsCommunication() {

        final CrmAPIv2 apiGetAllPaymentMethod = (CrmAPIv2) RestClient.get(RestClient.RestClientType.CRM_V2);

        boolean split = false;
        if(!(cache.getClient() == null)) {

            if (!(cache.getClient().getPersonalClient() == null)) {
                if ("1".equalsIgnoreCase(cache.getClient().getSplit())) {
                    split = true;
                }
            }
        }

        // Codes 487, 497 and 498 are passed to BaseCallback, and informError below maps each of
        // them to its own dialog.
        apiGetAllPaymentMethod.getDefaultPaymentMethod(session.getToken(), session.getLanguage(),"EESS",split).enqueue(new BaseCallback<PaymentMethod>(this, 0, Arrays.asList(487,
                497,
                498)) {

            @Override
            public void informError(int code, String message) {
                    // The base error handling runs first, for every code.
                    super.informError(code, message);

                // For a 400 the bar is removed here, and the else branch below clears the field
                // through showbaroff; no dialog is shown.
                if (code == 400 ) {
                    Common_operations.removePlaceHolderProgressBar(progressBar);

                }

                if (code != 400) {


                    switch (code) {

                        // 487 - no payment method
                        case 487:
                            showCloseErrorMessage(getString(R.string.bip_pay_no_payment_method_error_message), MyPaymentMethodsActivity.class);
                            break;

                        // 497 - payment method not valid for this service
                        case 497:
                            showCloseErrorMessage(getString(R.string.bip_pay_not_valid_payment_for_this_service_error_message), MyPaymentMethodsActivity.class);
                            break;

                        // 498 - payment method in blacklist
                        case 498:
                            showCloseErrorMessage(getString(R.string.bip_pay_payment_in_blacklist_error_message), MyPaymentMethodsActivity.class);
                            break;

                        default:
                            // Other error codes are ignored
                            break;
                    }

                }else{

                    showbaroff();

                }
            }
            @Override
            public void success(Call<PaymentMethod> call, Response<PaymentMethod> response) {


                // The bar is removed on any response, before success is checked.
                showbaroff();
                // Only a successful response without an error body is used; any other status gets
                // no message from this method.
                if (response.errorBody() == null && response.isSuccessful()) {
                    payment = response.body();
                    if (payment != null) {

                        TrackableActivity.tolog("Listado de Medios de Pago obtenido " + payment);
                        updatePayData();



                    } else {
                        // A successful but empty body means there is no default method. Confirming
                        // opens MyPaymentMethodsActivity with request code 1234, so
                        // onActivityResult reloads the method when the user returns.
                        final NotificationDialog dialog = new NotificationDialog(FuelResumeActivity.this) {
                            @Override
                            public void onConfirmClick() {
                                this.dismiss();
                                NavigationHandler.startActivityAnimated(FuelResumeActivity.this, MyPaymentMethodsActivity.class, null, false, true, 1234);
                            }

                            @Override
                            public void onCancelClick() {
                                // Nothing to TODO
                            }
                        };
                        dialog.setMessages(getString(R.string.bip_pay_not_default_payment_error_message), getString(R.string.accept), null);
                        dialog.show();
                    }


                }
            }

            @Override
            public void fail(Call<PaymentMethod> call, Throwable t) {
                // Nothing to do
            }
        });
    }

    /**
     * Session language, which formatAmount uses for the amount row.
     */
    public String getLanguage() {
        return session.getLanguage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 1234, the code used when opening MyPaymentMethodsActivity for a missing default
        // method, triggers a reload.
        if (requestCode == 1234) {

            // Back from the payment methods screen: reload the default payment method
            requestPaymentMethod();


        }
    }

    /**
     * Attaches a placeholder bar to backImageView only when none is present, so calls from both
     * onCreate and requestPaymentMethod never stack two bars.
     */
    public  void showbar()
    {
        if(progressBar == null) {
            progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);
        }

    }

    /**
     * Removes the current bar and clears the field, which lets the next showbar attach a new one.
     */
    public  void showbaroff()
    {


        Common_operations.removePlaceHolderProgressBar(progressBar);
        progressBar = null;
        }




}
