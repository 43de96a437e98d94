/*
 * Click handler on the profile screen that hands logout entirely to MyProfileActivity.doLogout,
 * holding no logic or state of its own.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MyProfileActivity;

public final class MyProfileLogoutListener implements View.OnClickListener {
    public final MyProfileActivity activity;

    public MyProfileLogoutListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.doLogout();
    }
}
