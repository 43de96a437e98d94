/*
 * Opens the registration activity from the payment methods list when its register view is tapped.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BipPayRegisterActivity;
import com.dalvonex.appmovil.plataformaServicios.fragments.PaymentMethodsListFragment;
import com.dalvonex.appmovil.plataformaServicios.pay.MyPaymentMethodsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class PaymentMethodsListRegisterClickListener implements View.OnClickListener {
    // parameters

    public final PaymentMethodsListFragment fragment;


    public PaymentMethodsListRegisterClickListener(PaymentMethodsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Bundle parameters = new Bundle();
        // The origin is always the simple class name of MyPaymentMethodsActivity, whatever
        // activity actually hosts the fragment.
        parameters.putString("OriginActivity", MyPaymentMethodsActivity.class.getSimpleName());
        // The fragment supplies the context; the two booleans and the number 55016 are passed
        // through to NavigationHandler as given.
        NavigationHandler.startActivityAnimated(fragment.getContext(), BipPayRegisterActivity.class, parameters, false, true, 55016);
    }

}
