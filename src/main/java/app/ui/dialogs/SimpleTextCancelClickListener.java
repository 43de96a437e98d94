/*
 * Passes a cancel tap to the simple text dialog's onCancelClick. Unlike the notification cancel
 * listener, it does not call dismiss itself.
 */
package app.ui.dialogs;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;

public final class SimpleTextCancelClickListener implements View.OnClickListener {

    public final SimpleTextDialog dialog;


    public SimpleTextCancelClickListener(SimpleTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.onCancelClick();
    }

}
