/*
 * Shows a reservation summary, loads the user's payment method and submits the parking
 * reservation. onCreate builds four rows (service with price and saving, dates, establishment,
 * payment placeholder) from the intent extras and starts doGetPaymentMethodsCommunication. When
 * that succeeds, it stores payment, and updatePayData fills the payment row and offers the saving
 * showcase. The confirm button stays disabled until a payment is loaded and the conditions
 * checkbox is ticked. Pressing it posts the map from getJsonParkingReservaation. On HTTP 200,
 * startConfirmationActivity forwards the same data plus the payment. Otherwise an error shows and
 * the button state is re-evaluated. showbar and showbaroff share the progressBar field.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters.PkPurchaseListAdapter;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.DataFormularioPKValues;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ItemsChecking;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingValidationResponse;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.ShowcaseItem;
import com.dalvonex.appmovil.plataformaServicios.showcaseViews.ShowcaseManager;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the conditions checkbox's listener, so every tick or untick reaches
 * onCheckedChanged.
 */
public class ParkimeterReservationResumeActivity extends BaseActivity  implements CompoundButton.OnCheckedChangeListener {


    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PkPurchaseListAdapter adapter;
    private List<PurchaseDetailsListItem> items;

    private PurchaseDetailsListItem serviceListItem;
    private PurchaseDetailsListItem dateListItem;
    private PurchaseDetailsListItem payListItem;
    private PurchaseDetailsListItem poiListItem;
    private ByDPoiParking poiparking;

    /**
     * This stays null until the payment request succeeds with a body, and updateButtonState
     * depends on it.
     */
    private PaymentMethod payment;
    private ParkingValidationResponse parkingValidationResponse;
    private HashMap<String, ItemsChecking> mapitemsCheckings;
    private Button bt_pk_data_selection;
    private CheckBox checkdeetails;
    /**
     * Holds at most one NotificationDialog; showCloseErrorMessage dismisses the previous one
     * before creating another.
     */
    private NotificationDialog dialog;
    private ProgressBar pbarprocess;
    /**
     * This is null whenever no placeholder bar is attached; showbar uses it as its guard and
     * showbaroff resets it.
     */
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parkimeterreservationresumeactivity);
        setToolbarTitle(getString(R.string.parking_reservation_resume_activity_title));
        selectedMenuOption = MenuOptions.HOME;
        pbarprocess = (ProgressBar) findViewById(R.id.pbarparkingprocess);
        // 85 marks this step as just before the confirmation screen, which sets 100.
        pbarprocess.setProgress(85);
        // views
        checkdeetails = findViewById(R.id.checkpkconditions);
        checkdeetails.setOnCheckedChangeListener(this);

        items = new ArrayList<>();
        // The bar is shown before the payment request at the end of onCreate; the request's
        // callbacks remove it.
        showbar();

        // Get selected data
        Intent selectionIntent = getIntent();
        if (selectionIntent != null && getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            Gson gson = new Gson();
            if (data.containsKey("poipk")) {
                poiparking = gson.fromJson(data.getString("poipk", ""), ByDPoiParking.class);
            }
            // parkingValidationResponse is used below without a null check, so the "in" extra must
            // be present.
            if (data.containsKey("in")) {
                parkingValidationResponse = gson.fromJson(data.getString("in", ""), ParkingValidationResponse.class);
                tolog(" parkingValidationResponse "+parkingValidationResponse.toString());
            }
            if (data.containsKey("mapdataclieent")) {
                mapitemsCheckings = (HashMap<String, ItemsChecking>) data.getSerializable("mapdataclieent");
            }
        }


        // Prepare data for List
        String serviceTitle = getResources().getString(R.string.purchase_pin_service_title);
        String serviceName = getResources().getString(R.string.purchase_pkreservation_service_title);
        serviceListItem = new PurchaseDetailsListItem(serviceTitle, serviceName, R.drawable.ic_icono_servicios_parkings, false);


        // Text with a decimal comma is parsed the same way as in the request body. For example,
        // "12,50" becomes 12.5 before it is formatted for the session language.
        String importe =  Common_operations.formatAmount(Double.parseDouble(parkingValidationResponse.getPrecio().trim().replace(",",".")),session.getLanguage());
        serviceListItem.setMainValue(importe+"");

        String secammount=  Common_operations.formatAmount(Double.parseDouble(parkingValidationResponse.getAhorro().trim().replace(",",".")),session.getLanguage());
        serviceListItem.setSecondaryValue(secammount);
        items.add(serviceListItem);


        String dateTitle = getResources().getString(R.string.pk_item_resumen_date_tit);
        // The start and end dates are joined with a middle dot into their own row.
        String fechasRAW = parkingValidationResponse.getFechaIni() +" · "+parkingValidationResponse.getFechaFin();
        dateListItem = new PurchaseDetailsListItem(dateTitle, fechasRAW, R.drawable.ic_icono_listado_calendario, false);

        items.add(dateListItem);


        String establishmentTitle = getResources().getString(R.string.purchase_details_establishment_title);
        String establishmentName = poiparking.getTitle();
        poiListItem = new PurchaseDetailsListItem(establishmentTitle, establishmentName, R.drawable.ic_icono_listado_establecimiento, false);
        poiListItem.setDescription(poiparking.getAddress());

        items.add(poiListItem);

        String paymentTitle = getResources().getString(R.string.purchase_pin_payment_title);
        // The row shows the loading placeholder until updatePayData fills it from the fetched
        // payment.
        payListItem = new PurchaseDetailsListItem(paymentTitle, getString(R.string.loading_dots), R.drawable.credit_card_icon, false);


        items.add(payListItem);


        // Prepare recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The dotted layout is the summary style; the confirmation screen uses the plain one for
        // the same rows.
        adapter = new PkPurchaseListAdapter(this, R.layout.purchase_details_dotted_list_item, items);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(ParkimeterReservationResumeActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);






        bt_pk_data_selection = (Button) findViewById(R.id.bt_pk_reservation_confirmation);
        // The button starts disabled; only updateButtonState enables it, once a payment and the
        // checkbox are both in place.
        bt_pk_data_selection.setEnabled(false);
        bt_pk_data_selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                doParkingReservation();

            }
        });

        // The fetch is asynchronous, so the payment row and the button are updated later, in the
        // callback.
        doGetPaymentMethodsCommunication();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 1234 reloads the payment method, whatever the result code
        // is.
        if (requestCode == 1234) {
            // Reload payment method
            requestPaymentMethod();
        }
    }

    private void requestPaymentMethod() {
        showbar();
        doGetPaymentMethodsCommunication();
    }

    private void doParkingReservation() {
        // Disabling the button first stops a second submission while the request is in flight. It
        // is re-enabled only through updateButtonState on failure.
        bt_pk_data_selection.setEnabled(false);
        showbar();

        MapsAPI api = RestClient.get(RestClient.RestClientType.MAPS);
        // The failure text is resolved once and captured by both callbacks.
        String sfail = getResources().getString(R.string.tx_fail_reservation_pk);

        // The request carries the session token, the language and the map built by
        // getJsonParkingReservaation.
        api.getparkingReservation(session.getToken(), session.getLanguage(), getJsonParkingReservaation()).enqueue(new Callback<Object>() {
            @Override
            public void onFailure(Call<Object> call, Throwable t){
                showbaroff();
                tolog("response llamada pkReserva fail "+t.toString());
                new MCMsgError(ParkimeterReservationResumeActivity.this,0,sfail,false,false);
                updateButtonState();


            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                showbaroff();
                tolog("response llamada pkReserva is ok  " +response.isSuccessful());
                tolog("response llamada pkReserva "+response.toString());
                tolog("response llamada pkReserva msg "+response.raw().message());
                tolog("response llamada pkReserva headers "+response.raw().headers());
                tolog("response llamada pkReserva  request()"+response.raw().request());

                // Only an exact 200 counts as success, so another 2xx such as 201 shows the error.
                // The body is logged but not inspected.
                if (response.isSuccessful() && response.raw().code() == 200) {
                    tolog("response llamada pkReserva body" + response.body());
                    startConfirmationActivity();
                }else{
                    new MCMsgError(ParkimeterReservationResumeActivity.this, 0, sfail, false, false);
                    updateButtonState();
                }

            }
        });
    }
    /**
     * Builds the reservation body from the parking point, the validated dates, the signed-in
     * client and the user's form answers. mapitemsCheckings must be non-null. The plate stays null
     * when the map has no "registration_plate" entry.
     */
    private Map<String, Object> getJsonParkingReservaation(){
        String matricula=null;

        if(mapitemsCheckings.containsKey("registration_plate")){
            matricula = mapitemsCheckings.get(("registration_plate")).getValue();
        }

        ArrayMap<String, Object> m = new  ArrayMap<String, Object>();


        m.put("idParking",poiparking.getIdExternalStore());
        m.put("idBandera",poiparking.getIdFlag());
        m.put("fechaIni",parkingValidationResponse.getFechaIniFormat());
        m.put("fechaFin",parkingValidationResponse.getFechaFinFormat());


        // String concatenation turns a null name or surname into the text "null" rather than
        // failing.
        m.put("nombre",getClient().getNombre()+" "+getClient().getApellidos());
        m.put("email",getClient().getEmail());
        m.put("telefono",getClient().getTelefonoMovil());
        m.put("matricula",matricula);
        m.put("idVehiculo","abc-def");
        m.put("pais",getClient().getNacionalidadTexto());

        // Price and saving are sent as numbers, not text. For example, "3,20" becomes 3.2.
        m.put("precio",Double.parseDouble(parkingValidationResponse.getPrecio().trim().replace(",",".")));
        m.put("ahorro",Double.parseDouble(parkingValidationResponse.getAhorro().trim().replace(",",".")));

        // The form answers are merged into the fields listed by the validation response; see
        // getformulariovalues.
        m.put("formulario", getformulariovalues());
        tolog(" JSON " + m.toString());
        // The JSONObject is built only for the log; the ArrayMap itself is returned and sent.
        tolog("BODY JSON g " + new JSONObject(m).toString());
        return m;
    }

    /**
     * Returns one JSON entry per field in the validation response's form, in the same order. A
     * field with a non-null answer in mapitemsCheckings under its campo key becomes a
     * DataFormularioPKValues with campo, visible and that value. Any other field is sent as the
     * server gave it. For example, a field whose campo has a user entry carries the user's text,
     * while an unanswered field keeps its original JSON.
     */
    private  ArrayList<Object> getformulariovalues(){


        ArrayList<Object> data = new  ArrayList<Object>();

        ListIterator<ParkingValidationResponse.DataFormularioPK> ditf =  parkingValidationResponse.getFormulario().listIterator();

        while(ditf.hasNext()){
            ParkingValidationResponse.DataFormularioPK dformPK = ditf.next();
            String  valuemap = null;
            String key = dformPK.getCampo();


              // If the key exists but its value is null, the field falls through to the unchanged
              // server entry.
              if(mapitemsCheckings.containsKey(key)){
                  valuemap = mapitemsCheckings.get((key)).getValue();
              }

              if(valuemap!=null) {
                  DataFormularioPKValues dataFormularioPKValues = new DataFormularioPKValues(dformPK.getCampo(), dformPK.getVisible(), valuemap);
                  data.add(dataFormularioPKValues.toJson());
              }else data.add(dformPK.toJson());

        }

        return data;
    }

    /**
     * Shows a one-button dialog whose confirm action closes it and navigates to targetActivity;
     * cancel does nothing. A null or empty message is replaced by the generic error title.
     */
    private void showCloseErrorMessage(String message, final Class targetActivity) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new NotificationDialog(this) {
            @Override
            public void onConfirmClick() {
                dismiss();
                NavigationHandler.startActivityAnimated(ParkimeterReservationResumeActivity.this, targetActivity, true);
            }

            @Override
            public void onCancelClick() { }
        };

        String title = message == null || message.isEmpty() ? getString(R.string.error_message_generic_title) : message;
        dialog.setMessages(title, getString(R.string.accept), null);
        dialog.show();
    }

    /**
     * The keys must match the ones ParkimeterReservationConfirmationActivity reads: poipk, in,
     * mapdataclieent and pay. The map goes as a Serializable and the rest as Gson JSON.
     */
    private void startConfirmationActivity() {
        final Gson gson = new Gson();
        final Bundle confirmationData = new Bundle();
        confirmationData.putString("poipk", gson.toJson(poiparking));
        confirmationData.putString("in", gson.toJson(parkingValidationResponse));
        confirmationData.putSerializable("mapdataclieent",mapitemsCheckings);
        confirmationData.putString("pay", gson.toJson(payment));

        NavigationHandler.startActivityAnimated(ParkimeterReservationResumeActivity.this, ParkimeterReservationConfirmationActivity.class, confirmationData, true, false);
    }


    @Override
    public String getTrackableScreenName() {
        return getLocalClassName();
    }



    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateButtonState();
    }


    /**
     * The button is enabled only when a payment has loaded and the conditions box is ticked.
     */
    private void updateButtonState() {
        if (bt_pk_data_selection != null && payment != null && checkdeetails.isChecked()) {
            bt_pk_data_selection.setEnabled(true);
        } else {
            bt_pk_data_selection.setEnabled(false);
        }
    }

    private void updatePayData() {
        // Without a payment, nothing in the list changes, but the button state is still
        // recalculated below.
        if (payListItem != null && adapter != null && payment != null) {

            String paymentCardInfo = "";
            if (payment.getType() != null) {
                paymentCardInfo = payment.getType().toLowerCase();
            }

            switch (paymentCardInfo) {
                // Bank account
                case PaymentMethod.BANK_ACCOUNT_ID:

                    String ibanLastCharacters = "";

                    if (payment.getAccount() != null && payment.getAccount().length() >= 4) {

                        ibanLastCharacters = new StringBuilder()
                                .append("(")
                                .append(payment.getAccount().substring(payment.getAccount().length() - 4))
                                .append(")").toString();

                    }

                    String bankName = PaymentMethod.mapBankByBankNumber(payment.getBank());
                    String accountInfo = bankName.toUpperCase() + " " + ibanLastCharacters;
                    payListItem.setSubtitle(accountInfo);

                    break;
                // Credit card
                case PaymentMethod.CARD_ID:
                    CardValidator cardValidator = new CardValidator();
                    String creditCardTitle = cardValidator.getInfotoShowTitle(payment, this);
                    payListItem.setSubtitle(creditCardTitle);
                    break;
            }


            String professionalInfo = "";

            if (payment.isProfessional()) {
                professionalInfo = getResources().getString(R.string.professional);
            } else {
                professionalInfo = getResources().getString(R.string.personal);
            }
            String description = professionalInfo + " " + "-" + " " + getResources().getString(R.string.my_invoices);
            payListItem.setDescription(description);
            // The row object was changed in place, so the adapter must be told to redraw it.
            adapter.notifyDataSetChanged();

            // The showcase is offered after the list refresh so that row 0 shows the saving text.
            showSavingShowcaseIfApply();

        }

        updateButtonState();
    }



    // *********
    // Methods
    // *********

    public void doGetPaymentMethodsCommunication() {

         CrmAPIv2 api = RestClient.get(RestClient.RestClientType.CRM_V2);
        // BaseCallback receives the activity; the results arrive through fail and success.
        api.getPaymentMethod(session.getToken(), session.getLanguage()).enqueue(new BaseCallback<PaymentMethod>(ParkimeterReservationResumeActivity.this) {

            @Override
            public void fail(Call<PaymentMethod> call, Throwable t) {
                // On failure, payment keeps its previous value. On first load it is still null, so
                // the button stays disabled.
                showbaroff();
                tolog("ADAPTER MEDIO PAGO "+t.toString());
            }

            @Override
            public void success(Call<PaymentMethod> call, Response<PaymentMethod> response) {
                showbaroff();
                // Both a missing error body and a successful status are needed. A null body leaves
                // payment null and changes nothing else.
                if (response.errorBody() == null && response.isSuccessful()) {
                    payment = response.body();
                    if (payment != null) {
                        updatePayData();
                        tolog("Listado de Medios de Pago obtenido "+payment);
                        tolog("ADAPTER MEDIO PAGO "+payment);
                    }

                }
            }

        });
    }
    public void showbar(){
        // The guard keeps showbar from attaching a second bar when one is already shown.
        if(progressBar==null) progressBar =Common_operations.attachPlaceHolderProgressBar(backImageView,R.color.agua_marina,52,10);
    }
    public  void  showbaroff(){
        Common_operations.removePlaceHolderProgressBar(progressBar);
        // Clearing the field lets the next showbar attach a fresh bar.
        progressBar=null;
    }


    public void showSavingShowcaseIfApply() {
        // post runs after the pending layout pass, so findViewByPosition can return row 0, the
        // service row whose secondary text is the saving. The view is null if the row is not laid
        // out yet.
        this.recyclerView.post(() -> {
            View savingView = this.layoutManager.findViewByPosition(0);
            if (savingView != null) {
                TextView savingTextView = savingView.findViewById(R.id.secondary_value_textView);
                if (savingTextView != null) {
                    String savingText = (String) savingTextView.getText();
                    // The showcase points at the saving only when there is saving text to show.
                    if (savingText != null && !savingText.isEmpty()) {
                        savingTextView.setVisibility(View.VISIBLE);
                        ShowcaseItem[] savingShowcaseItems = new ShowcaseItem[1];
                        savingShowcaseItems[0] = new ShowcaseItem(savingTextView, R.string.showcase_saving_value_title_text, R.string.showcase_saving_value_description_text);
                        ShowcaseManager.showSavingShowcase(this, true, savingShowcaseItems);
                    }
                }
            }
        });
    }


}
