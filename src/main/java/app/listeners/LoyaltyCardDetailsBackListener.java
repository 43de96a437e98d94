/*
 * Click handler for the loyalty card details screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.LoyaltyCardDetailsActivity;

public final class LoyaltyCardDetailsBackListener implements View.OnClickListener {

    public final LoyaltyCardDetailsActivity activity;

    public LoyaltyCardDetailsBackListener(LoyaltyCardDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
