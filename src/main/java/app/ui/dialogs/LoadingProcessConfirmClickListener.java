/*
 * Routes a view's click to the loading-process dialog's confirm handler. The listener does not
 * dismiss the dialog, so closing it depends on onConfirmClick.
 */
package app.ui.dialogs;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.dialogs.LoadingProcessDialog;

public final class LoadingProcessConfirmClickListener implements View.OnClickListener {
    // parameters

    public final LoadingProcessDialog dialog;


    public LoadingProcessConfirmClickListener(LoadingProcessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.onConfirmClick();
    }

}
