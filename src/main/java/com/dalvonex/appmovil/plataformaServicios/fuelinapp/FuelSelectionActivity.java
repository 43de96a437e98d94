/*
 * Lets the user pick a fuel hose from the pump chosen on the previous screen. onCreate reads the
 * station and pump from JSON extras and, when the pump parses, fills a ListView through a
 * CarburantesAdapter built from it. The continue button starts disabled and is enabled through
 * enableBt. On click, the adapter's selected hose, the station and the pump are serialized and
 * passed to FuelSelectionImporteActivity, where the amount is chosen.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters.CarburantesAdapter;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasolinera;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.gson.Gson;

public class FuelSelectionActivity extends FuelBaseActivity{
    
    private ProgressBar pbarprocess;
    private Button purchaseButton;
    private ListView listcarburantes;
    private FuelStationInfo surtidor;
    public ByDPoiGasolinera poiGasolinera;
    private CarburantesAdapter carburantesAdapter;

    @Override
    public String getTrackableScreenName() {
        return getLocalClassName();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuelselectionactivity);
        selectedMenuOption = BaseActivity.MenuOptions.HOME;
        setToolbarTitle(getString(R.string.fuel_activity_selection_combustible_title));
        pbarprocess = (ProgressBar) findViewById(R.id.pbarfuel);

        // Step indicator for the purchase flow; the summary screen later sets it to 70.
        pbarprocess.setProgress(45);
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();

            if (bundle != null) {
                final Gson gson = new Gson();
                if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA)) {
                    poiGasolinera = gson.fromJson(bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA, ""), ByDPoiGasolinera.class);
                    if (poiGasolinera != null) {
                        TrackableActivity.tolog("FUEL IN APP GASOLINERA  " + poiGasolinera.toString());
                    }
                }
                if (bundle.containsKey(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR)) {

                    surtidor = new Gson().fromJson(bundle.getString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR, ""), FuelStationInfo.class);

                    if (surtidor != null) {

                        TrackableActivity.tolog("FUEL IN APP GASOLINERA  SELECTION " + surtidor.toString());
                        // The list is built only when the pump extra parses; without it,
                        // listcarburantes and carburantesAdapter both stay null.
                        getDataFuel();
                    }
                }
            }
        }

        purchaseButton = (Button) findViewById(R.id.bt_surtidor_selection);
        // Stays disabled until enableBt is called.
        purchaseButton.setEnabled(false );
        purchaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Covers the case where no pump arrived and the list was never set up. The adapter
                // is created together with the list, so checking the list also protects the
                // getSeleccion call.
                if(listcarburantes != null)
                {

                    FuelStationInfo.Mangueras seleccion = carburantesAdapter.getSeleccion();
                    // Clicking does nothing until a hose is selected in the adapter.
                    if ( seleccion != null )
                    {

                        Bundle bundle = new Bundle();
                        final Gson gson = new Gson();
                        // The later screens read these same keys back.
                        bundle.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_MANGUERA, gson.toJson(seleccion));
                        bundle.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA,gson.toJson(poiGasolinera));
                        bundle.putString(FuelDispenserActivity.FILTER_TYPE_GASOLINERA_SURTIDOR,gson.toJson(surtidor));
                        NavigationHandler.startActivityAnimated(FuelSelectionActivity.this, FuelSelectionImporteActivity.class, bundle,false,false,100101);

                    }
                    }
            }
        });

    }

    /**
     * Binds the ListView to a CarburantesAdapter over the parsed pump. It runs inside onCreate
     * after setContentView, so the list view already exists when it is looked up.
     */
    private void getDataFuel() {
        listcarburantes = (ListView)findViewById(R.id.list_combustibles);
        carburantesAdapter = new CarburantesAdapter((this),surtidor);
        listcarburantes.setAdapter(carburantesAdapter);

    }

    /**
     * Enables the continue button; it does nothing if called before onCreate has found the button.
     */
    public void enableBt()
    {
        if (purchaseButton != null )
        {
            purchaseButton.setEnabled(true);
        }
    }
}
