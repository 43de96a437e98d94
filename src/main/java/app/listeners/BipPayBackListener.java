/*
 * Click handler for the BipPay configuration screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayConfigurationActivity;

public final class BipPayBackListener implements View.OnClickListener {

    public final BipPayConfigurationActivity activity;

    public BipPayBackListener(BipPayConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
