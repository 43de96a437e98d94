/*
 * Passes a confirm tap to the simple text dialog's onConfirmClick. It does not dismiss the dialog
 * itself, so closing it is up to that method.
 */
package app.ui.dialogs;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;

public final class SimpleTextConfirmClickListener implements View.OnClickListener {

    public final SimpleTextDialog dialog;


    public SimpleTextConfirmClickListener(SimpleTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.onConfirmClick();
    }

}
