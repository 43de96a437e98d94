/*
 * Click handler that starts MyProductsActivity from the held MyDalvoNexPlansActivity through
 * NavigationHandler's animated start, always with a false flag. The clicked view is ignored, so
 * any view can share this listener.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MyDalvoNexPlansActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MyProductsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class MyProductsNavigationListener implements View.OnClickListener {

    public final MyDalvoNexPlansActivity activity;

    public MyProductsNavigationListener(MyDalvoNexPlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        NavigationHandler.startActivityAnimated(activity, MyProductsActivity.class, false);
    }
}
