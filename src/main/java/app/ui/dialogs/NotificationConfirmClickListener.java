/*
 * Handles a confirm tap on a notification dialog by running its confirm callback and then closing
 * the dialog.
 */
package app.ui.dialogs;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

public final class NotificationConfirmClickListener implements View.OnClickListener {
    // parameters

    public final NotificationDialog dialog;


    public NotificationConfirmClickListener(NotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The confirm handler runs before dismiss, so it acts while the dialog is still open.
        dialog.onConfirmClick();
        dialog.dismiss();
    }

}
