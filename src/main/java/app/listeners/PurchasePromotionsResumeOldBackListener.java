/*
 * Click handler that makes a button on PurchasePromotionsResumeOldActivity behave like the system
 * Back key by delegating to that activity's onBackPressed method.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.PurchasePromotionsResumeOldActivity;

public final class PurchasePromotionsResumeOldBackListener implements View.OnClickListener {
    public final PurchasePromotionsResumeOldActivity activity;

    public PurchasePromotionsResumeOldBackListener(PurchasePromotionsResumeOldActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
