/*
 * Click handler for the new payment method screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.NewPaymentMethodActivity;

public final class NewPaymentMethodBackListener implements View.OnClickListener {

    public final NewPaymentMethodActivity activity;

    public NewPaymentMethodBackListener(NewPaymentMethodActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
