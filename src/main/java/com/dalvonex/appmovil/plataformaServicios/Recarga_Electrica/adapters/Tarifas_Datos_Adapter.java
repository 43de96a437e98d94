/*
 * Lists the price entries of one tariff, each row showing the price with a euro sign and its step,
 * above a nested list of that entry's restrictions.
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

public class Tarifas_Datos_Adapter  extends BaseAdapter {
    public Recarga_Detail_Conector_Activity activity;
    public List<ChargePointConnectorInfo.DatosTarifa> tarifas_datos_list;

    /**
     * Keeps the given list by reference. It must be non-null, because getCount reads its size.
     */
    public Tarifas_Datos_Adapter(Recarga_Detail_Conector_Activity activity, List<ChargePointConnectorInfo.DatosTarifa> list) {
        this.activity = activity;
        this.tarifas_datos_list = list;
    }
    @Override
    public int getCount() {
        return tarifas_datos_list.size();
    }

    @Override
    public Object getItem(int position) {
        return tarifas_datos_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if(vi == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vi = inflater.inflate(R.layout.tatifas_datos_adapter_item, null);


        }

        ChargePointConnectorInfo.DatosTarifa tarifa = tarifas_datos_list.get(position);
        TextView txr_precio_val = vi.findViewById(R.id.recarga_tx_datos_tarifa_value);
        StringBuilder precio = new StringBuilder();

        // Builds the price text as price, euro sign, space, then step. For example, a price of
        // 0.35 with step value s reads "0.35€ s".
        precio.append(String.valueOf(tarifa.getPrecio()));
        precio.append("\u20ac");

        precio.append(" ");

        precio.append(String.valueOf(tarifa.getStep()));

        txr_precio_val.setText(precio.toString());
        ListView list_restricciones = vi.findViewById(R.id.list_recarga_datos_tarifa_restricciones);
        list_restricciones.setFastScrollAlwaysVisible(false);
        // Each bind sets a new restrictions adapter, so a recycled row shows only this entry's
        // restrictions.
        ListRestriccionesAdapter adapter = new ListRestriccionesAdapter(activity, tarifa.getRestricciones());
        list_restricciones.setAdapter(adapter);

        return vi;
    }
}
