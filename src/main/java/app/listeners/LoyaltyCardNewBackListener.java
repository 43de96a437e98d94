/*
 * Click handler for the new loyalty card screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.LoyaltyCardNewActivity;

public final class LoyaltyCardNewBackListener implements View.OnClickListener {

    public final LoyaltyCardNewActivity activity;

    public LoyaltyCardNewBackListener(LoyaltyCardNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
