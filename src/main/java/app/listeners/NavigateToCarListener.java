/*
 * Click handler that hands each tap to the held parking meter map activity's navigateToCar and
 * does nothing else itself.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MapsParkingMeterActivity;

public final class NavigateToCarListener implements View.OnClickListener {

    public final MapsParkingMeterActivity activity;

    public NavigateToCarListener(MapsParkingMeterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.navigateToCar();
    }
}
