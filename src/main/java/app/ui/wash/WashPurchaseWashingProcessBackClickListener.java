/*
 * Sends a tap on the back control of the washing process screen to the activity's onBackPressed,
 * so any back handling defined there also runs for this button.
 */
package app.ui.wash;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.wash.WashPurchaseWashingProcessActivity;

public final class WashPurchaseWashingProcessBackClickListener implements View.OnClickListener {
    // parameters

    public final WashPurchaseWashingProcessActivity activity;


    public WashPurchaseWashingProcessBackClickListener(WashPurchaseWashingProcessActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        activity.onBackPressed();
    }

}
