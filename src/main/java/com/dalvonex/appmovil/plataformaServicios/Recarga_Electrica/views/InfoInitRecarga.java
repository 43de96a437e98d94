/*
 * Drives the progress screen shown while a charge starts. Four steps (load, confirmation,
 * connection, start-up) are listed through AdapterStatesConectionRecarga and updated as the
 * operator callbacks arrive. The constructor binds the connector header and creates the steps in
 * showInfo; initRecarga then marks the first step started and asks activity.gesoperator to start
 * the charge. Each OK callback closes its step as successful and, except for the last, starts the
 * next one. Each KO callback closes its step as failed and shows the button. The button leaves the
 * activity whatever the outcome.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InfoInitRecarga  implements View.OnClickListener {
    private ArrayList<StatesRecargaConections> statesRecargaConections;
    private AdapterStatesConectionRecarga adapterstates;
    public Recarga_Detail_Conector_Activity activity;

    private boolean stateoperationresult;
    /**
     * These are the same objects held in statesRecargaConections, so changing one and calling
     * notifyDataSetChanged updates its row.
     */
    public StatesRecargaConections stateLoad,stateConfirmation,stateActivation,stateInited;
    private Button purchaseButton;
    
    /**
     * showInfo must run before initRecarga, because it creates the step objects and the adapter
     * that initRecarga uses.
     */
    public InfoInitRecarga(Recarga_Detail_Conector_Activity activity){
        this.activity = activity;
        stateoperationresult = false;
        showInfo();
        initRecarga();
    }

    /**
     * Success needs the state flag of all four steps to be true. For example, if load,
     * confirmation and connection are true but start-up is false, the else branch runs: it still
     * shows and enables the button but keeps the back label.
     */
    private void evaluateStates() {
        if(stateLoad.isState() && stateConfirmation.isState() && stateActivation.isState() && stateInited.isState()){
            stateoperationresult = true;
            purchaseButton.setText(activity.getString(R.string.cerrar));
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setEnabled(true);
        }else {
            stateoperationresult = false;
            purchaseButton.setVisibility(View.VISIBLE);
            purchaseButton.setEnabled(true);
        }
    }

    private ArrayList<StatesRecargaConections> getStatesInitRecarga(){
        ArrayList<StatesRecargaConections> lstates = new ArrayList<>();

        // Each step starts with its title string, a label and three false flags. The callbacks
        // below change those flags through setInited, setFinis and setState.
        stateLoad = new StatesRecargaConections(
                activity.getString(R.string.recarga_states_a_init),
                "load",false,
                false,false
        );

        stateConfirmation = new StatesRecargaConections(
                activity.getString(R.string.recarga_states_b_init),
                "confirmation",false,
                false,false
        );


        stateActivation = new StatesRecargaConections(
                activity.getString(R.string.recarga_states_c_init),
                "conexion",false,
                false,false
        );


        stateInited = new StatesRecargaConections(
                activity.getString(R.string.recarga_states_d_init),
                "arranque",false,
                false,false
        );



        lstates.add(stateLoad);
        lstates.add(stateConfirmation);
        lstates.add(stateActivation);
        lstates.add(stateInited);

        return lstates;
    }
    /**
     * Iniciamos operación
     * */
    private void initRecarga() {
        stateLoad.setInited(true);
        adapterstates.notifyDataSetChanged();
        activity.gesoperator.doStartRecarga();
    }

    private void showInfo() {
        TextView txnamePoi = activity.findViewById(R.id.txnamepoiconector);
        txnamePoi.setText(activity.selectedPoiId.getTitle());

        final ImageView icono = activity.findViewById(R.id.image_conector);
        final Picasso imageLoader = Picasso.get();

        String uriLogo = activity.conectorInfo.getUrl_imagen();
        imageLoader.load(uriLogo).into(icono, null);

        TextView txnameconestor = activity.findViewById(R.id.txdetail_conector_name);
        txnameconestor.setText(activity.conectorInfo.getTipo_connector());

        TextView txivse = activity.findViewById(R.id.txdetail_conector_evse);
        String refevse = activity.conectorInfo.getPhysical_reference();
        if(refevse != null && !refevse.isEmpty()){txivse.setText(refevse);txivse.setVisibility(View.VISIBLE);}
        else txivse.setVisibility(View.GONE);

        String potencia = activity.conectorInfo.getPotencia();
        TextView txpotencia = activity.findViewById(R.id.txdetail_conector_potencia);

        // Uses the same power rule as the detail screen: "50" shows "50kW", while "0" or an empty
        // value hides the view.
        if(potencia != null && !potencia.isEmpty() && Double.valueOf(potencia) > 0){
            txpotencia.setText(potencia+ "kW");
            txpotencia.setVisibility(View.VISIBLE);
        }
        else txpotencia.setVisibility(View.GONE);
        statesRecargaConections = getStatesInitRecarga();
        ListView lsv = activity.findViewById(R.id.recarga_lista_states);
        adapterstates = new AdapterStatesConectionRecarga(activity,statesRecargaConections);
        lsv.setAdapter(adapterstates);

        purchaseButton = activity.findViewById(R.id.bt_state_recarga);
        // The button starts hidden with the back label. The result callbacks reveal it, and on
        // full success evaluateStates relabels it as cerrar.
        purchaseButton.setText(activity.getString(R.string.back));
        purchaseButton.setVisibility(View.GONE);
        purchaseButton.setOnClickListener(this);
    }
    /*
    * Cuando el operador recibe la activacion de la recarga */
    public void onCheckRecargaActivation() {
        // Acts only while the connection step has started but not finished. Once onRecargaActive
        // or onRecargaActiveKO has closed the step, a later check does nothing. Otherwise the
        // failure is routed through the activity rather than set here.
        if(stateActivation.isInited() && !stateActivation.isFinis()){
            activity.onRecargaActiveKO();
        }
    }// si no responde --- error

    public void onRecargaActive() {
        stateActivation.setFinis(true);
        stateActivation.setState(true);
        stateActivation.setTitle(activity.getString(R.string.recarga_states_c_init_ok));
        /**
         * Consideramos que toda la información es buena
        * */
        stateInited.setInited(true);
        adapterstates.notifyDataSetChanged();
    }

    public void onRecargaActiveKO() {
        stateActivation.setFinis(true);
        stateActivation.setState(false);
        stateActivation.setTitle(activity.getString(R.string.recarga_states_c_init_fail));
        adapterstates.notifyDataSetChanged();
        purchaseButton.setVisibility(View.VISIBLE);
        purchaseButton.setEnabled(true);
        stateoperationresult = false;
    }

    public void onRecargaInitedKO() {
        stateInited.setFinis(true);
        stateInited.setState(false);
        adapterstates.notifyDataSetChanged();
        purchaseButton.setVisibility(View.VISIBLE);
        purchaseButton.setEnabled(true);
        stateoperationresult = false;
    }

    public void onRecargaInitedOK() {
        stateInited.setFinis(true);
        stateInited.setState(true);
        adapterstates.notifyDataSetChanged();
        // When all four state flags are true, evaluateStates changes the button label to cerrar.
        // The following lines show and enable the button either way.
        evaluateStates();
        purchaseButton.setVisibility(View.VISIBLE);
        purchaseButton.setEnabled(true);
        stateoperationresult = true;
    }

    /**
     * Cuando el operador recibe respuesta de inicio de recarga*/
    public void onRecargaStartConfirmated() {
        stateConfirmation.setFinis(true);
        stateConfirmation.setState(true);
        stateConfirmation.setTitle(activity.getString(R.string.recarga_states_b_init_ok));
        // A successful confirmation starts the connection step. That step is closed later by
        // onRecargaActive or onRecargaActiveKO, or by onCheckRecargaActivation if it is still
        // open.
        stateActivation.setInited(true);
        adapterstates.notifyDataSetChanged();
    }

    public void onRecargaStartConfirmatedKO() {
        stateConfirmation.setFinis(true);
        stateConfirmation.setState(false);
        stateConfirmation.setTitle(activity.getString(R.string.recarga_states_b_init_fail));
        adapterstates.notifyDataSetChanged();
        purchaseButton.setVisibility(View.VISIBLE);
        purchaseButton.setEnabled(true);
        stateoperationresult = false;
    }

    public void onchekRecargaStartConfirmation() {
        // Applies the same guard as onCheckRecargaActivation, but for the confirmation step.
        if(stateConfirmation.isInited() && !stateConfirmation.isFinis()){
            activity.onRecargaStartConfirmatedKO();
        }
    }

    /**
     * Cuando se envia el inicio de recarga
     * */
    public void onRecargaStartKO() {
        // A failed first step never starts confirmation, so the later steps stay unstarted and the
        // check methods find nothing to report.
        stateLoad.setFinis(true);
        stateLoad.setState(false);
        stateLoad.setTitle(activity.getString(R.string.recarga_states_a_init_fail));
        adapterstates.notifyDataSetChanged();
        purchaseButton.setVisibility(View.VISIBLE);
        purchaseButton.setEnabled(true);
        stateoperationresult = false;
    }

    public void onRecargaStartOK() {
        stateLoad.setFinis(true);
        stateLoad.setState(true);
        stateLoad.setTitle(activity.getString(R.string.recarga_states_a_init_ok));
        stateConfirmation.setInited(true);
        adapterstates.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        /**
         * Salimos de la actividad */
        activity.onBackPressed();
    }
}
