/*
 * Click handler that starts MapsRouteActivity from the held MapsAroundMeActivity through
 * NavigationHandler's animated start, always with a false flag. The clicked view is ignored, so
 * any view can share this listener.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsRouteActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class MapsRouteNavigationListener implements View.OnClickListener {

    public final MapsAroundMeActivity activity;

    public MapsRouteNavigationListener(MapsAroundMeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NavigationHandler.startActivityAnimated(activity, MapsRouteActivity.class, false);
    }
}
