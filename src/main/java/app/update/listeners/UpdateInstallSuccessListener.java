/*
 * Handles the result of a Play Core app update info request. When the reported install status is
 * DOWNLOADED, it asks the update manager to show the snackbar that completes the update; any other
 * status does nothing.
 */
package app.update.listeners;

import com.dalvonex.appmovil.updateapp.GoogleUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.util.Objects;

public final class UpdateInstallSuccessListener implements OnSuccessListener {
    public final GoogleUpdateManager updateManager;

    @Override
    public final void onSuccess(final Object result) {
        // The raw listener receives Object, and the cast requires the task to yield AppUpdateInfo.
        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) result;

        // Fails with a NullPointerException before the status check if no manager was supplied.
        Objects.requireNonNull(updateManager);
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            updateManager.popupSnackbarForCompleteUpdate();
        }
    }

    public UpdateInstallSuccessListener(final GoogleUpdateManager updateManager) {
        this.updateManager = updateManager;
    }
}
