/*
 * Click handler that sends any tap to the held BaseActivity's onBackPressed, the same method the
 * system back key calls.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

public final class BaseBackListener implements View.OnClickListener {

    public final BaseActivity activity;

    public BaseBackListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
