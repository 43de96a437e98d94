/*
 * Click handler for the BipPay finish-payment screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayFinishPaymentActivity;

public final class BipPayFinishBackListener implements View.OnClickListener {

    public final BipPayFinishPaymentActivity activity;

    public BipPayFinishBackListener(BipPayFinishPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
