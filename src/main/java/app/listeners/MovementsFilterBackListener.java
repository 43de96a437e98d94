/*
 * Click handler for the movements filter screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MovementsFilterActivity;

public final class MovementsFilterBackListener implements View.OnClickListener {

    public final MovementsFilterActivity activity;

    public MovementsFilterBackListener(MovementsFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
