/*
 * Makes the back control on the wash use-steps info screen run the activity's onBackPressed, so it
 * behaves exactly like the system back key.
 */
package app.ui.wash;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseUseStepsInfoActivity;

public final class WashPurchaseUseStepsBackClickListener implements View.OnClickListener {
    // parameters

    public final WashPurchaseUseStepsInfoActivity activity;


    public WashPurchaseUseStepsBackClickListener(WashPurchaseUseStepsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        activity.onBackPressed();
    }

}
