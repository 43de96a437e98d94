/*
 * Lists a connector's additional tariffs, each row showing the tariff type as a heading above a
 * nested list of its price entries. The tariff list is taken once from the connector info at
 * construction. Each bound row gets a new Tarifas_Datos_Adapter for that tariff's entries, and
 * that adapter nests a list of restrictions per entry in turn.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.ChargePointConnectorInfo;

import java.util.List;

public class TarifasRecargaAdapter extends BaseAdapter {

    public Recarga_Detail_Conector_Activity activity;
    public ChargePointConnectorInfo conectorInfo;
    public List<ChargePointConnectorInfo.TarifaAdicional> tarifas;

    public TarifasRecargaAdapter(Recarga_Detail_Conector_Activity activity, ChargePointConnectorInfo conectorInfo) {
        this.activity = activity;
        this.conectorInfo = conectorInfo;
        // conectorInfo and its tariff must be non-null here. The list is read once, so replacing
        // it later inside the info object does not reach this adapter.
        this.tarifas = this.conectorInfo.getTarifa().getTarifasAdicional();
    }

    @Override
    public int getCount() {
        return tarifas.size();
    }

    @Override
    public ChargePointConnectorInfo.TarifaAdicional getItem(int i) {
        return tarifas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        View vi = view;

        if(vi == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vi = inflater.inflate(R.layout.tatifas_recarga_adapter_item, null);


        }

        ChargePointConnectorInfo.TarifaAdicional tarifa = tarifas.get(position);
        TextView txr_activacion_title = vi.findViewById(R.id.recarga_tx_precio_activacion_title);

        String type = tarifa.getTipo();

        // A missing or empty type hides the heading with GONE and clears its text, so a recycled
        // row keeps no old heading.
        if((type!=null)&&!type.isEmpty()){

            txr_activacion_title.setVisibility(View.VISIBLE);
            txr_activacion_title.setText(type);
        } else {
            txr_activacion_title.setText("");
            txr_activacion_title.setVisibility(View.GONE);
        }

        List<ChargePointConnectorInfo.DatosTarifa> tarifas_datos_list = tarifa.getDatosTarifa();
        ListView lista = vi.findViewById(R.id.recarga_datos_tarifas_list);
        lista.setFastScrollAlwaysVisible(false);
        // Each bind creates a new inner adapter, so a recycled row's nested list shows only this
        // tariff's entries.
        Tarifas_Datos_Adapter adapter = new Tarifas_Datos_Adapter(activity,tarifas_datos_list);
        lista.setAdapter(adapter);

        return vi;
    }
}
