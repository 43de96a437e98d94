/*
 * Click handler for the upgrade process screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.UpgradeProcessActivity;

public final class UpgradeProcessBackListener implements View.OnClickListener {

    public final UpgradeProcessActivity activity;

    public UpgradeProcessBackListener(UpgradeProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
