/*
 * Notification dialog for the route screen: confirming only closes it, and cancelling leaves it
 * open and does nothing.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;

import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

public class RouteNotificationDialog extends NotificationDialog {

    public RouteNotificationDialog(MapsRouteActivity activity, Context context) {
        super(context);
    }

    @Override
    public void onConfirmClick() {
        dismiss();
    }

    @Override
    public void onCancelClick() {
        // Do nothing
    }
}
