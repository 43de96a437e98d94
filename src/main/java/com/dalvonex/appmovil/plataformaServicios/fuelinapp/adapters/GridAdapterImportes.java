/*
 * Shows the station's preset amounts (data.getImportesDefinidos()) as selectable tiles for
 * FuelSelectionImporteActivity. Each holder stores its bound position. A tap makes that position
 * posselected, turns activation on, repaints all tiles and hands the raw amount string to
 * activity.importefromadapter. Tiles have three looks: selected (agua_marina with white text),
 * enabled (white with soft grey text) and disabled (light grey), the last used after reset until
 * the next tap.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelSelectionImporteActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;

public class GridAdapterImportes extends RecyclerView.Adapter<GridAdapterImportes.ImportesViewHolder> {

    private final FuelStationInfo data;
    /**
     * Index of the selected amount, or -1 for none, compared with each tile's position in update.
     */
    public int posselected = -1;

    private final FuelSelectionImporteActivity activity;

    /**
     * True after construction and after any tap; reset sets it false so that unselected tiles are
     * drawn disabled.
     */
    private boolean activation;


    public GridAdapterImportes (FuelSelectionImporteActivity act, FuelStationInfo data) {

        this.activity = act;
        this.data = data;
        activation=true;
    }

    @Override
    public int getItemCount() {

        return data.getImportesDefinidos().length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ImportesViewHolder holder, int position) {
        String iterator=data.getImportesDefinidos()[position];
        holder.update(iterator, position);
    }

    @Override
    public ImportesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vi = LayoutInflater .from(parent.getContext())
                .inflate(R.layout.grid_adapter_fuel_importes_view, parent, false);
        return new ImportesViewHolder(vi);
    }

    /**
     * Clears the selection and redraws every tile in the disabled look, and a later tap on any
     * tile enables them all again.
     */
    public void reset (){
        posselected=-1;
        activation=false;
        notifyDataSetChanged();
    }


    public class ImportesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        public TextView tx_fuel_surtidor ;
        public int position;

        public ImportesViewHolder(View itemView) {

            super(itemView);

            tx_fuel_surtidor = (TextView) itemView.findViewById(R.id.tx_fuel_surtidor);

            // The holder is stored as the view's tag so that onClick can recover it, together with
            // the position saved by update.
            itemView.setTag(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            activation=true;

            ImportesViewHolder surhol = (ImportesViewHolder)view.getTag();
            int pos = surhol.position;
            posselected = pos;
            notifyDataSetChanged();
            // The amount is read at the new posselected and passed on unchanged as a string.
            String importe = data.getImportesDefinidos()[posselected];
            activity.importefromadapter(importe);
            // llamar al pay con el valor.
        }

        public void update(String item, int position) {

            this.position=position;
            // Each amount string must parse as a double, and the cast to int drops the decimals,
            // e.g. "20.75" is shown as "20 €".
            double importedbl = Double.parseDouble(data.getImportesDefinidos()[position]);

            tx_fuel_surtidor.setText(""+(int)importedbl+" €");

            // The selected look takes precedence over activation, so after a tap only the chosen
            // tile is agua_marina.
            if(position==posselected)
            {
                GradientDrawable gdw = new GradientDrawable();
                int back = activity.getResources().getColor(R.color.agua_marina);
                gdw.setColor(back);
                gdw.setShape(GradientDrawable.RECTANGLE);
                gdw.setCornerRadius(10);
                gdw.setStroke(1, back);
                tx_fuel_surtidor.setBackground(gdw);
                tx_fuel_surtidor.setTextColor(Color.WHITE);
            }
            else if (activation==true)
            {
                int grey = activity.getResources().getColor(R.color.white);
                GradientDrawable gdw = new GradientDrawable();
                gdw.setColor(grey);
                gdw.setShape(GradientDrawable.RECTANGLE);
                gdw.setCornerRadius(10);
                gdw.setStroke(1, grey);
                tx_fuel_surtidor.setBackground(gdw);
                int negro_soft = Color.parseColor("#969696");

                tx_fuel_surtidor.setTextColor(negro_soft);

            }
            else {
// deshabilitados
                int gris = Color.parseColor("#f2f2f2");

                GradientDrawable gdw = new GradientDrawable();
                gdw.setColor(gris);
                gdw.setShape(GradientDrawable.RECTANGLE);
                gdw.setCornerRadius(10);
                gdw.setStroke(1, gris);
                tx_fuel_surtidor.setBackground(gdw);
                int letragris = Color.parseColor("#bfbfbf");

                tx_fuel_surtidor.setTextColor(letragris);

            }


        }
    }

}
