package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;

import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

/**
 * Confirmation before a vehicle is deleted: confirming deletes it, cancelling closes the dialog.
 */
public class VehicleDeleteDialog extends NotificationDialog {

    private final VehicleDetailsActivity activity;

    public VehicleDeleteDialog(VehicleDetailsActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onConfirmClick() {
        activity.deleteVehicleCommunication();
    }

    @Override
    public void onCancelClick() {
        dismiss();
    }
}
