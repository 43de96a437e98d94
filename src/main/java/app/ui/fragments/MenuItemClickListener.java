/*
 * Delegates a view's click to the menu item's own onClick, so the action lives in the MenuItem the
 * listener was built with.
 */
package app.ui.fragments;

import android.view.View;

import com.dalvonex.appmovil.plataformaServicios.uiModels.MenuItem;

public final class MenuItemClickListener implements View.OnClickListener {
    // parameters

    public final MenuItem menuItem;


    public MenuItemClickListener(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public final void onClick(View view) {
        menuItem.onClick();
    }

}
