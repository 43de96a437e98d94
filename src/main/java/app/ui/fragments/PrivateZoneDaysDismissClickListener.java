/*
 * Closes a plain Android Dialog when the view is tapped; any Dialog works, not only the app's own
 * dialog classes.
 */
package app.ui.fragments;

import android.app.Dialog;
import android.view.View;

public final class PrivateZoneDaysDismissClickListener implements View.OnClickListener {
    // parameters

    public final Dialog dialog;


    public PrivateZoneDaysDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

}
