/*
 * Connects a view's click to the conditions dialog's confirm handler. The listener runs nothing
 * else, so any dismissal or follow-up is up to onConfirmClick.
 */
package app.ui.dialogs;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.dialogs.ConditionsNotificationDialog;

public final class ConditionsConfirmClickListener implements View.OnClickListener {
    // parameters

    public final ConditionsNotificationDialog dialog;


    public ConditionsConfirmClickListener(ConditionsNotificationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.onConfirmClick();
    }

}
