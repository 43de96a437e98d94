/*
 * Click handler for the Movimiento configuration screen that sends any tap to that activity's
 * onBackPressed, the same method the system back key calls.
 */
package ui.clicklisteners;

import android.view.View;

import com.dalvonex.appmovil.activities.MovimientoConfigurationActivity;

public final class MovimientoBackPressListener implements View.OnClickListener {

    public final MovimientoConfigurationActivity activity;

    public MovimientoBackPressListener(MovimientoConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
