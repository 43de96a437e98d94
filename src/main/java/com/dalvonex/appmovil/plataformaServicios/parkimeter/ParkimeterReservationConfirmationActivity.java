/*
 * Shows the final, read-only summary of a parking reservation that has been made, and sends the
 * user on to the reservations list. onCreate reads the parking point, the validation response, the
 * client form map and the payment method from the intent extras that the resume screen packs in
 * startConfirmationActivity. From these it builds three rows: the service with its price, saving
 * and dates; the establishment; and the payment method. The rows go to a vertical RecyclerView.
 * The OK button is the only way forward and opens ReservationsActivity.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters.PkConfirmationListAdapter;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ItemsChecking;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ParkingValidationResponse;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiParking;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.dalvonex.appmovil.utils.CardValidator;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ParkimeterReservationConfirmationActivity extends BaseActivity {


    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private PkConfirmationListAdapter adapter;
    private List<PurchaseDetailsListItem> items;

    private PurchaseDetailsListItem serviceListItem;
    private PurchaseDetailsListItem dateListItem;
    private PurchaseDetailsListItem payListItem;
    private PurchaseDetailsListItem poiListItem;
    private ByDPoiParking poiparking;

    private PaymentMethod payment;
    private ParkingValidationResponse parkingValidationResponse;
    private HashMap<String, ItemsChecking> mapitemsCheckings;
    private Button bt_pk_confirmation;
    private ProgressBar pbarprocess;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pkreservationconfirmationactivity);
        // The toolbar title comes from a shared string resource; the back and home handling comes
        // from BaseActivity.
        setToolbarTitle(getResources().getString(R.string.fuel_activity_selection_importe_o));
        ImageView homeImageView = (ImageView)findViewById(R.id.toolbar_home_imageView);
        // INVISIBLE rather than GONE keeps the icon's space, so the toolbar layout does not shift.
        homeImageView.setVisibility(View.INVISIBLE);

        selectedMenuOption = MenuOptions.HOME;
        pbarprocess = (ProgressBar) findViewById(R.id.pbarparkingprocess);
        // This is the last step of the flow, so the bar is full; the resume screen before it sets
        // 85.
        pbarprocess.setProgress(100);

        items = new ArrayList<>();



        // Get selected data
        Intent selectionIntent = getIntent();
        // A missing key leaves its field null. parkingValidationResponse and poiparking are
        // dereferenced below without a check, so the "in" and "poipk" extras must be present.
        if (selectionIntent != null && getIntent().getExtras() != null) {
            Bundle data = getIntent().getExtras();
            Gson gson = new Gson();
            if (data.containsKey("poipk")) {
                poiparking = gson.fromJson(data.getString("poipk", ""), ByDPoiParking.class);
            }
            if (data.containsKey("in")) {
                parkingValidationResponse = gson.fromJson(data.getString("in", ""), ParkingValidationResponse.class);
            }
            if (data.containsKey("mapdataclieent")) {
                // The map arrives as a Serializable, not as JSON, so it is cast straight back to
                // the HashMap that the resume screen put in.
                mapitemsCheckings = (HashMap<String, ItemsChecking>) data.getSerializable("mapdataclieent");
            }
            if (data.containsKey("pay")) {
                payment = gson.fromJson(data.getString("pay", ""), PaymentMethod.class);
            }
        }


        // Prepare data for List
        String serviceTitle = getResources().getString(R.string.purchase_pin_service_title);
        String serviceName = getResources().getString(R.string.purchase_pkreservation_service_title);
        serviceListItem = new PurchaseDetailsListItem(serviceTitle, serviceName, R.drawable.ic_icono_servicios_parkings, false);


        // The price arrives as text that may use a decimal comma. For example, " 12,50 " is
        // trimmed to "12,50", becomes "12.50", parses to 12.5 and is then formatted for the
        // session language. Text that is not numeric makes Double.parseDouble throw
        // NumberFormatException.
        String importe =  Common_operations.formatAmount(Double.parseDouble(parkingValidationResponse.getPrecio().trim().replace(",",".")),session.getLanguage());
        serviceListItem.setMainValue(importe+"");

        // The saving goes through the same comma-to-dot parse as the price and fills the row's
        // secondary value.
        String secammount=  Common_operations.formatAmount(Double.parseDouble(parkingValidationResponse.getAhorro().trim().replace(",",".")),session.getLanguage());
        serviceListItem.setSecondaryValue(secammount);

        // The start and end dates are joined with a middle dot. Here they form the service row's
        // description, while the resume screen gives them a row of their own.
        String fechasRAW = parkingValidationResponse.getFechaIni() +" · "+parkingValidationResponse.getFechaFin();
        serviceListItem.setDescription(fechasRAW);

        items.add(serviceListItem);


        String establishmentTitle = getResources().getString(R.string.purchase_details_establishment_title);
        String establishmentName = poiparking.getTitle();
        poiListItem = new PurchaseDetailsListItem(establishmentTitle, establishmentName, R.drawable.ic_icono_listado_establecimiento, false);
        poiListItem.setDescription(poiparking.getAddress());

        items.add(poiListItem);

        String paymentTitle = getResources().getString(R.string.purchase_pin_payment_title);
        // The row starts with the loading placeholder. If payment is null, it is still added in
        // that state.
        payListItem = new PurchaseDetailsListItem(paymentTitle, getString(R.string.loading_dots), R.drawable.credit_card_icon, false);

        // Update data
        if (payment != null) {

            String paymentCardInfo = "";
            // A null type is turned into "" so the switch does not throw on a null String; ""
            // matches no case and leaves the subtitle unset.
            if (payment.getType() != null) {
                paymentCardInfo = payment.getType().toLowerCase();
            }

            switch (paymentCardInfo) {
                // Bank account
                case PaymentMethod.BANK_ACCOUNT_ID:

                    String ibanLastCharacters = "";

                    // Only the last four account characters are shown. For example, an account
                    // ending in 6789 gives "(6789)". An account shorter than four characters gives
                    // "", and the label then ends with a trailing space.
                    if (payment.getAccount() != null && payment.getAccount().length() >= 4) {

                            ibanLastCharacters = new StringBuilder()
                            .append("(")
                            .append(payment.getAccount().substring(payment.getAccount().length() - 4))
                            .append(")").toString();

                    }

                    // The bank number is mapped to a name, upper-cased and followed by the masked
                    // tail, for example "BANKNAME (6789)".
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

            // The description reads "<professional or personal> - <my invoices>", chosen by the
            // payment's professional flag.
            if (payment.isProfessional()) {
                professionalInfo = getResources().getString(R.string.professional);
            } else {
                professionalInfo = getResources().getString(R.string.personal);
            }

            String description = professionalInfo + " " + "-" + " " + getResources().getString(R.string.my_invoices);
            payListItem.setDescription(description);
        }

        items.add(payListItem);



        // Prepare recyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // This uses the plain list-item layout, while the resume screen uses the dotted variant
        // for the same rows.
        adapter = new PkConfirmationListAdapter(this, R.layout.purchase_details_list_item, items);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(ParkimeterReservationConfirmationActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);




        bt_pk_confirmation = (Button) findViewById(R.id.bt_pk_reservation_confirmationok);

        bt_pk_confirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(ParkimeterReservationConfirmationActivity.this, ReservationsActivity.class);
                // CLEAR_TOP removes any activities above an existing ReservationsActivity in the
                // task, so pressing back cannot return to this purchase flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });



    }

    @Override
    public String getTrackableScreenName() {
        // The local class name serves as the tracking screen name.
        return getLocalClassName();
    }

}
