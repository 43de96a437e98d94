/*
 * Click handler that opens the savings screen from the main menu through NavigationHandler's
 * animated start, passing true as the third argument where the expenses screen's listener passes
 * false.
 */
package app.listeners;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.activities.MenuActivity;
import com.dalvonex.appmovil.plataformaServicios.savings.SavingsActivity;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;

public final class MenuSavingsListener implements View.OnClickListener {
    public final MenuActivity activity;

    public MenuSavingsListener(MenuActivity activity) {this.activity = activity;}

    @Override
    public final void onClick(View view) {
        NavigationHandler.startActivityAnimated(activity, SavingsActivity.class, true);
    }
}
