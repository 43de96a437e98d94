/*
 * Closes the simple text dialog on tap without calling its confirm or cancel handlers, which gives
 * a way out that runs no callback.
 */
package app.ui.dialogs;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.dialogs.SimpleTextDialog;

public final class SimpleTextDismissClickListener implements View.OnClickListener {
    // parameters

    public final SimpleTextDialog dialog;


    public SimpleTextDismissClickListener(SimpleTextDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

}
