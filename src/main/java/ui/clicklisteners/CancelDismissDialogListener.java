/*
 * Click handler that dismisses the dialog given at construction whenever the attached view is
 * tapped, changing nothing else.
 */
package ui.clicklisteners;

import android.app.Dialog;
import android.view.View;

public final class CancelDismissDialogListener implements View.OnClickListener {

    public final Dialog dialog;

    public CancelDismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
