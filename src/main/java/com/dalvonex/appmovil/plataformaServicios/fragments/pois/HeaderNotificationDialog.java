/*
 * A notification dialog tied to a POI header fragment, which it keeps in a final field: confirming
 * dismisses the dialog, while cancelling takes no action of its own.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments.pois;

import android.content.Context;

import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

public class HeaderNotificationDialog extends NotificationDialog {


    private final PoiHeaderFragment headerFragment;

    public HeaderNotificationDialog(PoiHeaderFragment fragment, Context context) {
        super(context);
        headerFragment = fragment;

    }

    @Override
    public void onConfirmClick() {
        dismiss();
    }

    @Override
    public void onCancelClick() {

    }


}
