/*
 * Click handler on the profile screen that opens the notifications screen through
 * NavigationHandler's animated start, passing false as its third argument in the same way as the
 * help listener.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MyProfileActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.NotificationsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class MyProfileNotificationsListener implements View.OnClickListener {
    public final MyProfileActivity activity;

    public MyProfileNotificationsListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NavigationHandler.startActivityAnimated(activity, NotificationsActivity.class, false);
    }
}
