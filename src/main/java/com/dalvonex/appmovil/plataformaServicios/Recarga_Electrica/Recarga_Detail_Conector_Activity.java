/*
 * Hosts the connector detail screen and the start and stop charging flows. The static operacion
 * chooses what loadOperation builds: 0 shows a connector's detail and asks GesOperator for its
 * data, 1 creates an InfoInitRecarga, -1 creates an InfoStopRecarga, and 2 shows the connector of
 * an active charge taken from a RecargaActiva. The public on... callbacks forward results to
 * whichever of initRecargainfo or stopRecargainfo exists. Timeouts are Runnables posted on the
 * toolbar back icon and removed in onDestroy. Because operacion and staterecarga are static, their
 * values outlive an instance and are shared across instances.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Client;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.api.GesOperator;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.ChargePointConnectorInfo;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.RecargaActiva;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.StateRecarga;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views.InfoDataConector;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views.InfoInitRecarga;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views.InfoStopRecarga;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.upgrade.UpgradePromotionsSelectionActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ChargePointConnector;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.CachedData;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

public class Recarga_Detail_Conector_Activity extends BaseActivity {

    /**
     * Set from the "poirecarga" JSON extra in operation 0; supplies location_id, the target for
     * checkProximity and the argument to savepoi.
     */
    public ByDPoi selectedPoiId;
    public ChargePointConnector conector;
    public ChargePointConnectorInfo conectorInfo;
    public GesOperator gesoperator;
    public ImageView back;
    private Vibrator vibrator;
    public InfoInitRecarga initRecargainfo;
    public InfoStopRecarga stopRecargainfo;
    /**
     * connector_id, location_id and evse_uid identify the connector; loadOperation fills them from
     * conector and selectedPoiId in operation 0, or from recargaActiva in operation 2, before
     * calling getDataConector.
     */
    public String connector_id;
    public String location_id;
    public String evse_uid;
    /**
     * Each Runnable is created once per instance, so the same reference that is posted can later
     * be removed in onDestroy.
     */
    private final Runnable startActivationTask = new TaskControlStartActivation();
    private final Runnable startConfirmationTask = new TaskControlStartConfirmation();
    private final Runnable stopActivationTask = new TaskControlStopActivation();
    private final Runnable stopConfirmationTask = new TaskControlStopConfirmation();
    /**
     * Returns true only when the client's razonEstado equals "5"; a null client or a null or empty
     * reason returns false.
     */
    public static boolean hasImpagoState(Client client) {

        if (client == null || client.getRazonEstado() == null || client.getRazonEstado().isEmpty()) {
            return false;
        }

        return client.getRazonEstado().contentEquals("5");

    }
    private Gson gson;
    //1 INICIAR RECARGA
    //-1 DETENER RECARGA
    //2 VER RECARGA ACTIVA
    //0 VER DETALLE
    public static int operacion = 0;
    /**
     * Static flag; onCreate resets it to false only when the extras carry operacion 0, and while
     * it is true the detail branch of loadOperation is skipped.
     */
    public static boolean staterecarga = false;
    public Recarga_Detail_Conector_Activity() {
        super();
    }
    public void loadOperation(){
        // The detail branch needs operacion <= 0, staterecarga false, and both conector and
        // selectedPoiId non-null. Example: operacion 0 with the "poirecarga" extra missing sets no
        // layout at all. On a fresh instance conector is assigned only for operation 0, so -1
        // falls through to its own branch.
        if( (operacion > 0) || staterecarga || conector == null || selectedPoiId == null ) {
        }else{
            // setContentView must come before prepareView, which looks up the toolbar views in the
            // new layout.
            setContentView(R.layout.recarga_detail_conector_activity);
            setToolbarTitle(this.getString(R.string.recarga_detail_conector_activity_title));
            prepareView();
            connector_id=conector.getId();
            evse_uid=conector.getEvseId();
            location_id=selectedPoiId.getIdStore();
            gesoperator.getDataConector();
        }
        if(operacion == 1){
            setContentView(R.layout.recarga_state_activity);
            setToolbarTitle(this.getString(R.string.recarga_active_activity_title));
            prepareView();
            //ACTIVAR RECARGA
            initRecarga();
        }
        if(operacion == -1){
            setContentView(R.layout.recarga_state_activity);
            setToolbarTitle(this.getString(R.string.recarga_inactive_activity_title));
            prepareView();
            //DESACTIVAR RECARGA
            stopRecarga();
        }
        if(operacion == 2){
            // With operation 2 and no RecargaActiva extra, no layout is set and no request is
            // made.
            if(recargaActiva!=null) {
                setContentView(R.layout.recarga_detail_conector_activity);
                setToolbarTitle(this.getString(R.string.recarga_detail_conector_activity_title));
                prepareView();
                connector_id=recargaActiva.getConnector_id();
                evse_uid=recargaActiva.getEvse_uid();
                location_id=recargaActiva.getLocation_id();
                gesoperator.getDataConector();
            }else{

            }
        }
    }

    /**
     * When the extras lack "operacion", the static value left by an earlier instance is kept.
     * Example: an earlier instance ran operation 1 and the new intent has no key, so the start
     * flow runs again.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson=new Gson();
        // GesOperator must exist before loadOperation, because operations 0 and 2 call
        // getDataConector on it; it is built with the session language and token.
        gesoperator = new GesOperator(this, this.session.getLanguage(), this.session.getToken());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if(getIntent() != null && getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras();
            if(extras.containsKey("operacion")) {
                operacion = extras.getInt("operacion",0);
                if (operacion == 0){
                    staterecarga = false;
                }
            }

            if(operacion == 0){
                if (extras.containsKey("filterType")){
                    conector = (ChargePointConnector) extras.getSerializable("filterType");
                }else conector = null;
                if (extras.containsKey("poirecarga")){
                    selectedPoiId = gson.fromJson(extras.getString("poirecarga",""),ByDPoi.class);
                }else selectedPoiId = null;
            }

            if(operacion == 2 || operacion == -1){
                // Operations 2 and -1 read a RecargaActiva from the same "filterType" key that
                // operation 0 uses for a ChargePointConnector.
                recargaActiva = (RecargaActiva) extras.getSerializable("filterType");
            }

        }



        loadOperation();

    }

    /**
     * Also assigns back, the view every timeout is posted to; if this has not run, the setTimer
     * methods do nothing.
     */
    private void prepareView() {
        back =(ImageView)findViewById(R.id.toolbar_home_imageView);
        back.setVisibility(View.INVISIBLE);
        ImageView actionView = (ImageView) findViewById(R.id.toolbar_action_View_recarga);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // The close action is hidden while a start or stop is in progress, which leaves no
        // in-screen way to finish the activity.
        if(operacion == 1 || operacion == -1){
            actionView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Reuses the launching intent, or a new empty one, as the RESULT_OK data, so the caller gets
     * the original extras back.
     */
    private void returnResult(){
        tolog("SET returnResult()");
        Intent i = getIntent();
        if(i == null){
            i = new Intent();
        }
        setResult(RESULT_OK,i);
    }

    @Override
    public void onBackPressed() {
        returnResult();
        super.onBackPressed();
    }




    public void showDataConnector(){
        new InfoDataConector(this);
    }

    /**
     * Returns true within 2000 metres. Example: 2000.9 m truncates to 2000 and passes, while
     * 2001.2 m truncates to 2001 and fails; with no current location or no POI it returns false.
     */
    public boolean checkProximity(){
        if(BaseActivity.currentLocation != null && selectedPoiId != null) {

            int distancia = getDistancia(BaseActivity.currentLocation,selectedPoiId.getPosition());
            if(distancia <= 2000){
                return true;
            }
        }
        return false;
    }

    /**
     * Location.distanceTo returns metres as a float, and the int cast truncates it. The provider
     * strings are only labels for the two Location objects.
     */
    public int getDistancia(LatLng source, LatLng dest) {
        Location locationA = new Location("centromapa");

        locationA.setLatitude(source.latitude);
        locationA.setLongitude(source.longitude);

        Location locationB = new Location("estremomapa");

        locationB.setLatitude(dest.latitude);
        locationB.setLongitude(dest.longitude);

        return (int)(locationA.distanceTo(locationB));
    }

    /**
     * Maps "1", "2" and "3" to localized texts, and any other code gets the same text as "3";
     * state must be non-null, since a switch on a null String throws.
     */
    public String getStateDescription(String state){
        String returnvalue;
        switch (state){
            case "1":
                returnvalue = this.getString(R.string.recarga_conector_state_available);
                break;
            case "2":
                returnvalue = this.getString(R.string.recarga_conector_state_not_available);
                break;
            case "3":
                returnvalue = this.getString(R.string.recarga_conector_state_out_service);
                break;
            default:
                returnvalue = this.getString(R.string.recarga_conector_state_out_service);
                break;
        }
        return returnvalue;
    }

    /**
     * Returns the hex colour for codes "1" to "3" and null for any other code, so callers must
     * handle null.
     */
    public String getColorState(String state){
        String returnvalue=null;
        switch (state){
            case "1":
                returnvalue = "#4caf50";
                break;
            case "2":
                returnvalue = "#d32f2f";
                break;
            case "3":
                returnvalue = "#909090";
                break;
            default:
                break;
        }
        return returnvalue;
    }

    /**
     * Start activation times out after 61 s. Posting the same Runnable again queues another run,
     * and removeCallbacks in onDestroy clears every pending one.
     */
    public void setTimerStartActivation(){
        tolog("timer post setTimerStartActivation");
        if(back!=null)
        back.postDelayed(startActivationTask,61000);//timeout activacion 1 minuto y 1 segundos
    }

    private void onCheckRecargaActivation() {
        tolog("timer post onCheckRecargaActivation");
        if(initRecargainfo != null) initRecargainfo.onCheckRecargaActivation();
    }

    /**
     * The private constructor limits creation to the enclosing class, which makes one instance in
     * startActivationTask.
     */
    public class TaskControlStartActivation implements Runnable{

        private TaskControlStartActivation() {}

        @Override
        public void run() {
            onCheckRecargaActivation();
        }
    }

    /**
     * Start confirmation times out after 30 s and then asks initRecargainfo to check the
     * confirmation.
     */
    public void setTimerStartConfirmation(){
        tolog("timer post setTimerStartConfirmation");
        if(back!=null)
            back.postDelayed(startConfirmationTask,30000);//timeout start confirmation 30s
    }

    public class TaskControlStartConfirmation implements Runnable{

        private TaskControlStartConfirmation() {}

        @Override
        public void run() {
            tolog("timer post TaskControlStartConfirmation");
            onchekRecargaStartConfirmation();
        }
    }

    private void onchekRecargaStartConfirmation(){
        tolog("timer post onchekRecargaStartConfirmation");
        if(initRecargainfo != null) initRecargainfo.onchekRecargaStartConfirmation();
    }

    /**
     * Stop activation times out after 60 s, then asks stopRecargainfo to check.
     */
    public void setTimerStopActivation(){
        tolog("timer post setTimerStopActivation");
        if(back!=null)
            back.postDelayed(stopActivationTask,60000);//timeout activacion 1 minuto
    }

    private void onCheckRecargaStopActivation() {
        if(stopRecargainfo != null) stopRecargainfo.onCheckRecargaStopActivation();
    }

    public class TaskControlStopActivation implements Runnable{

        private TaskControlStopActivation() {}

        @Override
        public void run() {
            onCheckRecargaStopActivation();
        }
    }

    /**
     * Stop confirmation times out after 30 s, then asks stopRecargainfo to check.
     */
    public void setTimerStopConfirmation(){
        tolog("timer post setTimerStopConfirmation");
        if(back!=null)
            back.postDelayed(stopConfirmationTask,30000);//timeout stop confirmation 30s
    }

    private void onCheckRecargaStopConfirmation() {
        if(stopRecargainfo != null) stopRecargainfo.onCheckRecargaStopConfirmation();
    }

    public class TaskControlStopConfirmation implements Runnable{

        private TaskControlStopConfirmation() {}

        @Override
        public void run() {
            onCheckRecargaStopConfirmation();
        }
    }
   /**
    * Only operation 1 creates this helper, so the start callbacks below are ignored in every other
    * operation.
    */
   private void initRecarga(){
        initRecargainfo = new InfoInitRecarga(this);
   }

    public void onRecargaStartKO(){
        if(initRecargainfo != null) initRecargainfo.onRecargaStartKO();
    }

    /**
     * The StateRecarga argument is not used; only the success is forwarded.
     */
    public void onRecargaStartOK(StateRecarga state){
        if(initRecargainfo != null) initRecargainfo.onRecargaStartOK();
    }

    public void onRecargaStoptKO(){
        if(stopRecargainfo != null) stopRecargainfo.onRecargaStoptKO();
    }

    public void onRecargaStopOK(){
        if(stopRecargainfo != null) stopRecargainfo.onRecargaStopOK();
    }

    public void onRecargaActive(){
        if(initRecargainfo != null) initRecargainfo.onRecargaActive();
    }

    public void onRecargaActiveKO(){
        if(initRecargainfo != null) initRecargainfo.onRecargaActiveKO();
    }

    //stop
    private void stopRecarga(){
        stopRecargainfo = new InfoStopRecarga(this);
    }

    /**
     * As with onRecargaStartOK, the state argument is dropped.
     */
    public void onRecargaStopCallOK(StateRecarga state){
        if(stopRecargainfo != null) stopRecargainfo.onRecargaStopCallOK();
    }

    public void onRecargaStopCallKO(){
        if(stopRecargainfo != null) stopRecargainfo.onRecargaStopCallKO();
    }

    public void onRecargaStopConfirmated(){
        if(stopRecargainfo != null) stopRecargainfo.onRecargaStopConfirmated();
    }

    public void onRecargaStopConfirmatedKO(){
        if(stopRecargainfo != null) stopRecargainfo.onRecargaStopConfirmatedKO();
    }

    /**
     * A failed MQTT connection is handled exactly like a failed start confirmation.
     */
    public void onConectMQTTfail(){
        onRecargaStartConfirmatedKO();
    }

    public void onRecargaStartConfirmated(){
        if(initRecargainfo != null) initRecargainfo.onRecargaStartConfirmated();
    }

    public void onRecargaStartConfirmatedKO(){
        if(initRecargainfo != null) initRecargainfo.onRecargaStartConfirmatedKO();
    }

    /**
     * Both checks always run. A client in unpaid state returns false without navigating if the
     * second check passes. The second check sends the user to UpgradePromotionsSelectionActivity
     * unless the client is in neither the DORA nor the LITE group, has a payment method, and the
     * app configuration requires payment verification.
     */
    public boolean checkstatusClient() {
        boolean statusOK = true;
        Client client = CachedData.getInstance(this).getClient();
        boolean isVerifyPaymentMethod = cache.getAppConfiguration().isVerifyPaymentMethod();
        tolog("client medio pago verificado "+isVerifyPaymentMethod);
        if(hasImpagoState(client)) {
            tolog("client impago ");
            statusOK = false;
        }
        if(!Client.checkClientColective(Client.AGRUPACION_DORA, client)&&!Client.checkClientColective(Client.AGRUPACION_LITE, client) && client.getMedioPago() != null && isVerifyPaymentMethod) {

        }else{
            statusOK = false;
            NavigationHandler.startActivityAnimated(this, UpgradePromotionsSelectionActivity.class,false);
        }
        return statusOK;
    }

    /**
     * A non-null item first passes selectedPoiId to savepoi, then becomes recargaActiva before the
     * helper is told the start succeeded; a null item reports failure.
     */
    public void setRecargaActive(RecargaActiva item) {
        if(item != null) {
            savepoi(selectedPoiId);
            recargaActiva = item;
            if (initRecargainfo != null) initRecargainfo.onRecargaInitedOK();
        }else {
            if (initRecargainfo != null) initRecargainfo.onRecargaInitedKO();
        }
    }

    /**
     * recargaActiva goes under "filterType", the key RecargaFinishActicity reads, with request
     * code 123123; the field is cleared only after it has been put in the bundle.
     */
    public void finishRecargaInfo() {

        Bundle args = new Bundle();
        args.putSerializable("filterType", recargaActiva);
        Gson gson = new Gson();
        NavigationHandler.startActivityAnimated(this,RecargaFinishActicity.class,args,false,true,123123);
        recargaActiva = null;
    }

    @Override
    public String getTrackableScreenName() {
        return "Recarga_Detail_Conector_Activity";
    }

    /**
     * Finishing GesOperator and removing all four timeout Runnables keeps any of them from
     * reaching this activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        if(gesoperator != null) {
            gesoperator.finish();
            gesoperator = null;
        }
        if(back != null) {
            back.removeCallbacks(startActivationTask);
            back.removeCallbacks(startConfirmationTask);
            back.removeCallbacks(stopActivationTask);
            back.removeCallbacks(stopConfirmationTask);
        }
        tolog("ON DESTROY CONECTOR ACTIVITY");
        super.onDestroy();
    }

}
