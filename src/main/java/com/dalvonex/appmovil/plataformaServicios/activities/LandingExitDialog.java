/*
 * Confirmation dialog whose confirm button passes a back press to its LandingActivity and then
 * closes; cancel does nothing.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;

import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

public class LandingExitDialog extends NotificationDialog {

    private final LandingActivity activity;

    public LandingExitDialog(LandingActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onConfirmClick() {
        // Closes an open authentication panel, or otherwise ends the activity through
        // finishAffinity.
        activity.onBackPressed();
        dismiss();
    }

    @Override
    public void onCancelClick() {}
}
