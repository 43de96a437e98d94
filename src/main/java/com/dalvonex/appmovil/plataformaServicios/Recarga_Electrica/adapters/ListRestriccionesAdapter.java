/*
 * Lists restriction strings, one per row, reading directly from the array it is given.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;

public class ListRestriccionesAdapter  extends BaseAdapter {

    public Recarga_Detail_Conector_Activity activity;
    public String[] restricciones;

    public ListRestriccionesAdapter(Recarga_Detail_Conector_Activity activity, String[] restricciones) {
        this.activity = activity;
        this.restricciones = restricciones;
    }
    @Override
    public int getCount() {
        // The array must be non-null; its length is the row count.
        return restricciones.length;
    }

    @Override
    public Object getItem(int position) {
        return restricciones[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled row is reused as it is, and only its text is replaced below.
        if(vi == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vi = inflater.inflate(R.layout.list_restricciones_adapter_item, null);


        }

        String restriccion = restricciones[position];
        TextView txr_restriccion = vi.findViewById(R.id.recarga_tx_datos_tarifa_restriccion);

        txr_restriccion.setText(restriccion);

        return vi;
    }

}
