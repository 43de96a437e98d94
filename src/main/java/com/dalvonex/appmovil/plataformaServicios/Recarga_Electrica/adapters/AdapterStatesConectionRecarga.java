/*
 * Renders the connection steps on the charge-point connector detail screen, one row per
 * StatesRecargaConections item. Each item's started, finished and result flags become a title
 * colour, a spinner or a result icon. The adapter reads the list the activity passes in by
 * position and keeps a reference to it rather than its own copy, so changes to that list appear
 * once the list view rebinds. The activity also supplies the layout inflater.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.Recarga_Detail_Conector_Activity;
import com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model.StatesRecargaConections;

import java.util.ArrayList;

public class AdapterStatesConectionRecarga extends BaseAdapter {

    public Recarga_Detail_Conector_Activity activity;
    public ArrayList<StatesRecargaConections> items;
    public int coloron;
    public int coloroff;
    public int colortransparent;

    /**
     * Resolves two palette colours and a fully transparent colour once at construction, through
     * the activity's resources.
     */
    public AdapterStatesConectionRecarga(Recarga_Detail_Conector_Activity activity,  ArrayList<StatesRecargaConections> items) {
        this.activity = activity;
        this.items = items;
        coloron = activity.getResources().getColor(R.color.agua_marina);
        coloroff = activity.getResources().getColor(R.color.dark_red);

        colortransparent = Color.parseColor("#00000000");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A new row is inflated only when the list view has no recycled one to pass in. A recycled
        // row still holds the previous item's state, so each branch below sets visibility
        // explicitly.
        if(vi == null) {

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vi = inflater.inflate(R.layout.adapter_states_conection_recarga_item, null);


        }

        StatesRecargaConections item = items.get(position);

        TextView txtle = (TextView) vi.findViewById(R.id.tx_stateslist_tit);
        ImageView img  = (ImageView) vi.findViewById(R.id.img_states_list);
        ProgressBar pbar = (ProgressBar)vi.findViewById(R.id.pbar_state_list);

        txtle.setText(item.getTitle());

        if(item.isInited()){
            txtle.setTextColor(Color.parseColor("#2b2b2b"));
        }else{
            txtle.setTextColor(Color.parseColor("#969696"));
        }

        // Both branches hide the icon, which clears any result icon left on a recycled row. Only a
        // started step shows the spinner.
        if(item.isInited()){

            img.setVisibility(View.INVISIBLE);
            pbar.setVisibility(View.VISIBLE);
        }else{
            img.setVisibility(View.INVISIBLE);
            pbar.setVisibility(View.INVISIBLE);
        }
        // A finished step overrides the spinner set above. For example, inited and finished with
        // state true ends with the spinner hidden and the success icon visible; with state false
        // the error icon shows instead.
        if(item.isFinis()){

            pbar.setVisibility(View.INVISIBLE);

            if(item.isState())
                img.setImageResource(R.drawable.ic_connection_step_success);
            else
                img.setImageResource(R.drawable.ic_connection_step_error);


            img.setVisibility(View.VISIBLE);
        }

        // The row's tag holds the bound item, so code with only the view can reach it.
        vi.setTag(item);

        return vi;
    }
}
