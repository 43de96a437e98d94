/*
 * Lets the user choose a tariff section, which sets the parking duration and price, for either a
 * new ORA Madrid parking or the extension of the one held in BaseActivity. In extension mode
 * onCreate asks ParkimeterController for extension start prices; otherwise it reads the zone and
 * vehicle from JSON extras and loads the zone's tariff info. The SetTarifaInfoOra callbacks
 * rebuild the TarifaSelector and the three panels, then select the first section. Each later
 * selection computes an end date and pushes it to every panel. Confirming either returns the
 * chosen section to the caller or requests the extension, whose callback replaces the shared
 * session and closes the screen.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.ParkimeterController;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.PriceTimePanel;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.SeleccionDirectaPanel;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.SeleccionRapidaPanel;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.TarifaSelector;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.Estacionamiento;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterZoneORA;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasOra;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

public class PurchaseConfigActivityOra extends BaseActivity {

    public static final String FILTER_TYPE = "filterType";
    public static final String SECTION_FILTER_KEY = "sectionKey";
    public static final String SELECTED_ZONA = "zona";
    public static final String SELECTED_VEHICLE = "vehicle";
    public TarifasInfoOra tarifaInfoZone;
    public TarifaSelector tarifaSelector;

    public Vehicle vehicle;
    public ParkingmeterZoneORA selectedZone;
    /**
     * The isloading flag below blocks a second extension request while one is in flight; the
     * callbacks clear it.
     */
    public int maxTimeMinutes = 0;
    public String maxtimezone;
    public int duracion = 0;
    public String timemaxinit = null;
    public Date fechaini;
    public TarifaSection tarifaini;
    public TarifaSection tarifafin;
    private SeleccionRapidaPanel seleccionRapidaPanel;
    public SeleccionDirectaPanel seleccionDirectaPanel;
    private PriceTimePanel priceTimePanel;
    public TarifaSection tarifaselection;
    public TarifasOra zonaColorTarifa;
    public ParkimeterController parkimeterController;
    private TextView txconfirmacion;
    private Gson gson;
    private Date dateout;
    private boolean isloading;
    private ProgressBar progressBar;
    private boolean modeampliation = false;

    /**
     * Besides returning the shifted date, this stores it in dateout. For example, 10:00 plus 90
     * minutes gives 11:30; negative minutes move the date backwards.
     */
    private Date addMinute(int Minutes, Date dateini) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateini); // Configuramos la fecha que se recibe
        calendar.add(Calendar.MINUTE, Minutes);
        return dateout = calendar.getTime();

    }

    /**
     * The end date counts from the tariff info's start date, not from now. It requires
     * tarifaInfoZone to be loaded.
     */
    public Date getDateOut(TarifaSection section) {
        Date fecha = this.tarifaInfoZone.getDateIni();
        return addMinute(section.getMaxTimeMinutes(), fecha);
    }

    public Date getFechaIni() {
        return fechaini = this.tarifaInfoZone.getDateIni();
    }

    @Override
    public String getTrackableScreenName() {
        return getString(R.string.ParkingmeterConfigOraActivity_traking);
    }

    /**
     * Chooses the mode from the session held by BaseActivity: a session means an extension,
     * otherwise the zone and vehicle come from the intent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchaseconfigactivityora);
        this.isloading = false;
        modeampliation = false;
        gson = new Gson();
        this.selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle(getString(R.string.ParkingmeterConfigOraActivityTitle));
        this.parkimeterController = new ParkimeterController(this, session);
        if (parkingmeterOraMadrid != null) {
            modeampliation = true;
            this.vehicle = parkingmeterOraMadrid.getVehicle();
            selectedZone = parkingmeterOraMadrid.getZone();
            if (vehicle != null && selectedZone != null) {
                if (parkingmeterOraMadrid != null) {
                    // The progress bar stays up until SetTarifaInfoOraAmpliation or
                    // UpdateParkingAmpliation hides it.
                    showbar();
                    parkimeterController.doGetStartPricesInitAmpliation(selectedZone, currentLocation, vehicle, parkingmeterOraMadrid);
                }
            }
        } else {
            Bundle extras = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                extras = getIntent().getExtras();
                String zonaJsonStr = extras.getString(SELECTED_ZONA, "");
                // Gson returns null for an empty string, so a missing extra leaves the zone or
                // vehicle null and the steps below are skipped.
                selectedZone = gson.fromJson(extras.getString(SELECTED_ZONA, ""), ParkingmeterZoneORA.class);
                this.vehicle = gson.fromJson(extras.getString(SELECTED_VEHICLE, ""), Vehicle.class);
            }
            if (vehicle != null && selectedZone != null && selectedZone.getTarifasInfoOra() != null) {
                tarifaInfoZone = selectedZone.getTarifasInfoOra();
                if (tarifaInfoZone != null) {
                    // The start date is read before the selector and panels are built, because end
                    // dates are counted from it.
                    getFechaIni();
                    SetTarifaInfoOra(tarifaInfoZone);
                }
            }
            if (selectedZone != null && vehicle != null && tarifaInfoZone != null) {
                this.zonaColorTarifa = selectedZone.getZoneOraTarifasSeleccion();
                String token = tarifaInfoZone.getAuthId();
                // Requests start prices for the zone's selected colour tariff, after the local
                // tariff info has already filled the panels.
                parkimeterController.doGetStartPrices(selectedZone, currentLocation, vehicle, zonaColorTarifa);

            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; setOnClickListener replaces the earlier listener, so only one is
        // ever active.
        enableConfirButton();
    }

    private void enableConfirButton() {
        txconfirmacion = (TextView) findViewById(R.id.toolbar_action_textView);
        txconfirmacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is checked again at click time from BaseActivity's session, not from
                // the mode chosen in onCreate.
                if (BaseActivity.parkingmeterOraMadrid == null) {
                    if (tarifaselection != null) {
                        returnResult();
                    }
                } else {
                    if (!isloading && tarifaselection != null) {
                        showbar();
                        // Nothing happens without a selected section. The request is sent at most
                        // once until a callback clears isloading.
                        parkimeterController.dogetTimeAmpliation(BaseActivity.parkingmeterOraMadrid.getZone(),
                                BaseActivity.currentLocation, BaseActivity.parkingmeterOraMadrid.getVehicle(),
                                BaseActivity.parkingmeterOraMadrid, tarifaInfoZone, tarifaselection);
                        isloading = true;
                    }
                }

            }
        });

    }

    /**
     * Reuses the launching intent when present and adds the chosen section as JSON under
     * "tarifasection". onBackPressed then closes the screen with RESULT_OK.
     */
    private void returnResult() {
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }
        Bundle extras = new Bundle();
        extras.putString(FILTER_TYPE, SECTION_FILTER_KEY);
        extras.putString(PurchaseFilterActivityOra.SELECTED_ITEM, SECTION_FILTER_KEY);
        extras.putString("tarifasection", gson.toJson(tarifaselection));
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Clears the quick-selection panel, then applies the section the selector holds at this index.
     */
    public void OnSelectionChanged(int selection) {
        TarifaSection tarifaSection = tarifaSelector.getTarifaSection(selection);
        seleccionRapidaPanel.resetSelection();
        this.setTarifaSection(tarifaSelector.getTarifaSection(selection));
    }

    /**
     * The end date is computed and stored on the section before any panel receives it, so every
     * panel sees the same dateout. The panels must already exist, which updateViews guarantees. A
     * null section leaves the panels unchanged but clears the stored selection, so confirming does
     * nothing.
     */
    public void setTarifaSection(TarifaSection tarifaselection) {
        this.tarifaselection = tarifaselection;
        if (tarifaselection != null) {
            dateout = getDateOut(tarifaselection);
            this.tarifaselection.setDateout(dateout);
            priceTimePanel.setTarifaSection(this.tarifaselection);
            seleccionDirectaPanel.setDateout(this.dateout);
            seleccionDirectaPanel.setTarifaSection(this.tarifaselection);
            seleccionRapidaPanel.setTarifaSection(this.tarifaselection);
        }
    }

    /**
     * Extension callback: hides the progress bar, allows new requests, rebuilds the selector and
     * panels, and starts on the selector's first section.
     */
    @Override
    public void SetTarifaInfoOraAmpliation(TarifasInfoOra tarifaInfoZone) {
        showbaroff();
        isloading = false;
        this.tarifaInfoZone = tarifaInfoZone;
        this.tarifaInfoZone = tarifaInfoZone;
        if (tarifaInfoZone != null) {

            tarifaSelector = new TarifaSelector(PurchaseConfigActivityOra.this);
            maxtimezone = this.tarifaInfoZone.getTiempoMaximo();
            this.tarifaini = tarifaSelector.getTarifaIni();
            this.tarifafin = tarifaSelector.getTarifaFin();
            updateViews();
            setTarifaSection(tarifaini);

        }
    }

    /**
     * Runs both from onCreate and as the controller's callback. Each call builds a new selector
     * and new panels and resets the selection to the first section.
     */
    @Override
    public void SetTarifaInfoOra(TarifasInfoOra tarifaInfoZone) {
        this.isloading = false;
        this.tarifaInfoZone = tarifaInfoZone;
        if (tarifaInfoZone != null) {
            tarifaSelector = new TarifaSelector(PurchaseConfigActivityOra.this);
            maxtimezone = this.tarifaInfoZone.getTiempoMaximo();
            this.tarifaini = tarifaSelector.getTarifaIni();
            this.tarifafin = tarifaSelector.getTarifaFin();
            // When the shared session has no factor yet, copies the one from the fresh tariff info
            // so the details screen can show the bonification. This requires the session's zone
            // and its tariff info to be non-null.
            if (BaseActivity.parkingmeterOraMadrid != null && BaseActivity.parkingmeterOraMadrid.getZone().getTarifasInfoOra().getFactor() == null) {
                BaseActivity.parkingmeterOraMadrid.getZone().getTarifasInfoOra().setFactor(tarifaInfoZone.getFactor());
            }
            updateViews();
            setTarifaSection(tarifaini);

        }
    }

    /**
     * Refreshes fechaini from the current tariff info, then replaces all three panels with new
     * instances.
     */
    private void updateViews() {
        getFechaIni();
        this.priceTimePanel = new PriceTimePanel(this);
        seleccionDirectaPanel = new SeleccionDirectaPanel(this);
        seleccionRapidaPanel = new SeleccionRapidaPanel(this);
    }


    /**
     * Hides the progress bar, stores the extended session in BaseActivity's shared field and
     * finishes, so later screens read the updated session.
     */
    @Override
    public void UpdateParkingAmpliation(ParkingmeterOraMadrid parkingAmpliada) {
        showbaroff();
        this.isloading = false;
        String datefin = null;
        if (BaseActivity.parkingmeterOraMadrid != null) {
            Estacionamiento parking = BaseActivity.parkingmeterOraMadrid.getEstacionamiento();
            if (parking != null) {
                datefin = parking.getFechaFin();
            }
        }
        setOraMadridParkimeter(parkingAmpliada);
        finish();
    }

    private void setOraMadridParkimeter(ParkingmeterOraMadrid parkingmeterOraMadrid) {
        BaseActivity.parkingmeterOraMadrid = parkingmeterOraMadrid;
    }

    /**
     * Attaches a bar only when none is showing, so repeated calls keep one bar.
     */
    public void showbar() {
        if (progressBar == null) {
            progressBar = Common_operations.attachPlaceHolderProgressBar(this.backImageView, R.color.agua_marina, 52, 10);
        }
    }

    /**
     * Clearing the field lets the next showbar attach a new bar.
     */
    public void showbaroff() {
        if (progressBar != null) {
            Common_operations.removePlaceHolderProgressBar(progressBar);
            progressBar = null;
        }
    }
}
