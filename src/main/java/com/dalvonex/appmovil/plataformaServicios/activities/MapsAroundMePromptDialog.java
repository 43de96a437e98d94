/*
 * Asks the user to go to the vehicles screen. Declining saves a preference through the activity's
 * persistent data so the popup is not shown again, and accepting opens MyVehiclesActivity.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;

import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public class MapsAroundMePromptDialog extends SimpleTextDialog {

    private final MapsAroundMeActivity activity;

    public MapsAroundMePromptDialog(MapsAroundMeActivity activity, Context context) {
        super(context);
        this.activity = activity;

    }

    @Override
    public void onCancelClick() {
        // The preference is saved only when the activity has persistent data; the dialog is
        // dismissed in both cases.
        if (activity.persistentData != null) {
            activity.persistentData.saveShowPopUpPreferences(false);
        }
        dismiss();
    }

    @Override
    public void onConfirmClick() {
        NavigationHandler.startActivityAnimated(activity, MyVehiclesActivity.class, false);
        dismiss();
    }
}
