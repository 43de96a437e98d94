/*
 * Renders filter types as a single-choice radio list and reports the chosen one to the activity.
 * positionselected holds the tag of the picked item, not an adapter position. Each bind checks the
 * radio whose item tag equals it. A row tap stores that row's tag, passes it to the activity's
 * parkingmeterViews as the active type filter, and rebinds every row so only that one stays
 * checked.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.PKListItem;

import java.util.List;

public class PKItemAdapter extends RecyclerView.Adapter<PKItemAdapter.ViewHolder> {

    /**
     * Starts at 0, so the item whose tag is 0 is checked before any tap; if no item has tag 0,
     * nothing is checked.
     */
    public int positionselected = 0;
    public MapsAroundMeActivity activity;
    public List<PKListItem> items;

    public PKItemAdapter(MapsAroundMeActivity activity, List<PKListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int tag;
        public TextView titleTextView;
        public RadioButton radioButton;

        public ViewHolder(View view) {
            super(view);
            titleTextView=(TextView) view.findViewById(R.id.txtitlepkitem);
            radioButton=(RadioButton) view.findViewById(R.id.radioButton_pk_type);
            view.setOnClickListener(this);
        }

        public void update(PKListItem item) {
            titleTextView.setText(item.getName());
            radioButton.setChecked(positionselected==item.getTag());
            // Kept on the holder so onClick knows which tag this recycled row currently shows.
            tag=item.getTag();
        }

        @Override
        public void onClick(View v) {
            positionselected=tag;
            activity.parkingmeterViews.setFilterbyTypeActive(positionselected);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);
        View v = layoutInflater.inflate(R.layout.filter_type_pk_list_item, parent, false);
        return new ViewHolder(v);
    }
}
