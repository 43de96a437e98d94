/*
 * Shows vehicles as a single-choice list with a radio button per row, keeping one selected index
 * that drives the checked state and a heavier title font. The selection is an index into the list,
 * found with indexOf for a given Vehicle, so -1 means nothing is selected and getSelectedItem then
 * returns null. A tap on a complete vehicle changes the selection, rebinds every row and reports
 * through onItemSelected. A tap on an incomplete one reports through onIncompleteItemSelected and
 * leaves the selection unchanged. With checkValidVehicles false, every vehicle counts as complete.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehiclesSelectableAdapter extends RecyclerView.Adapter<VehiclesSelectableAdapter.ViewHolder> {

    private final Context context;
    private final List<Vehicle> items;
    /**
     * Index into items of the chosen row, or -1 when the chosen vehicle is not in the list.
     */
    private int selectedItemPosition;
    private final Listener listener;
    /**
     * When true, vehicles missing a registration, type or fuel type cannot be selected and show
     * the notification layout. Every constructor without this argument passes true.
     */
    private boolean checkValidVehicles;

    public VehiclesSelectableAdapter(Context context, Listener listener) {
        this(context, listener, new ArrayList<Vehicle>());
    }

    private VehiclesSelectableAdapter(Context context, Listener listener, List<Vehicle> items) {
        this(context, listener, items, null);
    }

    public VehiclesSelectableAdapter(Context context, Listener listener, List<Vehicle> items, Vehicle selectedVehicle) {
        this(context, listener, items, selectedVehicle, true);
    }

    public VehiclesSelectableAdapter(Context context, Listener listener, List<Vehicle> items, Vehicle selectedVehicle, boolean checkValidVehicles) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // indexOf compares using Vehicle.equals and gives -1 when selectedVehicle is not found,
        // which leaves no row checked.
        this.selectedItemPosition = items.indexOf(selectedVehicle);
        this.checkValidVehicles = checkValidVehicles;
    }

    @NonNull
    @Override
    public VehiclesSelectableAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vehicles_list_item, parent, false);
        return new VehiclesSelectableAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VehiclesSelectableAdapter.ViewHolder holder, int position) {
        holder.update(getItem(position));
    }

    public Vehicle getItem(int position) {
        // Range-checked so that -1 from indexOf, or a stale position, yields null instead of an
        // exception. update simply returns on null.
        if (items == null || position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public Vehicle getSelectedItem() {
        return getItem(selectedItemPosition);
    }

    /**
     * The public setters change the selection silently: they rebind the rows but never call the
     * listener, which only hears about taps.
     */
    public void setSelectedItem(Vehicle selectedItem) {
        setSelectedItem(selectedItem, false);
    }

    private void setSelectedItem(Vehicle selectedItem, boolean notify) {
        setSelectedItem(items.indexOf(selectedItem), notify);
    }

    public void setSelectedItem(int selectedItemPosition) {
        setSelectedItem(selectedItemPosition, false);
    }

    private void setSelectedItem(int selectedItemPosition, boolean notify) {
        this.selectedItemPosition = selectedItemPosition;
        // A full rebind is needed because the old position is not kept, and both the old and new
        // rows change their radio state and title typeface.
        notifyDataSetChanged();
        // The listener receives the new position and its vehicle, which is null when the position
        // is out of range.
        if (notify && listener != null)
            listener.onItemSelected(this.selectedItemPosition, getItem(this.selectedItemPosition));
    }

    /**
     * Rebinds every row because the flag changes each row's radio enabled state and its
     * notification layout.
     */
    public void setCheckValidVehicles(boolean checkValidVehicles) {
        this.checkValidVehicles = checkValidVehicles;
        notifyDataSetChanged();
    }

    public interface Listener {

        void onItemSelected(int position, Vehicle vehicle);

        void onIncompleteItemSelected(int position, Vehicle vehicle);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleTextView;
        public TextView subtitleTextView;
        public ImageView imageView;
        public RadioButton radioButton;
        public ViewGroup notificationLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            titleTextView = itemView.findViewById(R.id.title_textView);
            subtitleTextView = itemView.findViewById(R.id.subtitle_textView);
            radioButton = itemView.findViewById(R.id.radioButton);
            notificationLayout = itemView.findViewById(R.id.notification_layout);

        }

        /**
         * Returns true at once while checking is off; otherwise it tests the same three non-empty
         * fields. For example, a vehicle whose fuel type is "" is invalid only while
         * checkValidVehicles is true.
         */
        public boolean isValidVehicle(Vehicle vehicle) {
            return !checkValidVehicles ||
                    (vehicle != null &&
                            vehicle.getRegistration() != null && !vehicle.getRegistration().isEmpty() &&
                            vehicle.getType() != null && !vehicle.getType().isEmpty() &&
                            vehicle.getFuelType() != null && !vehicle.getFuelType().isEmpty());
        }

        @Override
        public void onClick(View v) {
            // getItem turns NO_POSITION (-1) into null. While checking is on, a null vehicle is
            // invalid and goes to onIncompleteItemSelected.
            if (isValidVehicle(getItem(getAdapterPosition()))) {
                setSelectedItem(getAdapterPosition(), true);
            } else {
                listener.onIncompleteItemSelected(getAdapterPosition(), getItem(getAdapterPosition()));
            }
        }

        public void update(Vehicle vehicle) {
            if (vehicle == null) return;

            switch ((vehicle.getType() != null ? vehicle.getType().toUpperCase() : "")) {
                case Vehicle.TYPE_VAN:
                    imageView.setImageResource(R.drawable.vehicle_van_icon);
                    break;
                case Vehicle.TYPE_TOURISM:
                    imageView.setImageResource(R.drawable.vehicle_tourism_icon);
                    break;
                case Vehicle.TYPE_MOTORCYCLE:
                    imageView.setImageResource(R.drawable.vehicle_motorcycle_icon);
                    break;
                default:
                    imageView.setImageDrawable(null);
            }

            titleTextView.setText(vehicle.getBrandAndModel(context, true));
            // The selected row's title uses the sans-serif-medium family and other rows plain
            // sans-serif, so the selection shows in the text weight as well as in the radio
            // button.
            titleTextView.setTypeface(Typeface.create((selectedItemPosition == getAdapterPosition()) ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL));

            subtitleTextView.setText(vehicle.getRegistration());

            // An incomplete vehicle gets a disabled radio button and no radio click listener. A
            // tap on the row itself still reaches onClick and is routed to
            // onIncompleteItemSelected.
            radioButton.setEnabled(isValidVehicle(vehicle));
            radioButton.setChecked(selectedItemPosition == getAdapterPosition());

            notificationLayout.setVisibility(isValidVehicle(vehicle) ? View.GONE : View.VISIBLE);

            itemView.setOnClickListener(this);
            radioButton.setOnClickListener(isValidVehicle(vehicle) ? this : null);
        }

    }

}
