/*
 * Makes the back control on the wash purchase info error screen behave like system back by calling
 * the activity's onBackPressed, so any override there still applies.
 */
package app.ui.wash;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseInfoErrorActivity;

public final class WashPurchaseInfoErrorBackClickListener implements View.OnClickListener {
    // parameters

    public final WashPurchaseInfoErrorActivity activity;


    public WashPurchaseInfoErrorBackClickListener(WashPurchaseInfoErrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        activity.onBackPressed();
    }

}
