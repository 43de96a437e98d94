/*
 * Click handler that makes a button on the purchase PIN screen act like Back by delegating to the
 * activity's onBackPressed.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.PurchasePinActivity;

public final class PurchasePinBackListener implements View.OnClickListener {
    public final PurchasePinActivity activity;

    public PurchasePinBackListener(PurchasePinActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
