package com.dalvonex.appmovil.plataformaServicios.dialogs;

import android.content.Context;
import android.widget.ProgressBar;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.utils.Common_operations;

import app.ui.dialogs.ConditionsConfirmClickListener;

/**
 * Esta clase hereda de 'NotificationDialog'. Mientras esta cargando ('setLoadingViews' con el
 * parametro = true) se desactiva el 'cancelButton' y aparece una 'animacion' sobre el 'confirmButton';
 * cuando se llama a 'setLoadingViews' con el parametro = false, 'cancelButton' se activa, la
 * 'animacion' desaparece y se llama al metodo 'updateViews' de 'NotificationDialog'(superClase).
 */
public abstract class ConditionsNotificationDialog extends NotificationDialog {
    private boolean loading;
    private ProgressBar progressBar;

    public ConditionsNotificationDialog(Context context) {
        this(context, R.layout.conditions_dialog);
    }

    public ConditionsNotificationDialog(Context context, int layoutId) {
        super(context, layoutId);
        // confirmButton comes from the superclass, so this listener can only be attached after
        // super(context, layoutId).
        confirmButton.setOnClickListener(new ConditionsConfirmClickListener (this));
    }

    public void setLoadingViews(boolean loading) {
        this.loading = loading;
        updateViews();
    }

    @Override
    public void updateViews() {
        // While loading, the superclass updateViews is not called. It runs again once loading is
        // set to false.
        if (loading) {
            progressBar = Common_operations.attachPlaceHolderProgressBar(confirmButton, R.color.agua_marina, 48, 8);
            this.cancelButton.setEnabled(false);
        } else {
            // Removes the progress bar saved by the last loading call, then re-enables cancel.
            Common_operations.removePlaceHolderProgressBar(progressBar);
            this.cancelButton.setEnabled(true);
            super.updateViews();
        }
    }

}
