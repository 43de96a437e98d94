/*
 * Success callback for a location request. It stores the reported position as the shared last
 * location in DataHolder, then asks the map activity for a route to the poi captured at
 * construction.
 */
package app.listeners;

import android.location.Location;

import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.dalvonex.appmovil.plataformaServicios.utils.DataHolder;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

public final class RouteLocationSuccessListener implements OnSuccessListener {

    public final MapsAroundMeActivity activity;
    public final ByDPoi poi;

    public RouteLocationSuccessListener(MapsAroundMeActivity activity, ByDPoi poi) {
        this.activity = activity;
        this.poi = poi;
    }

    @Override
    public final void onSuccess(Object result) {
        Location location = (Location) result;
        // A successful task can still deliver a null Location. In that case no route is requested,
        // and the poi info fragment gets -1.0 with null route data.
        if (location != null) {
            DataHolder.setLast_location(new LatLng(location.getLatitude(), location.getLongitude()));
            activity.getRoute(poi);
        }
        else
            activity.poiInfoFragment.updatePoiRoute(-1.0, null);
    }
}
