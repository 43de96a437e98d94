/*
 * Click handler for the expenses screen that picks the next screen from the cached client, opening
 * either the private zone or the movement configuration screen through NavigationHandler's
 * animated start.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.activities.MovimientoConfigurationActivity;
import com.dalvonex.appmovil.activities.PrivateZoneActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ExpensesActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class ExpensesPrivateZoneListener implements View.OnClickListener {
    public final ExpensesActivity activity;

    public ExpensesPrivateZoneListener(ExpensesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Clients with a personal profile go to the private zone, others to its configuration
        if (activity.cache.getClient() != null && activity.cache.getClient().getPersonalClient() != null) {
            NavigationHandler.startActivityAnimated(activity, PrivateZoneActivity.class);
        } else {
            NavigationHandler.startActivityAnimated(activity, MovimientoConfigurationActivity.class);
        }
    }
}
