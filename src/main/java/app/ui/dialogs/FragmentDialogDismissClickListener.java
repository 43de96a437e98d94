/*
 * Closes the fragment dialog when the view is tapped, without calling any handler first, unlike
 * the notification listeners that run a callback before dismissing.
 */
package app.ui.dialogs;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.dialogs.FragmentDialog;

public final class FragmentDialogDismissClickListener implements View.OnClickListener {
    // parameters

    public final FragmentDialog dialog;


    public FragmentDialogDismissClickListener(FragmentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

}
