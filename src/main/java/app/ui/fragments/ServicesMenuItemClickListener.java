/*
 * Handles taps on a services menu entry. It first reports the click to HomeMenuHandler by item id,
 * then either refreshes the map already on screen, opens the map activity, or opens the item's own
 * target. HomeMenuHandler supplies both that target class and its extras, looked up by the same
 * id.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.dalvonex.appmovil.api.CallHandler;
import com.dalvonex.appmovil.plataformaServicios.activities.BaseMapActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.MapsAroundMeActivity;
import com.dalvonex.appmovil.plataformaServicios.fragments.ServicesMenuFragment;
import com.dalvonex.appmovil.plataformaServicios.uiModels.MenuItem;
import com.dalvonex.appmovil.plataformaServicios.utils.HomeMenuHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class ServicesMenuItemClickListener implements View.OnClickListener {
    // parameters

    public final ServicesMenuFragment servicesFragment;
    public final MenuItem menuItem;
    /**
     * Used only to decide whether the tap goes to the map flow; the class that the generic branch
     * opens comes from HomeMenuHandler.
     */
    public final Class targetClass;


    public ServicesMenuItemClickListener(ServicesMenuFragment servicesFragment
            , MenuItem menuItem, Class targetClass) {
        this.servicesFragment = servicesFragment;
        this.menuItem = menuItem;
        this.targetClass = targetClass;
    }

    @Override
    public final void onClick(View view) {
        HomeMenuHandler.triggerMenuItemClickEvent(menuItem.getId());

        // The map flow needs a target class assignable from MapsAroundMeActivity and a host that
        // is a BaseMapActivity; for example, a null target or a host of another kind falls through
        // to the generic navigation below.
        if (targetClass != null
                && targetClass.isAssignableFrom(MapsAroundMeActivity.class)
                && servicesFragment.getActivity() != null
                && servicesFragment.getActivity() instanceof BaseMapActivity) {

            // The extras are fetched once and used by both map branches; they may be null, in
            // which case no filter value is passed to updatePois.
            Bundle extrasBundle = HomeMenuHandler.getItemTargetExtras(menuItem.getId());
            if (servicesFragment.getActivity() instanceof MapsAroundMeActivity) {
                // Si ja hem entrat en aquesta activitat (pantalla mapa) actualitzem les dades i filtratge
                CallHandler.getInstance().clearAll();

                ((MapsAroundMeActivity) servicesFragment.getActivity()).updatePois(extrasBundle != null ? extrasBundle.getString("filtro") : null, true);
                // The selection is updated after updatePois, so the highlighted item matches the
                // filter that was just applied.
                servicesFragment.selectItem(menuItem.getId());
            } else {
                // When the host is a map activity of another kind, the map activity is started
                // with the item's extras instead of being refreshed in place.
                NavigationHandler.startActivityAnimated(servicesFragment.getContext(), MapsAroundMeActivity.class, extrasBundle, true);
            }

        } else {
            // Any other item opens the class HomeMenuHandler maps to its id, including when
            // targetClass is set but is not a map target.
            NavigationHandler.startActivityAnimated(servicesFragment.getContext(), HomeMenuHandler.getItemTarget(menuItem.getId()), HomeMenuHandler.getItemTargetExtras(menuItem.getId()), true);

        }
    }

}
