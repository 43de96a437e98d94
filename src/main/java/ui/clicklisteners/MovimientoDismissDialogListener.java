/*
 * Click handler that dismisses the dialog given at construction whenever the attached view is
 * tapped, changing nothing else.
 */
package ui.clicklisteners;

import android.app.Dialog;
import android.view.View;

public final class MovimientoDismissDialogListener implements View.OnClickListener {

    public final Dialog dialog;

    public MovimientoDismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }

}
