/*
 * Click handler on the private-data screen that opens the payment-methods screen through
 * NavigationHandler's five-argument animated start, with a null bundle and the same false and true
 * flags as the vehicle details listener.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MyPrivateDataActivity;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class PrivateDataPaymentClickListener implements View.OnClickListener {
    public final MyPrivateDataActivity activity;

    public PrivateDataPaymentClickListener(MyPrivateDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NavigationHandler.startActivityAnimated(activity, MyPaymentMethodsActivity.class, null, false, true);
    }
}
