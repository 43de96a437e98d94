/*
 * Shows a list of vehicles in a RecyclerView, inflating vehicles_list_item_editable for each row
 * and filling in the icon, title and registration from a Vehicle. Rows whose vehicle lacks a
 * registration, type or fuel type show the notification layout. Tapping a row passes its adapter
 * position and vehicle to the Listener. The list is either the one the caller passed or a fresh
 * empty one.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehiclesAdapter extends RecyclerView.Adapter<VehiclesAdapter.ViewHolder> {

    private final Context context;
    /**
     * Holds the same list the caller passed, not a copy, so the caller's later changes show in the
     * rows once the adapter is notified.
     */
    private final List<Vehicle> items;
    private final Listener listener;

    public VehiclesAdapter(Context context, Listener listener) {
        this(context, listener, new ArrayList<Vehicle>());
    }

    public VehiclesAdapter(Context context, Listener listener, List<Vehicle> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public VehiclesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vehicles_list_item_editable, parent, false);
        return new VehiclesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VehiclesAdapter.ViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list from the three-argument constructor gives zero rows, so onBindViewHolder is
        // never reached with it.
        return items != null ? items.size() : 0;
    }

    public interface Listener {

        void onItemSelected(int position, Vehicle vehicle);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleTextView;
        public TextView subtitleTextView;
        public ImageView imageView;
        public ViewGroup notificationLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            titleTextView = itemView.findViewById(R.id.title_textView);
            subtitleTextView = itemView.findViewById(R.id.subtitle_textView);
            notificationLayout = itemView.findViewById(R.id.notification_layout);

        }

        /**
         * True only when the vehicle and its registration, type and fuel type are all non-null and
         * non-empty. For example, a registration of "" makes it false, and update then shows the
         * notification layout.
         */
        public boolean isValidVehicle(Vehicle vehicle) {
            return vehicle != null &&
                    vehicle.getRegistration() != null && !vehicle.getRegistration().isEmpty() &&
                    vehicle.getType() != null && !vehicle.getType().isEmpty() &&
                    vehicle.getFuelType() != null && !vehicle.getFuelType().isEmpty();
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or not yet
            // laid out. The click is then dropped instead of indexing the list with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (listener != null) listener.onItemSelected(position, items.get(position));
        }

        public void update(Vehicle vehicle) {
            if (vehicle == null) return;

            // A switch over a null String throws NullPointerException, so a missing type becomes
            // "" and falls to default, which clears the icon. Other types are upper-cased before
            // they are compared with the Vehicle constants.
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
            subtitleTextView.setText(vehicle.getRegistration());

            // Visibility is set in both directions on every bind, so a recycled row does not keep
            // the warning from a previous vehicle.
            notificationLayout.setVisibility(isValidVehicle(vehicle) ? View.GONE : View.VISIBLE);

            // Setting the listener on each bind is harmless because onClick reads the current
            // adapter position rather than the bound vehicle.
            itemView.setOnClickListener(this);
        }

    }

}
