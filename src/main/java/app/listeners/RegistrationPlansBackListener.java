/*
 * Click handler for the registration plans screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.RegistrationPlansActivity;

public final class RegistrationPlansBackListener implements View.OnClickListener {

    public final RegistrationPlansActivity activity;

    public RegistrationPlansBackListener(RegistrationPlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
