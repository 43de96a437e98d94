/*
 * Fills the connector detail screen of Recarga_Detail_Conector_Activity from the activity's
 * conectorInfo: image, type, EVSE reference, power, tariff text, state, activation cost, fixed
 * price, and the restriction and tariff lists. The constructor hides the root layout and runs
 * showData once, and showData reveals the layout at the end. It also decides whether the
 * start-charge button is shown and enabled. That choice uses the connector state together with the
 * activity's static operacion and staterecarga fields and BaseActivity.recargaActiva. Clicking the
 * button checks the client and then proximity before starting the operation.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.views;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters.ListRestriccionesAdapter;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters.TarifasRecargaAdapter;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.ChargePointConnectorInfo;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

import app.common.base.strings.DebugLog;
import com.squareup.picasso.Picasso;

public class InfoDataConector {
    private Button purchaseButton;
    public ChargePointConnectorInfo conectorInfo;
    public Recarga_Detail_Conector_Activity activity;
    public View vista;

    /**
     * Copies conectorInfo from the activity at construction, so the activity must load it before
     * this object is built.
     */
    public InfoDataConector(Recarga_Detail_Conector_Activity activity){
        this.activity = activity;
        vista = activity.findViewById(R.id.root_layout);
        vista.setVisibility(View.INVISIBLE);
        this.conectorInfo = activity.conectorInfo;
        showData();
    }

    public void showData(){
        tolog("CONECTOR INFO "+conectorInfo.toString());

        final ImageView icono = activity.findViewById(R.id.image_conector);
        final Picasso imageLoader = Picasso.get();

        String uriLogo = conectorInfo.getUrl_imagen();
        // Picasso loads the image asynchronously. Because the callback is null, success or failure
        // of the load is not observed here.
        imageLoader.load(uriLogo).into(icono, null);

        TextView txnameconestor = activity.findViewById(R.id.txdetail_conector_name);
        txnameconestor.setText(conectorInfo.getTipo_connector());
        // Evse
        TextView txivse = activity.findViewById(R.id.txdetail_conector_evse);
        String refevse = conectorInfo.getPhysical_reference();
        // Hides the EVSE line for a null or empty reference instead of leaving a blank row.
        if(refevse != null && !refevse.isEmpty()){txivse.setText(refevse);txivse.setVisibility(View.VISIBLE);}
        else txivse.setVisibility(View.GONE);
        // Potencia
        String potencia = conectorInfo.getPotencia();
        TextView txpotencia = activity.findViewById(R.id.txdetail_conector_potencia);

        // Double.valueOf runs only after the null and empty checks. For example, "22" shows
        // "22kW", while "0" hides the view.
        if(potencia != null && !potencia.isEmpty() && Double.valueOf(potencia) > 0){
            txpotencia.setText(potencia+ "kW");
            txpotencia.setVisibility(View.VISIBLE);
        }
        else txpotencia.setVisibility(View.GONE);

        // Tarifa descrip
        TextView txtarifadescrip = activity.findViewById(R.id.txdetail_conector_tarifa);
        String tarifaSelected = conectorInfo.getTxt_tarifa();
        if(tarifaSelected != null && !tarifaSelected.isEmpty()){
            txtarifadescrip.setText(tarifaSelected);
            txtarifadescrip.setVisibility(View.VISIBLE);
        }
        else txtarifadescrip.setVisibility(View.GONE);

        // Estado disponibilidad
        TextView estadoconer = activity.findViewById(R.id.txdetail_conector_estado);
        String stateconector = conectorInfo.getEstado();
        if(stateconector != null){
            estadoconer.setText(activity.getStateDescription(stateconector));
            // getColorState gives "#RRGGBB" for the known states and null for any other, which keeps the text colour.
            String colorStr = activity.getColorState(stateconector);
            if (colorStr != null) estadoconer.setTextColor(Color.parseColor(colorStr));
            estadoconer.setVisibility(View.VISIBLE);
        }
        else estadoconer.setVisibility(View.GONE);

        /**
         * Se visibiliza solo si se puede o no cargar y si el conector está ocupado o cargando
         * a efectos de dar información
         */
        purchaseButton = activity.findViewById(R.id.bt_init_recarga);
        purchaseButton.setVisibility(View.GONE);
        // The listener is attached even though the button starts hidden; the block below decides
        // whether the button becomes visible.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If checkstatusClient returns false, the click ends here; proximity is checked
                // only after it passes. When the user is near and no charge is running
                // (staterecarga false), operacion is set to 1 before loadOperation. That value
                // also keeps the button hidden on a later showData, because visibility needs
                // operacion 0.
                boolean nouserregister = activity.checkstatusClient();
                if (!nouserregister) return;
                nouserregister = activity.checkProximity();
                if(nouserregister){
                    if (!Recarga_Detail_Conector_Activity.staterecarga) {
                        Recarga_Detail_Conector_Activity.operacion = 1;
                        activity.loadOperation();

                    }
                }
                else{
                    tolog("RECARGA USER NOT PROXIMO AL POI ");
                    if (!activity.isFinishing()) {
                        String message = activity.getString(R.string.recarga_out_proximity);
                        // Constructing the dialog shows it. With both flags false, its close
                        // button only dismisses it.
                        DialogRecarga recarga = new DialogRecarga(activity, 0, message, false, false);
                    }
                    //  Control de PROXIMIDAD
                }

            }
        });

        // The button is visible and enabled only when puedeCargar is exactly "true", the state is
        // "1" and operacion is 0. For example, state "2" with operacion 0 leaves it visible but
        // disabled, while a null state or any other operacion hides it.
        if (conectorInfo.getPuedeCargar().contentEquals("true") && stateconector != null && stateconector.contentEquals("1")
                && Recarga_Detail_Conector_Activity.operacion == 0) {
            //active the button and make it visible
            purchaseButton.setEnabled(true);
            purchaseButton.setVisibility(View.VISIBLE);
        } else {
            purchaseButton.setEnabled(false);
            if(stateconector != null && Recarga_Detail_Conector_Activity.operacion == 0){//disable button
                purchaseButton.setVisibility(View.VISIBLE);
            }
            else //make button invisible
                purchaseButton.setVisibility(View.GONE);
        }

        /**
         *  Esta activa o te puede ser una recarga
         * */
        if(Recarga_Detail_Conector_Activity.operacion == 2 || BaseActivity.recargaActiva != null){
            TextView txinformacion = activity.findViewById(R.id.tx_recarga_aviso_recarga_activa);
            if(conectorInfo != null){
                if(conectorInfo.getEstado() == null){
                    txinformacion.setVisibility(View.GONE);
                }else txinformacion.setVisibility(View.VISIBLE);
            }
            purchaseButton.setVisibility(View.GONE);
        }


        // Coste activacion
        TextView txtitlecostevalue = activity.findViewById(R.id.recarga_tx_coste_activacion_title);
        TextView txvalueactivacion = activity.findViewById(R.id.recarga_tx_coste_activacion_value);
        String costecomision = conectorInfo.getTarifa().getComision();
        if(costecomision != null && !costecomision.isEmpty()){
            txtitlecostevalue.setVisibility(View.VISIBLE);
            // Appends the euro sign to the raw string, so "0.50" shows "0.50€". When the value is
            // null or empty, both the title and the value are hidden.
            txvalueactivacion.setText(costecomision + "€");
        }else{
            txtitlecostevalue.setVisibility(View.GONE);
            txvalueactivacion.setVisibility(View.GONE);
        }

        // Precio fijo
        TextView txvalueprecintaucioncost = activity.findViewById(R.id.recarga_tx_preciofijo_value);
        TextView txtitleprecioinacucion = activity.findViewById(R.id.recarga_tx_preciofijo_title);

        String preciofijo = conectorInfo.getTarifa().getPrecio_fijo();
        if(preciofijo != null && !preciofijo.isEmpty()){
            txtitleprecioinacucion.setVisibility(View.VISIBLE);
            txvalueprecintaucioncost.setText(preciofijo + "€");
        }else{
            txvalueprecintaucioncost.setVisibility(View.GONE);
            txtitleprecioinacucion.setVisibility(View.GONE);
        }

        ListView listviewrestricciones = activity.findViewById(R.id.lista_restricciones_tarifa);
        listviewrestricciones.setAdapter(new ListRestriccionesAdapter(activity,conectorInfo.getTarifa().getRestricciones()));

        ListView listviewtarifas = activity.findViewById(R.id.recarga_lista_tarifas);
        listviewtarifas.setAdapter(new TarifasRecargaAdapter(activity,conectorInfo));

        // Reveals the root last so the layout is never seen while its views are still being
        // filled.
        vista.setVisibility(View.VISIBLE);
    }

    public void tolog(String message){
        DebugLog.log(" InfoDataConector ", message);
    }

}
