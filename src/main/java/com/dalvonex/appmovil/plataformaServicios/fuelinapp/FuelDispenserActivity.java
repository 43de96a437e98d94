/*
 * Lets the user pick a fuel dispenser at one station. The station arrives in the intent as Gson
 * JSON, and its dispensers are fetched asynchronously through MapsAPI. Their numeric states then
 * decide whether the grid stays, a maintenance or error layout replaces it, or a reload action
 * appears. onCreate must create the grid and adapter before the fetch, because updateSurtidores
 * skips everything while either is null. poiGasolinera, fuelStationInfo and progressBar are shared
 * between the callbacks and the views. A selected dispenser is sent on to FuelSelectionActivity
 * together with the station.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.MCMsgError;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ContactFormActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters.GridAdapterSurtidores;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.apis.MapsAPI;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiGasolinera;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiPayment;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.utils.Common_operations;
import com.google.gson.Gson;

import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

/**
 * Activity de selección de surtidor de una gasolinera con el servicio FUELINAPP
 */

public class FuelDispenserActivity extends FuelBaseActivity {

    /**
     * Intent extra keys. FILTER_TYPE_GASOLINERA carries the station as Gson JSON, and
     * FILTER_TYPE_GASOLINERA_SURTIDOR carries the chosen dispenser.
     */
    public static final String FILTER_TYPE_GASOLINERA="poigasolinera";
    public static final String FILTER_TYPE_GASOLINERA_IMPORTE="importe";
    public static final String FILTER_TYPE_GASOLINERA_PAY="pay";
    public static final String FILTER_TYPE_GASOLINERA_SURTIDOR="surtido";
    public static final String FILTER_TYPE_GASOLINERA_MANGUERA="manguera";


    /**
     * Grid de surtidores de una gasolinera
     */
    private GridView gridsurtidores;
    /**
     * Adapter grid de surtidores
     */
    private GridAdapterSurtidores gridAdapterSurtidores;
    /**
     * Información de los surtidores de la gasolinera
     */
    private List<FuelStationInfo> fuelStationInfo;
    /**
     * Barra de procesos
     */
    private ProgressBar pbarprocess;
    /**
     *  Gasolinera seleccionada
     */
    public ByDPoiGasolinera poiGasolinera;
    /**
     * Botón de compra
     */
    private Button purchaseButton;
    /**
     *  Acción de recarga
     */
    private TextView toolbar_action_textView;

    /**
     * Barra de progreso mientras se cargan los surtidores
     */
    private ProgressBar progressBar;

    private static final int maintenance_code_a=0;
    private static final int maintenance_code_b=10;


    public FuelDispenserActivity() {
        super();

    }


    /**
     * Requires poiGasolinera to be non-null, since its external store id is read directly. The
     * call also sends the session language and token. Retrofit on Android delivers both callbacks
     * on the main thread, so they can touch views.
     */
    private void getDataFuel(){

        MapsAPI service = (MapsAPI) RestClient.get(RestClient.RestClientType.MAPS);
        Call<List<FuelStationInfo>> call = service.getDataFuelStation(session.getLanguage(), session.getToken(),poiGasolinera.getIdExternalStore());
        call.enqueue(new Callback<List<FuelStationInfo>>() {

            // A failure removes the progress bar and shows the error view with its retry.
            @Override
            public void onFailure(Call<List<FuelStationInfo>> call,
                                  Throwable e) {
                tolog("FUEL STATION INFO FAIL"+e);
                showbaroff();
                showErrorView();

            }

            @Override
            public void onResponse(Call<List<FuelStationInfo>> call,
                                   Response<List<FuelStationInfo>> res) {
                // Only a non-null body is stored. Any other response leaves the screen unchanged,
                // with the progress bar still attached.
                if (res != null && res.body() != null) {
                    fuelStationInfo = res.body();
                    if(fuelStationInfo!=null) {
                        tolog("FUEL STATION INFO "+fuelStationInfo.toString());
                        updateSurtidores();
                    }

                }


            }
        });
    }


    /**
     * Indica si la gasolinera admite el pago con código QR
     * @return true si alguno de sus pagos tiene el id "2"
     */
    private boolean poihasqrpay() {
        // A missing station or an empty payment list both give false.
        List<ByDPoiPayment> poipayments = poiGasolinera != null ? poiGasolinera.getPayments() : null;
        if(poipayments!=null && !poipayments.isEmpty()){
            for(ByDPoiPayment p: poipayments){

                // Calling equals on the literal means a payment with a null id does not throw.
                if("2".equals(p.getId()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Muestra la vista de error del servicio
     */
    private void showErrorView(){
        // Clearing the shared flag stops later restarts of fuel screens from calling
        // finishActivity(100101).
        stateOperation=false;
        // Replacing the content view discards the dispenser grid, so every lookup below targets
        // the error layout.
        setContentView(R.layout.fuelpayactivity_error);

        ImageView contactimage = (ImageView) findViewById(R.id.imageView7);
        contactimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The same query text is stored both under QUERY_TYPE and under the "fuelinapp"
                // key.
                String queryType = getResources().getString(R.string.contact_activity_fuel_station_petitions_text);
                bundle.putString(ContactFormActivity.QUERY_TYPE,queryType);
                bundle.putString("fuelinapp", queryType);
                NavigationHandler.startActivityAnimated(FuelDispenserActivity.this,ContactFormActivity.class,bundle);
            }
        });

        Button btreintentar= (Button) findViewById(R.id.bt_fuel_error_reintentar);
        btreintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // Without the station under FILTER_TYPE_GASOLINERA the new instance's onCreate
                // skips the fetch.
                bundle.putString(FILTER_TYPE_GASOLINERA,new Gson().toJson(poiGasolinera));
                // The retry starts a new instance of this activity with request code 100101 and
                // finishes the current one, so the fetch reruns in a fresh onCreate.
                NavigationHandler.startActivityAnimated(FuelDispenserActivity.this, FuelDispenserActivity.class,bundle,false,false,100101);
                finish();
            }
        });

        TextView textviewqr = (TextView) findViewById(R.id.textView6);
        Button btqr = (Button) findViewById(R.id.bt_fuel_error_qr);
        int white =getResources().getColor(R.color.white);
        int turquesa =getResources().getColor(R.color.agua_marina);
        // Builds a white, pill-shaped background with a one-pixel aquamarine outline. The large
        // radius of 500 gives fully rounded ends.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(white);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(500);
        drawable.setStroke(1,turquesa);
        btqr.setBackground(drawable);
        btqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(BipPayQRCodeActivity.SERVICE_TYPE_KEY, HomeMenuHandler.GASOLINERAS);
                NavigationHandler.startActivityAnimated(FuelDispenserActivity.this, BipPayQRCodeActivity.class,bundle);
            }
        });


        // The QR button and its label are shown only when poihasqrpay finds a payment with id "2".
        if(poihasqrpay()){
            btqr.setVisibility(View.VISIBLE);
            textviewqr.setVisibility(View.VISIBLE);
        }else{
            btqr.setVisibility(View.GONE);
            textviewqr.setVisibility(View.GONE);
        }
    }
    /**
     * Uses the same error layout and buttons as showErrorView, but swaps the main text for the
     * maintenance message and shows the contact label. It does not reset stateOperation.
     */
    private void  showMaintenanceView(){
        setContentView(R.layout.fuelpayactivity_error);
        TextView texterror = (TextView) findViewById(R.id.textView5);
        String maintenanceerror = getResources().getString(R.string.fuelinapp_maintenance_msg);
        texterror.setText(maintenanceerror);
        TextView contacttext = (TextView)findViewById(R.id.textView7);
        contacttext.setVisibility(View.VISIBLE);
        ImageView contactimage = (ImageView) findViewById(R.id.imageView7);
        contactimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                String queryType = getResources().getString(R.string.contact_activity_fuel_station_petitions_text);
                bundle.putString(ContactFormActivity.QUERY_TYPE,queryType);
                bundle.putString("fuelinapp", queryType);
                NavigationHandler.startActivityAnimated(FuelDispenserActivity.this,ContactFormActivity.class,bundle);
            }
        });

        Button btreintentar= (Button) findViewById(R.id.bt_fuel_error_reintentar);
        btreintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle=new Bundle();
                bundle.putString(FILTER_TYPE_GASOLINERA,new Gson().toJson(poiGasolinera));
                NavigationHandler.startActivityAnimated(FuelDispenserActivity.this, FuelDispenserActivity.class,bundle,false,false,100101);
                finish();

            }
        });

        TextView textviewqr = (TextView) findViewById(R.id.textView6);
        Button btqr = (Button) findViewById(R.id.bt_fuel_error_qr);
        int white =getResources().getColor(R.color.white);
        int turquesa =getResources().getColor(R.color.agua_marina);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(white);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(500);
        drawable.setStroke(1,turquesa);
        btqr.setBackground(drawable);
        btqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(BipPayQRCodeActivity.SERVICE_TYPE_KEY, HomeMenuHandler.GASOLINERAS);
                NavigationHandler.startActivityAnimated(FuelDispenserActivity.this, BipPayQRCodeActivity.class,bundle);
            }
        });


        if(poihasqrpay()){
            btqr.setVisibility(View.VISIBLE);
            textviewqr.setVisibility(View.VISIBLE);
        }else{
            btqr.setVisibility(View.GONE);
            textviewqr.setVisibility(View.GONE);
        }
    }


    /**
     * Actualiza el estado de los surtidores y los pasa al adapter
     */
    private void updateSurtidores() {
        // If any of the three is null, nothing happens and the progress bar stays attached.
        // Otherwise the bar is removed first, then the state checks run, which may replace the
        // layout, and finally the adapter receives the list.
        if(gridsurtidores !=null && gridAdapterSurtidores !=null && fuelStationInfo !=null) {
            showbaroff();
            checkStatesSurtidores();
            gridAdapterSurtidores.setSurtidores(fuelStationInfo);
        }


    }


    /**
     * Clasifica los estados de los surtidores:
     * <li>Estado 2: error</li>
     * <li>Estados 0 y 10: mantenimiento</li>
     * <li>Estados 1, 3, 4, 5, 6, 7 y 11: resto</li>
     * Sin surtidores en error, muestra la vista de mantenimiento si solo hay surtidores en mantenimiento,
     * la vista de error si no hay ninguno en el resto de estados, y si los hay, un aviso y la acción de recarga.
     */
    public void checkStatesSurtidores(){
        // After the loop, size is true if any dispenser is in state 2, maintenance if any is in 0
        // or 10, and resto if any is in 1, 3–7 or 11. Any other value sets no flag.
        Boolean size = false;
        Boolean maintenance = false;
        Boolean resto = false;


        for (ListIterator<FuelStationInfo> iterator = fuelStationInfo.listIterator(); iterator.hasNext();) {

            // Integer.parseInt throws NumberFormatException when an estado is null or not numeric,
            // so such a dispenser ends the whole check.
            switch (Integer.parseInt(iterator.next().getEstado())){
                case 0:
                case 10:
                    maintenance = true;
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 11:
                    resto = true;
                    break;
                case 2:
                    size = true;
                    break;
            }

        };

        // Worked cases. States [0, 10] give the maintenance view. An empty list, or only unlisted
        // values such as [8], give the error view. [1, 0] takes the reload branch. Any list
        // containing a 2 matches no branch, and the grid simply shows the list.
        if(!size && maintenance && !resto ){

                showMaintenanceView();
          }else if(!size &&  !resto ){

            showErrorView();

        }else if(!size &&  resto ){
            String fuelserviceko = getResources().getString(R.string.fuel_service_ko);
            // Builds the error message with the fuel_service_ko text. The reload action below is
            // then wired up and made visible.
            MCMsgError error = new MCMsgError(FuelDispenserActivity.this,996 ,fuelserviceko, false, false);
            toolbar_action_textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload shows the bar, fetches again and hides the action. It also sets the
                    // adapter's posselected to -1, which clears the previous grid selection.
                    showbar();
                    getDataFuel();
                    toolbar_action_textView.setVisibility(View.GONE);

                    if(gridAdapterSurtidores!=null)
                        gridAdapterSurtidores.posselected = -1;
                }
            });
            toolbar_action_textView.setVisibility(View.VISIBLE);


        }



    }

    /**
     * Habilita el botón de compra.
     */
    public void enableBt(){
        // Has no effect until onCreate has assigned purchaseButton, which starts out disabled
        // there.
        if(purchaseButton !=null) purchaseButton.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, grid and adapter are set up before getDataFuel runs, because
        // updateSurtidores needs the grid and adapter to be non-null.
        setContentView(R.layout.fueldispenseractivity);
        selectedMenuOption = MenuOptions.HOME;
        setToolbarTitle(getString(R.string.fuel_activity_selection_title));
        pbarprocess = (ProgressBar) findViewById(R.id.pbarfuel);
        pbarprocess.setProgress(25);
        gridsurtidores = (GridView) findViewById(R.id.grid_surtidores);
        gridAdapterSurtidores = new GridAdapterSurtidores(this);
        gridsurtidores.setAdapter(gridAdapterSurtidores);

        if(getIntent()!=null && getIntent().getExtras()!=null) {
            Bundle bundle = getIntent().getExtras();
            if(bundle.containsKey(FILTER_TYPE_GASOLINERA)) {


                // If the JSON yields a null station, no bar is shown and no fetch starts, so the
                // grid stays empty.
                String poijson = bundle.getString(FILTER_TYPE_GASOLINERA,"");
                poiGasolinera = new Gson().fromJson(poijson,ByDPoiGasolinera.class);

                if(poiGasolinera !=null) {
                    tolog("FUEL IN APP GASOLINERA  "+poiGasolinera.toString());
                    showbar();
                    getDataFuel();

                }
            }
        }

        purchaseButton = (Button) findViewById(R.id.bt_surtidor_selection);
        // The button stays disabled until enableBt is called.
        purchaseButton.setEnabled(false);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(gridAdapterSurtidores!=null){
                    // If the adapter has no selection, the click does nothing.
                    FuelStationInfo surtidor = gridAdapterSurtidores.getSelection();
                    if(surtidor!=null) {
                        Bundle bundle = new Bundle();
                        Gson gson = new Gson();
                        bundle.putString(FILTER_TYPE_GASOLINERA,gson.toJson(poiGasolinera));
                        // The station and the chosen dispenser are both sent as JSON.
                        bundle.putString(FILTER_TYPE_GASOLINERA_SURTIDOR, gson.toJson(surtidor));
                        // Uses the same request code 100101 that FuelBaseActivity.onRestart passes
                        // to finishActivity while stateOperation is true.
                        NavigationHandler.startActivityAnimated(FuelDispenserActivity.this,FuelSelectionActivity.class,bundle,false,false,100101);
                    }
                }





            }
        });



        // Looked up after the fetch is enqueued. This still works because the response callback
        // runs on the main thread only after onCreate returns. The action stays hidden until
        // checkStatesSurtidores reaches its reload branch.
        toolbar_action_textView = (TextView) findViewById(R.id.toolbar_action_textView);
        toolbar_action_textView.setText(getResources().getString(R.string.fuel_bt_recargar));
        toolbar_action_textView.setVisibility(View.GONE);


    }

    @Override
    public String getTrackableScreenName() {
        return "Seleccion de surtidor";
    }

    /**
     * Muestra la barra de progreso si no está ya visible
     */
    public void showbar(){
        // A null progressBar means no bar is attached, so repeated calls never stack a second bar.
        if(progressBar ==null)
            progressBar = Common_operations.attachPlaceHolderProgressBar(backImageView, R.color.agua_marina, 52, 10);

    }
    public void showbaroff(){
        // Nulling the field lets a later showbar attach a new bar.
        Common_operations.removePlaceHolderProgressBar(progressBar);
        progressBar = null;
    }
}
