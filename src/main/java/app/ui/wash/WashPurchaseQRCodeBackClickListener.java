/*
 * Calls the QR code activity's onBackPressed on tap, so the on-screen back control and the system
 * back key go through the same code.
 */
package app.ui.wash;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseQRCodeActivity;

public final class WashPurchaseQRCodeBackClickListener implements View.OnClickListener {
    // parameters

    public final WashPurchaseQRCodeActivity activity;


    public WashPurchaseQRCodeBackClickListener(WashPurchaseQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        activity.onBackPressed();
    }

}
