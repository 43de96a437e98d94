/*
 * Click handler for the new address screen that sends any tap to that activity's onBackPressed,
 * the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.NewAddressActivity;

public final class NewAddressBackListener implements View.OnClickListener {

    public final NewAddressActivity activity;

    public NewAddressBackListener(NewAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
