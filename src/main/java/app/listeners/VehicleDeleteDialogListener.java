/*
 * Click handler that shows a vehicle delete confirmation. Each tap creates a new
 * VehicleDeleteDialog with the details activity as both arguments, sets the confirmation text with
 * remove and cancel labels from string resources, and shows it.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.VehicleDetailsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.VehicleDeleteDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

public final class VehicleDeleteDialogListener implements View.OnClickListener {

    public final VehicleDetailsActivity activity;

    public VehicleDeleteDialogListener(VehicleDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final NotificationDialog mDialog = new VehicleDeleteDialog(activity, activity);
        mDialog.setMessages(activity.getString(R.string.delete_vehicle_confirmation_text), activity.getString(R.string.remove), activity.getString(R.string.cancel));
        mDialog.show();
    }
}
