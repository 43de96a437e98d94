/*
 * Click handler that makes a button on the BipPay registration-finish screen act like the system
 * Back key by delegating to the activity's onBackPressed.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterFinishActivity;

public final class BipPayRegisterFinishBackListener implements View.OnClickListener {
    public final BipPayRegisterFinishActivity activity;

    public BipPayRegisterFinishBackListener(BipPayRegisterFinishActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
