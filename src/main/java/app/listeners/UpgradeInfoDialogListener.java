/*
 * Click handler that builds a new UpgradeInfoDialog on each tap, passing the held activity as both
 * constructor arguments. It fills in the upgrade request text with accept and cancel labels from
 * string resources, then shows the dialog.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.UpgradeInfoActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.UpgradeInfoDialog;
import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;

public final class UpgradeInfoDialogListener implements View.OnClickListener {

    public final UpgradeInfoActivity activity;

    public UpgradeInfoDialogListener(UpgradeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NotificationDialog mDialog = new UpgradeInfoDialog(activity, activity);
        mDialog.setMessages(activity.getString(R.string.request_upgrade_petition_dialog_text), activity.getString(R.string.accept), activity.getString(R.string.cancel));
        mDialog.show();
    }
}
