/*
 * Click handler that makes a button on the purchase payment finish screen act like the system Back
 * key by calling the activity's onBackPressed.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.PurchaseFinishPaymentActivity;

public final class PurchaseFinishBackListener implements View.OnClickListener {
    public final PurchaseFinishPaymentActivity activity;

    public PurchaseFinishBackListener(PurchaseFinishPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
