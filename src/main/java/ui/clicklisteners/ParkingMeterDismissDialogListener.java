/*
 * Click handler that dismisses the dialog given at construction whenever the attached view is
 * tapped, and changes nothing else.
 */
package ui.clicklisteners;

import android.app.Dialog;
import android.view.View;

public final class ParkingMeterDismissDialogListener implements View.OnClickListener {

    public final Dialog dialog;

    public ParkingMeterDismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
