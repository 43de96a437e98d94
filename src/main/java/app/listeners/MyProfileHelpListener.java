/*
 * Click handler on the profile screen that opens the help screen through NavigationHandler's
 * animated start, with false as the third argument like the notifications listener.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.HelpActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProfileActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class MyProfileHelpListener implements View.OnClickListener {
    public final MyProfileActivity activity;

    public MyProfileHelpListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        NavigationHandler.startActivityAnimated(activity, HelpActivity.class, false);
    }
}
