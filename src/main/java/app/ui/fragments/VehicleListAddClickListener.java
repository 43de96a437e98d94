/*
 * Opens the vehicle details activity with no extras when the add control in the vehicle list is
 * tapped.
 */
package app.ui.fragments;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.VehicleDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.fragments.VehicleListFragment;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class VehicleListAddClickListener implements View.OnClickListener {
    // parameters

    public final VehicleListFragment fragment;


    public VehicleListAddClickListener(VehicleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // The bundle is null, and the booleans and the number 1234 are passed through to
        // NavigationHandler as given.
        NavigationHandler.startActivityAnimated(fragment.getContext(), VehicleDetailsActivity.class, null,
                false, true, 1234);
    }

}
