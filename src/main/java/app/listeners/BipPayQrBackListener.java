/*
 * Click handler for the BipPay QR code screen that sends any tap to that activity's onBackPressed,
 * the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayQRCodeActivity;

public final class BipPayQrBackListener implements View.OnClickListener {

    public final BipPayQRCodeActivity activity;

    public BipPayQrBackListener(BipPayQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
