/*
 * Click handler that opens the vehicle details screen from the vehicles list; it passes a null
 * bundle, so no vehicle data goes with this start, unlike the product details listener, which
 * sends JSON.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MyVehiclesActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.VehicleDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class MyVehiclesDetailsListener implements View.OnClickListener {
    public final MyVehiclesActivity activity;

    public MyVehiclesDetailsListener(MyVehiclesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NavigationHandler.startActivityAnimated(activity, VehicleDetailsActivity.class, null, false, true);
    }
}
