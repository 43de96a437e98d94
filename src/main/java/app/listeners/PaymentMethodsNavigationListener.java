/*
 * Click handler that either returns to the payment methods screen or opens it. It chooses by the
 * origin recorded in the intent that launched the configuration activity.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayConfigurationActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class PaymentMethodsNavigationListener implements View.OnClickListener {

    public final BipPayConfigurationActivity activity;

    public PaymentMethodsNavigationListener(BipPayConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Goes back only when the intent has extras and the string under ORIGIN_ACTIVITY_KEY
        // equals MyPaymentMethodsActivity's simple name. Missing extras, or a missing key (which
        // yields the null default), start the screen fresh instead.
        if (activity.getIntent().getExtras() != null && MyPaymentMethodsActivity.class.getSimpleName().equals(activity.getIntent().getExtras().getString(BipPayConfigurationActivity.ORIGIN_ACTIVITY_KEY, null)))
            activity.onBackPressed();
        else
            NavigationHandler.startActivityAnimated(activity, MyPaymentMethodsActivity.class);
    }
}
