/*
 * Click handler that makes a button on PurchasePromotionsOldActivity behave like the system Back
 * key by calling that activity's onBackPressed.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.PurchasePromotionsOldActivity;

public final class PurchasePromotionsOldBackListener implements View.OnClickListener {
    public final PurchasePromotionsOldActivity activity;

    public PurchasePromotionsOldBackListener(PurchasePromotionsOldActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
