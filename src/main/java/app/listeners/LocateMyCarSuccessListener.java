/*
 * Success callback for a location task that stores the returned position in DataHolder as a
 * LatLng, then asks the car-locating activity to compute its route.
 */
package app.listeners;

import android.location.Location;

import com.dalvonex.appmovil.plataformaServicios.activities.LocateMyCarActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LocateMyCarSuccessListener implements OnSuccessListener {
    public final LocateMyCarActivity activity;

    public LocateMyCarSuccessListener(LocateMyCarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result is cast because the untyped OnSuccessListener delivers an Object; a
        // non-Location result would throw ClassCastException.
        Location location = (Location) result;
        // Only refresh the route when a last known location is available
        if (location != null) {
            DataHolder.setLast_location(new LatLng(location.getLatitude(), location.getLongitude()));
            activity.getRoute();
        }
    }
}
