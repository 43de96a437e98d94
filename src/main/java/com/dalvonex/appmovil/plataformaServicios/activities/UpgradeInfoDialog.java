/*
 * Confirmation dialog for the upgrade screen that passes the user's choice to UpgradeInfoActivity:
 * confirming starts the upgrade request, and cancelling logs the cancellation and closes the
 * dialog.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.content.Context;

import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

public class UpgradeInfoDialog extends NotificationDialog {

    /**
     * Pantalla de información de upgrade.
     */
    private final UpgradeInfoActivity activity;

    public UpgradeInfoDialog(UpgradeInfoActivity upgradeInfoActivity, Context context) {
        super(context);
        this.activity = upgradeInfoActivity;
    }

    @Override
    public void onCancelClick() {
        this.activity.notifyCancelEvent();
        dismiss();
    }

    @Override
    public void onConfirmClick() {
        // The dialog is not dismissed here; confirming only starts the request.
        this.activity.doSendUpgradePetitionCommunication();
    }

}
