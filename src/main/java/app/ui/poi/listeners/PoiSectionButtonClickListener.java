/*
 * Passes a section button click to the fragment's current listener along with the fragment's
 * section tag, and does nothing when no listener is set.
 */
package app.ui.poi.listeners;

public final class PoiSectionButtonClickListener implements android.view.View.OnClickListener {
    public final com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiGenericSectionFragment fragment;

    @java.lang.Override
    public final void onClick(android.view.View v) {
        // Read into a local, so the null check and the call both see the same listener even if the
        // field changes.
        com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiGenericSectionFragment.Listener listener = fragment.listener;
        if (listener != null) {
            listener.onSectionButtonClick(fragment.sectionTag);
        }
    }

    public PoiSectionButtonClickListener(com.dalvonex.appmovil.plataformaServicios.fragments.pois.PoiGenericSectionFragment fragment) {
        this.fragment = fragment;
    }
}
