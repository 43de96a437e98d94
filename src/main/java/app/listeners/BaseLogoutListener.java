/*
 * Click handler that asks the held BaseActivity to log out through doLogout on every tap,
 * whichever view was clicked.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.BaseActivity;

public final class BaseLogoutListener implements View.OnClickListener {

    public final BaseActivity activity;

    public BaseLogoutListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.doLogout();
    }
}
