/*
 * Click handler for the locate-my-car screen that sends any tap to that activity's onBackPressed,
 * the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.LocateMyCarActivity;

public final class LocateMyCarBackListener implements View.OnClickListener {

    public final LocateMyCarActivity activity;

    public LocateMyCarBackListener(LocateMyCarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
