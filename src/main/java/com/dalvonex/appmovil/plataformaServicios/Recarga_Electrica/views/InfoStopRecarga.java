/*
 * Runs the screen that stops an active electric charge. The constructor fills the connector
 * details from BaseActivity.recargaActiva, builds a four-step status list shown through
 * AdapterStatesConectionRecarga, marks the first step as started and asks activity.gesoperator to
 * stop the charge. The activity then reports each stage through the OK/KO callbacks in the order
 * load, confirmation, activation. Each OK closes its step and starts the next one, and each KO
 * closes its step as failed and shows the button. The onCheck methods turn a step that started but
 * never finished into a failure, and the button's action depends on whether every step succeeded.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters.AdapterStatesConectionRecarga;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.StatesRecargaConections;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

import app.common.base.strings.DebugLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InfoStopRecarga implements View.OnClickListener {
    /**
     * Owning activity, used for view lookups, string resources, the stop request and the KO and
     * finish callbacks.
     */
    public Recarga_Detail_Conector_Activity activity;


    private ArrayList<StatesRecargaConections> statesRecargaConections;
    /**
     * The four step objects are created in getStatesInitRecarga and are the same instances held in
     * the adapter's list, so changing them and calling notifyDataSetChanged refreshes their rows.
     */
    public StatesRecargaConections  stateLoad;
    public StatesRecargaConections  stateActivation;
    public StatesRecargaConections  stateConfirmation;
    public StatesRecargaConections  stateInited;
    private Button purchaseButton;

    /**
     * True only after evaluateStates sees all three stop steps succeed; onClick reads it to choose
     * between finishing and going back.
     */
    private boolean stateoperationresult;

    private AdapterStatesConectionRecarga adapterstates;

    public InfoStopRecarga(Recarga_Detail_Conector_Activity activity) {
        this.activity = activity;
        tolog("INICIANDO STOP RECARGA");
        stateoperationresult = false;
        // showInfo must run first because it creates stateLoad and adapterstates, which
        // stopRecarga dereferences.
        showInfo();
        stopRecarga();
    }



    /**
     * Closes the load step as successful and starts the confirmation step; the button stays hidden
     * because the sequence is still running.
     */
    public void onRecargaStopCallOK() {
        this.stateLoad.setFinis(true);
        this.stateLoad.setState(true);
        this.stateLoad.setTitle(activity.getString(R.string.recarga_states_a_stop_ok));
        this.stateConfirmation.setInited(true);
        adapterstates.notifyDataSetChanged();
    }

    /**
     * Closes the load step as failed and reveals the button, which still carries the "back" text
     * set in showInfo, so tapping it calls onBackPressed.
     */
    public void onRecargaStopCallKO() {
        this.stateLoad.setFinis(true);
        this.stateLoad.setState(false);
        this.stateLoad.setTitle(activity.getString(R.string.recarga_states_a_stop_fail));
        adapterstates.notifyDataSetChanged();
        this.purchaseButton.setVisibility(View.VISIBLE);
        this.purchaseButton.setEnabled(true);
        stateoperationresult = false;
    }


    /**
     * Closes the confirmation step as successful and starts the activation step.
     */
    public void onRecargaStopConfirmated() {
        this.stateConfirmation.setFinis(true);
        this.stateConfirmation.setState(true);
        this.stateConfirmation.setTitle(activity.getString(R.string.recarga_states_b_init_ok));
        this.stateActivation.setInited(true);
        adapterstates.notifyDataSetChanged();
    }

    public void onRecargaStopConfirmatedKO() {
        this.stateConfirmation.setFinis(true);
        this.stateConfirmation.setState(false);
        this.stateConfirmation.setTitle(activity.getString(R.string.recarga_states_b_stop_fail));
        adapterstates.notifyDataSetChanged();
        this.purchaseButton.setVisibility(View.VISIBLE);
        this.purchaseButton.setEnabled(true);
        stateoperationresult = false;
    }

    /**
     * Closes the activation step as successful, starts the final step and lets evaluateStates
     * decide the outcome from all three results.
     */
    public void onRecargaStopOK() {
        this.stateActivation.setFinis(true);
        this.stateActivation.setTitle(activity.getString(R.string.recarga_states_c_stop_ok));
        this.stateActivation.setState(true);
        this.stateInited.setInited(true);
        adapterstates.notifyDataSetChanged();
        evaluateStates();
    }

    public void onRecargaStoptKO() {
        this.stateActivation.setFinis(true);
        this.stateActivation.setTitle(activity.getString(R.string.recarga_states_c_stop_fail));
        this.stateActivation.setState(false);
        adapterstates.notifyDataSetChanged();
        this.purchaseButton.setVisibility(View.VISIBLE);
        this.purchaseButton.setEnabled(true);
        stateoperationresult = false;
    }

    /**
     * Only when load, confirmation and activation all report success is the final step closed and
     * the button relabelled "finish"; otherwise the button keeps "back". Either way the button
     * becomes visible and enabled.
     */
    private void evaluateStates() {
        if (stateLoad.isState() && stateConfirmation.isState() && stateActivation.isState()) {
            stateoperationresult = true;
            this.stateInited.setFinis(true);
            this.stateInited.setState(true);
            adapterstates.notifyDataSetChanged();
            purchaseButton.setText(activity.getString(R.string.finish));
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setEnabled(true);
        }else{
            stateoperationresult = false;
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setEnabled(true);
        }

    }

    /**
     * Builds the steps in display order: load, confirmation, activation, then the final step,
     * which no callback starts until activation succeeds.
     */
    private ArrayList<StatesRecargaConections> getStatesInitRecarga() {
        statesRecargaConections = new ArrayList<StatesRecargaConections>();
        stateLoad = new StatesRecargaConections(activity.getString(R.string.recarga_states_a_stop),"load",false,false,false);
        stateConfirmation = new StatesRecargaConections(activity.getString(R.string.recarga_states_b_init),"confirmation",false,false,false);
        stateActivation = new StatesRecargaConections(activity.getString(R.string.recarga_states_c_stop),"conexion",false,false,false);
        stateInited = new StatesRecargaConections(activity.getString(R.string.recarga_states_d_stop),"arranque",false,false,false);

        statesRecargaConections.add(stateLoad);
        statesRecargaConections.add(stateConfirmation);
        statesRecargaConections.add(stateActivation);
        statesRecargaConections.add(stateInited);

        return statesRecargaConections;
    }


    private void showInfo() {
        // Reads BaseActivity.recargaActiva without a null check, so an active charge must be set
        // before this object is built.
        TextView namePoi = ((TextView) activity.findViewById(R.id.txnamepoiconector));
        namePoi.setText(BaseActivity.recargaActiva.getNombre());

        ImageView imageConector = (ImageView) activity.findViewById(R.id.image_conector);
        Picasso.get().load(BaseActivity.recargaActiva.getUrlImagenConnector()).into(imageConector, null);


        TextView nameConector = ((TextView) activity.findViewById(R.id.txdetail_conector_name));
        nameConector.setText(BaseActivity.recargaActiva.getTipoConnector());

        String physicalReference = BaseActivity.recargaActiva.getPhysicalReference();
        TextView nameEvse = ((TextView) activity.findViewById(R.id.txdetail_conector_evse));
        // The EVSE row shows only for a non-null, non-empty physical reference; otherwise it is
        // removed from the layout with GONE.
        if (physicalReference != null && !physicalReference.isEmpty()) {
            nameEvse.setText(physicalReference);
            nameEvse.setVisibility(View.VISIBLE);
        } else {
            nameEvse.setVisibility(View.GONE);
        }

        Double potencia =0.0;
        TextView power= (TextView) activity.findViewById(R.id.txdetail_conector_potencia);
        if(potencia>0.0){
            power.setText(String.valueOf(potencia)+"kW");
            power.setVisibility(View.VISIBLE);
        }else{
            power.setVisibility(View.GONE);
        }


        ListView listadapterstates = (ListView) activity.findViewById(R.id.recarga_lista_states);
        statesRecargaConections = getStatesInitRecarga();
        adapterstates = new AdapterStatesConectionRecarga(activity, statesRecargaConections);
        listadapterstates.setAdapter(adapterstates);

        // The button starts hidden with the "back" text. It only appears after a failure or after
        // evaluateStates runs, and this object handles its clicks.
        purchaseButton = ((Button) activity.findViewById(R.id.bt_state_recarga));
        purchaseButton.setText(activity.getString(R.string.back));
        purchaseButton.setVisibility(View.GONE);
        purchaseButton.setOnClickListener(this);



    }

    /**
     * Marks the load step as started and refreshes the list before sending the stop request, so
     * the first row shows progress while the request runs.
     */
    private void stopRecarga() {
        this.stateLoad.setInited(true);
        adapterstates.notifyDataSetChanged();
        activity.gesoperator.doStopRecarga();
    }

    /**
     * Only a step that has started but not finished is reported as failed. A step that never
     * started, or one already closed by an OK or KO callback, is left alone.
     */
    public void onCheckRecargaStopActivation() {
        if (this.stateActivation.isInited()) {

            if (!stateActivation.isFinis()) {
                activity.onRecargaStoptKO();
            }
        }
    }

    public void onCheckRecargaStopConfirmation(){
        if (this.stateConfirmation.isInited()) {

            if (!stateConfirmation.isFinis()) {
                activity.onRecargaStopConfirmatedKO();
            }
        }
    }

    /**
     * Finishes through the activity after a full success; in every other case it acts like the
     * back key.
     */
    @Override
    public void onClick(View v) {
        if(stateoperationresult)
            activity.finishRecargaInfo();
        else
            activity.onBackPressed();
    }



    public void tolog(String s) {
        DebugLog.logMessage("InfoStopRecarga ",s);
    }
}
