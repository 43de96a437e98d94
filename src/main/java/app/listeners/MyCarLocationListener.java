/*
 * Click handler that opens the car-location screen through NavigationHandler. It passes the camera
 * position of the activity's googleMap as it stands at click time, so that map must be assigned
 * before any tap.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class MyCarLocationListener implements View.OnClickListener {

    public final MapsAroundMeActivity activity;

    public MyCarLocationListener(MapsAroundMeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NavigationHandler.startMyCarLocationActivity(activity, activity.googleMap.getCameraPosition());
    }
}
