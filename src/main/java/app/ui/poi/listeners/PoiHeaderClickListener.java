/*
 * On click, shows a header notification dialog over the POI header fragment. The dialog carries
 * the highway discount disclaimer, an accept label and null as the third message. Nothing happens
 * while the fragment has no context.
 */
package app.ui.poi.listeners;

import com.dalvonex.appmovil.plataformaServicios.dialogs.NotificationDialog;
import com.dalvonex.appmovil.plataformaServicios.fragments.pois.HeaderNotificationDialog;

public final class PoiHeaderClickListener implements android.view.View.OnClickListener {
    public final com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiHeaderFragment fragment;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        // getContext() is null while the fragment is not attached; both the dialog and the
        // getString lookups need an attached fragment.
        if (fragment.getContext() != null) {
            final NotificationDialog dialog = new HeaderNotificationDialog(fragment, fragment.getContext());
            dialog.setMessages(fragment.getString(com.dalvonex.appmovil.R.string.highway_discount_disclaimer), fragment.getString(com.dalvonex.appmovil.R.string.accept), null);
            dialog.show();
        }
    }

    public PoiHeaderClickListener(com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiHeaderFragment fragment) {
        this.fragment = fragment;
    }
}
