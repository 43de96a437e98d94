package app.update.listeners;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.tasks.OnSuccessListener;

public final class UpdateInstallSuccessListener implements OnSuccessListener {
    public final com.dalvonex.appmovil.updateapp.GoogleUpdateManager updateManager;

    @java.lang.Override
    public final void onSuccess(final java.lang.Object obj) {
        com.dalvonex.appmovil.updateapp.GoogleUpdateManager gum = updateManager;
        // The result is cast to AppUpdateInfo, so any other object type throws ClassCastException.
        com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo =
                (com.google.android.play.core.appupdate.AppUpdateInfo) obj;

        java.util.Objects.requireNonNull(gum);
        // Only a fully downloaded update shows the completion prompt, and every other install
        // status is ignored here.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            gum.popupSnackbarForCompleteUpdate();
        }
    }

    public UpdateInstallSuccessListener(final com.dalvonex.appmovil.updateapp.GoogleUpdateManager updateManager) {
        this.updateManager = updateManager;
    }
}
