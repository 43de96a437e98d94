/*
 * Shows a list of times as HH:mm rows and keeps one chosen index into that list. The caller passes
 * the list in and can swap it through setHoras. It records a pick with setSelection and reads the
 * matching Date back with getSelection. Rows set no selection themselves, so the index changes
 * only through setSelection.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.ParkimeterDateSelectionActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PKDatesAdapter extends RecyclerView.Adapter<PKDatesAdapter.ViewHolder> {

    public ParkimeterDateSelectionActivity activity;
    public List<Date> pkHoras;
    /**
     * Starts at 1, not 0, so getSelection returns the second entry until setSelection is called;
     * with fewer than two entries that call throws IndexOutOfBoundsException.
     */
    public int posSelected = 1;
    public Date selectedDate;

    public PKDatesAdapter(ParkimeterDateSelectionActivity activity, List<Date> pkHoras) {
        this.activity = activity;
        this.pkHoras = pkHoras;
    }

    public List<Date> getHoras(){
        return this.pkHoras;
    }

    @Override
    public int getItemCount() {
        return this.pkHoras.size();
    }

    public Date getSelection() {

         // Reads the list at call time, so after setHoras the same index points into the new list;
         // the result is also cached in selectedDate.
         selectedDate= this.pkHoras.get(posSelected);
        return selectedDate;
    }

    public void setHoras(List<Date> pkHoras) {
        // Empties the list held until now, which is the caller's own list from the constructor,
        // before keeping the new one, unless the same list is passed again.
        if (this.pkHoras != pkHoras) {
            this.pkHoras.clear();
        }
        this.pkHoras = pkHoras;

        // The selection index is not reset here, so it must still fit the new list before
        // getSelection is used.
        notifyDataSetChanged();
    }

    public void setSelection(int tag) {
        this.posSelected = tag;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tx_hour_item_pk;

        public Date item;
        public int position;
        public ViewHolder(View view) {
            super(view);

            tx_hour_item_pk = view.findViewById(R.id.tx_hour_item_pk);
        }

        public void update(Date item, int position) {
            this.item = item;
            this.position = position;

            // Formats in the device's default time zone, so a Date at 14:05 local time shows as
            // 14:05.
            String timeString = new SimpleDateFormat("HH:mm").format(item);

            tx_hour_item_pk.setText(timeString);
            tx_hour_item_pk.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(this.pkHoras.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);

        View v = layoutInflater.inflate(R.layout.pk_adapter_hours, parent, false);

        return new ViewHolder(v);
    }
}
