/*
 * Click handler that starts BipPayPinConfigurationActivity from the held
 * BipPayConfigurationActivity through NavigationHandler's animated start. Every click passes the
 * same constant arguments (null, false, true, 0), and the call takes no data from the clicked
 * view.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.BipPayPinConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class BipPayPinNavigationListener implements View.OnClickListener {

    public final BipPayConfigurationActivity activity;

    public BipPayPinNavigationListener(BipPayConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NavigationHandler.startActivityAnimated(activity, BipPayPinConfigurationActivity.class, null, false, true, 0);
    }
}
