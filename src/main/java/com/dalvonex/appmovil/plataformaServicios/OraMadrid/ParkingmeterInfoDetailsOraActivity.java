/*
 * Shows the read-only details of the current ORA Madrid parking session as four fixed list rows:
 * vehicle, zone, tariff and price. onCreate builds the rows and adapter. If BaseActivity holds a
 * parking session, it copies that session's vehicle, zone and tariff into the fields and fills
 * each row through its update method. Each update method edits its row object in place and then
 * posts a notifyItemChanged for that row's current index. Every row ends up non-editable, and edit
 * callbacks from the adapter are ignored.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasOra;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.ParkingmeterPurchaseListAdapter;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;
import com.dalvonex.appmovil.plataformaServicios.uiModels.PurchaseDetailsListItem;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParkingmeterInfoDetailsOraActivity extends BaseActivity implements ParkingmeterPurchaseListAdapter.Listener {

    /**
     * Rows in display order: vehicle (0), zone (1), tariff (2), price (3); the update methods find
     * their row again with indexOf.
     */
    private List<LinkableListItem> items;
    private ParkingmeterPurchaseListAdapter adapter;
    private Gson gson;
    private ParkingmeterOraMadrid parkingmeter;
    private List<Vehicle> vehicles;
    private Vehicle selectedVehicle;
    private Button purchaseButton;
    private List<ParkingmeterZoneORA> zones;
    private ParkingmeterZoneORA selectedZone;
    public TarifaSection tarifaSectionSelected;
    private boolean readMode;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private boolean modeinfo = false;
    private final boolean modecall = false;
    private TarifasOra selectedSection;
    private PurchaseDetailsListItem priceListItem;
    private PurchaseDetailsListItem zoneListItem;
    private PurchaseDetailsListItem vehicleListItem;
    private PurchaseDetailsListItem tarifaListItem;
    public String defaultitemtextprices;
    public String defaultitemtexttarifas;

    /**
     * Formats in 24-hour form in the default time zone, e.g. a date at 2:05 pm gives "14:05".
     */
    private String getTime(Date fecha) {
        SimpleDateFormat formateador = new SimpleDateFormat("HH:mm");
        return formateador.format(fecha);
    }

    /**
     * Requires selectedZone to be set, because the subtitle appends its horario after the tariff
     * description; onCreate only calls this when a zone exists. The row's editable flag is left
     * unchanged here.
     */
    private void updateItemTarifa(TarifasOra zone, boolean clickeable) {
        this.selectedSection = zone;
        TrackableActivity.tolog("ZONE LOADING Update zone ITEM");
        if (adapter != null && tarifaListItem != null && selectedSection != null) {
            tarifaListItem.setSubtitle(this.getString(R.string.parking_purchase_details_zone_title) + " " + selectedSection.getDescripcion() + "\n" + selectedZone.getHorario());
            TrackableActivity.tolog("update TARIFAS");
            // Posting defers the refresh to the view's message queue, so it runs after the current
            // layout work and after onCreate finishes editing the row.
            recyclerView.post(() -> {
                adapter.notifyItemChanged(items.indexOf(tarifaListItem));
            });
        }
    }

    /**
     * Builds the price row from the session's total amount and end date. For example, a total of
     * "2.5" ending at 18:30 gives "2.50€ - <until> 18:30 h", with the decimal separator of the
     * default locale.
     */
    private void updatePrecioDuracion(ParkingmeterOraMadrid parkingmeterOraMadrid) {
        if (adapter == null || priceListItem == null || parkingmeterOraMadrid == null) {
            return;
        }
        boolean clickeable = false;
        String datefin = parkingmeterOraMadrid.getEstacionamiento().getFechaFin();
        TrackableActivity.tolog("PARK INFO PRECIO DURACION FIN" + datefin);
        Date fecha = parkingmeterOraMadrid.getDate(datefin);
        // Double.valueOf throws if the amount is null or not numeric, so the session must carry a
        // parsable total.
        Double precio = Double.valueOf(parkingmeterOraMadrid.getEstacionamiento().getCantidadTotal());
        String time = getTime(fecha);
        String pricesubtile = formatPrice(parkingmeterOraMadrid.getEstacionamiento().getCantidadTotal()) + "€" + " - " + getString(R.string.pk_hasta) + " " + time + " h";
        priceListItem.setSubtitle("" + pricesubtile);
        TarifasInfoOra tarifasInfoOra = parkingmeterOraMadrid.getZone().getTarifasInfoOra();
        // A factor other than 1.0 means a bonification applies to the price
        Double factor = 1.0;
        if (tarifasInfoOra != null) {
            // A missing factor is treated as 1.0, so the row has no bonification text.
            factor = tarifasInfoOra.getFactor() == null ? 1.0 : Double.valueOf(tarifasInfoOra.getFactor());
        }
        // The factor can only differ from 1.0 when tarifasInfoOra was non-null, so its
        // bonification text can be read here.
        if (factor != 1.0) {
            String bonificafactor = getString(R.string.pk_bonification_text);
            priceListItem.setDescription(bonificafactor + "\n" + tarifasInfoOra.getBonificadorText());
        } else {
            priceListItem.setDescription("");
        }
        priceListItem.setEditable(clickeable);
        recyclerView.post(() -> {
            adapter.notifyItemChanged(items.indexOf(priceListItem));
        });
    }

    @Override
    public void onItemEditButtonClick(LinkableListItem item) {
    }


    /**
     * Builds the rows with placeholder subtitles, then fills them from the shared session when
     * there is one. The row refreshes are posted, so they run after the editable flags below are
     * set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parkingmeter_purchase_details);
        setToolbarTitle(getString(R.string.PurchaseDetailsActivityOra));
        selectedMenuOption = MenuOptions.HOME;
        gson = new Gson();
        items = new ArrayList<>();
        vehicleListItem = new PurchaseDetailsListItem(this.getString(R.string.parking_purchase_details_vehicle_title), this.getString(R.string.loading_dots), R.drawable.car_icon_2, false);
        this.items.add(vehicleListItem);
        zoneListItem = new PurchaseDetailsListItem(this.getString(R.string.parking_purchase_details_zone_title), this.getString(R.string.loading_dots), R.drawable.route_arrow_icon, false);
        this.items.add(zoneListItem);
        defaultitemtexttarifas = this.getResources().getString(R.string.pkdefaultitemtexttarifas);
        tarifaListItem = new PurchaseDetailsListItem(this.getString(R.string.parking_purchase_details_tarifa_title), defaultitemtexttarifas, R.drawable.parking_meter_icon_1_5, false);
        this.items.add(tarifaListItem);
        defaultitemtextprices = this.getResources().getString(R.string.pkdefaultitemtextprices);
        priceListItem = new PurchaseDetailsListItem(this.getString(R.string.parking_purchase_details_precio_title), defaultitemtextprices, R.drawable.price_coin_icon, false);
        this.items.add(priceListItem);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new ParkingmeterPurchaseListAdapter(this, this, R.layout.purchase_details_dotted_list_item, items);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // parkingmeterOraMadrid is the session held by BaseActivity. Its presence switches the
        // screen to info mode.
        if (parkingmeterOraMadrid != null) {
            modeinfo = true;
            this.parkingmeter = parkingmeterOraMadrid;
        }
        if (this.parkingmeter != null) {
            this.selectedVehicle = this.parkingmeter.getVehicle();
            this.selectedZone = this.parkingmeter.getZone();
            this.tarifaSectionSelected = this.parkingmeter.getZone().getTarifaSectionSelected();
            TarifasOra zonafromselector = null;
            if (selectedZone != null) {
                // The selector tariff is used only if it is non-null and its string form is not
                // empty.
                if (selectedZone.getZoneOraTarifasSeleccion()!=null && !selectedZone.getZoneOraTarifasSeleccion().toString().isEmpty()){
                    zonafromselector = this.selectedZone.getZoneOraTarifasSeleccion();
                }
            }
            if (selectedVehicle != null) {
                updateSelectedVehicle(selectedVehicle, false);
            }
            if (selectedZone != null) {
                updateSelectedZone(selectedZone, false, false);
            }
            if (zonafromselector != null) {
                tolog("¡TARIFA SELECCIONADA " + zonafromselector.getDescripcion());
                updateItemTarifa(zonafromselector, false);
            }
            updatePrecioDuracion(this.parkingmeter);
            // Forces every row to read-only. The tariff row needs this call explicitly, because
            // updateItemTarifa does not set its editable flag.
            this.vehicleListItem.setEditable(false);
            this.zoneListItem.setEditable(false);
            this.tarifaListItem.setEditable(false);
            this.priceListItem.setEditable(false);
            updatePurchaseButtonStatus();
        } else {
            // Without a session, no row is filled and the placeholder texts stay visible.
            this.addScreenAnimationListener();
        }

    }


    /**
     * The button is enabled only when vehicle, zone, tariff section and selector tariff are all
     * set. This method does nothing while purchaseButton is null.
     */
    private void updatePurchaseButtonStatus() {
        boolean purchaseButtonEnabled =
                selectedVehicle != null
                        && selectedZone != null
                        && this.selectedSection != null
                        && this.tarifaSectionSelected != null;
        this.updatePurchaseButtonStatus(purchaseButtonEnabled);
    }

    private void updatePurchaseButtonStatus(boolean enabled) {
        if (this.purchaseButton == null) {
            return;
        }

        // The button is hidden in read mode and otherwise shown, whether it is enabled or not.
        this.purchaseButton.setVisibility(this.readMode ? View.GONE : View.VISIBLE);
        this.purchaseButton.setEnabled(enabled);
    }


    /**
     * A null vehicle keeps the previous subtitle and description but still updates the editable
     * flag and refreshes the row.
     */
    private void updateSelectedVehicle(Vehicle vehicle, boolean clickeable) {
        this.selectedVehicle = vehicle;
        if (adapter != null && vehicleListItem != null) {
            if (selectedVehicle != null) {
                vehicleListItem.setSubtitle(selectedVehicle.getBrandAndModel(this));
                vehicleListItem.setDescription(selectedVehicle.getRegistration());
            }
            vehicleListItem.setEditable(clickeable);
            recyclerView.post(() -> {
                adapter.notifyItemChanged(items.indexOf(vehicleListItem));
            });
        }

    }

    private void updateSelectedZone(ParkingmeterZoneORA zone, boolean clickeable, boolean updatezone) {
        this.selectedZone = zone;
        if (adapter != null && zoneListItem != null) {
            TrackableActivity.tolog("ZONE LOADING Update zone ITEM" + selectedZone);
            if (selectedZone != null) {
                // Zone subtitle is "<zone title> <barrio>:<zone value>", e.g. "Zona 01:5" for
                // barrio 01 and value 5.
                zoneListItem.setSubtitle(this.getString(R.string.parking_purchase_details_zone_title) + " " + this.selectedZone.getBarrioCode() + ":" + selectedZone.getZoneValue());
            }
            zoneListItem.setEditable(clickeable);
            recyclerView.post(() -> {
                adapter.notifyItemChanged(items.indexOf(zoneListItem));
            });
        }
    }

    @Override
    public String getTrackableScreenName() {
        return "Info details parkingmeter Ora";
    }

    @Override
    public void onRegistrationEditTextChange(String rgistration) {

    }

    /**
     * Always shows two decimals and at least one integer digit, so "3" gives "3.00" and "0.5"
     * gives "0.50". A null or non-numeric value throws.
     */
    public String formatPrice(String value) {
        DecimalFormat formato = new DecimalFormat("#0.00");
        Double convert = Double.valueOf(value);
        return formato.format(convert);
    }

}
