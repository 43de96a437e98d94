/*
 * Backs a grid of fuel dispensers. setSurtidores keeps only entries whose numeric estado is 1 to 7
 * or 11, and getView draws each one as a rounded label showing its surtidorDomsId. The filtered
 * list and posselected are shared by every method. Each view carries its position as its tag, and
 * onClick reads that tag to pick an entry. A tap is kept only for an entry whose estado contains
 * "2"; it then calls the activity's enableBt and redraws, and getSelection returns the current
 * pick or null.
 */
package com.dalvonex.appmovil.plataformaServicios.fuelinapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.FuelDispenserActivity;
import com.dalvonex.appmovil.plataformaServicios.fuelinapp.model.FuelStationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class GridAdapterSurtidores extends BaseAdapter implements View.OnClickListener  {
    /**
     * Holds the filtered entries, not the list passed to setSurtidores; it starts empty, so
     * getCount is 0 before the first update.
     */
    public List<FuelStationInfo> fuelStationInfo;
    /**
     * Used to inflate views, read colours and call enableBt when a selectable dispenser is tapped.
     */
    public FuelDispenserActivity activity;
    /**
     * Holds a position in the filtered list, or -1 when nothing is picked. setSurtidores resets
     * it to -1, so a refresh clears the selection.
     */
    public int posselected = -1;
    public GridAdapterSurtidores(FuelDispenserActivity activity){
        this.activity = activity;
        this.fuelStationInfo = new ArrayList<>();
    }

    //overridden methods
    @Override
    public int getCount() {
        return fuelStationInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return fuelStationInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the filtered list is rebuilt.
        return i;
    }


    //method to update the list
    public void setSurtidores(List<FuelStationInfo> surtidores){
        //solo se muestran surtidores en estado 1 a 7 o 11

        ListIterator<FuelStationInfo> it = surtidores.listIterator();
        // A fresh list is built, so the caller's list is only read. A null or non-numeric estado
        // makes Integer.parseInt throw out of the loop, leaving this partly built list in place
        // with no reset and no redraw.
        fuelStationInfo = new ArrayList<>();
        while (it.hasNext()){
            FuelStationInfo si = it.next();
            // Example: estados "2", "8" and "11" keep the first and third entries; 0, 8, 9, 10 and
            // any number above 11 are dropped.
            switch(Integer.parseInt(si.getEstado())){
                case 2:
                case 11:
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    fuelStationInfo.add(si);
                    break;
            }
        }
        posselected = -1;
        notifyDataSetChanged();
    }

    public FuelStationInfo getSelection() {
        // Returns null for -1 or any index outside the current list, so callers must handle null.
        if(fuelStationInfo!=null&& posselected>=0&& posselected<fuelStationInfo.size()){
            return fuelStationInfo.get(posselected);
        }
        return null;
    }


    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View grid = view;
        // Reuses the recycled view when the grid passes one; otherwise it inflates a new one
        // without a parent.
        if(grid == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            grid = inflater.inflate(R.layout.grid_adapter_fuel_surtidores_view, null);
        }
        FuelStationInfo item = fuelStationInfo.get(i);
        TrackableActivity.tolog("SURTIDORES "+i+"  "+item.toString());
        TextView text = grid.findViewById(R.id.tx_fuel_surtidor);
        text.setText(item.getSurtidorDomsId());
        // The tag and listener are set on every bind because a recycled view may have carried
        // another position.
        grid.setTag(i);
        grid.setOnClickListener(this);
        // Every branch below sets both the background and the text colour, so a recycled view
        // never keeps an earlier highlight. The list holds only these states, so every view
        // reaches a branch.
        if(i==posselected){
            int color = activity.getResources().getColor(R.color.agua_marina);

// Create our corner shape
            GradientDrawable shape =  new GradientDrawable();
            shape.setColor(color);
            shape.setShape(GradientDrawable.RECTANGLE);

            // We use this shape for the border
            shape.setCornerRadius(10);
            shape.setStroke(1, color);
            text.setBackground(shape);
            text.setTextColor(Color.WHITE);


        }else{
            // States other than 2 are drawn greyed out; they stay in the grid, but onClick rejects
            // them.
            switch(Integer.parseInt(item.getEstado())){

                case 11:
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:{
                    //NO SE PUEDE SELECCIONAR ESTE SURTIDOR
                    int color = Color.parseColor("#f2f2f2");
                    int txcolor = Color.parseColor("#969696");

// Create our corner shape
                    GradientDrawable shape =  new GradientDrawable();
                    shape.setColor(color);
                    shape.setShape(GradientDrawable.RECTANGLE);

                    // We use this shape for the border
                    shape.setCornerRadius(10);
                    shape.setStroke(1, color);
                    text.setBackground(shape);
                    text.setTextColor(txcolor);

                    break;
                }
                case 2:{
                    int color = activity.getResources().getColor(R.color.white);
                    // Create our corner shape
                    GradientDrawable shape =  new GradientDrawable();
                    shape.setColor(color);
                    shape.setShape(GradientDrawable.RECTANGLE);

                    // We use this shape for the border
                    shape.setCornerRadius(10);
                    shape.setStroke(1, color);
                    text.setBackground(shape);
                    text.setTextColor(Color.BLACK);
                break;}

            }
        }

        return grid;
    }

    @Override
    public void onClick(View view) {
        int previous = this.posselected;
        // The tag is the Integer set in getView, unboxed here.
        this.posselected= (int)view.getTag();
        FuelStationInfo selected = getSelection();
        if(selected!=null){
            // Accepted only if the estado text contains a 2; among the kept states, that is state
            // 2.
            if(selected.getEstado().contains("2")){
                activity.enableBt();
                notifyDataSetChanged();
                return;
            }
        }
        // Rejected tap: the old selection is restored and nothing is redrawn, so the grid looks
        // unchanged.
        this.posselected = previous;
    }
}
