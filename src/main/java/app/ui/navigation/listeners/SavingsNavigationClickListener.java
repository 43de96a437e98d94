/*
 * Opens the savings screen through the shared animated-start helper when the bound view is
 * clicked, passing true as its flag.
 */
package app.ui.navigation.listeners;

import com.dalvonex.appmovil.plataformaServicios.perfil.BdNavigationViewControl;

public final class SavingsNavigationClickListener implements android.view.View.OnClickListener {

    public final BdNavigationViewControl navigationControl;

    public SavingsNavigationClickListener(final BdNavigationViewControl navigationControl) {
        this.navigationControl = navigationControl;
    }

    @Override
    public final void onClick(final android.view.View v) {
        // The control's activity field is read on each click rather than at construction, so the
        // listener uses whatever activity the control holds at that moment.
        com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler.startActivityAnimated(
                navigationControl.activity,
                com.dalvonex.appmovil.plataformaServicios.savings.SavingsActivity.class,
                true
        );
    }
}
