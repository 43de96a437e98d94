package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

/**
 * Fragmento que consta de un mapa de Google Maps con la escucha de los eventos táctiles.
 * Implementa todos los componentes de la clase {@link MapFragment} y permite almacenar un listener
 * que permite escuchar los eventos táctiles que se realizan en el mapa.
 */
public class ByDMapFragment extends MapFragment {
    public ByDMapTouchListener mapTouchListener;
    public View mOriginalContentView;
    public FrameLayout mTouchView;

    /** @return Listener de los eventos táctiles del mapa. */
    public ByDMapTouchListener getMapTouchListener() {
        return mapTouchListener;
    }

    /** Método sobrecargado para obtener la vista ORIGINAL del fragmento. */
    @Override
    public View getView() {
        // This returns the map's own view, not the touch wrapper that onCreateView gives to the
        // system. It is null before onCreateView runs.
        return mOriginalContentView;
    }

    /**
     * Crea la vista extendida de MapFragment permitiendo la escucha de los eventos táctiles del
     * mapa para responder ante los movimientos que haga el usuario sobre la interfaz.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, container, savedInstanceState);

        // The wrapper passes every touch event to the listener before normal dispatch. The
        // listener therefore sees events even when the map consumes them, and the dispatch result
        // does not change.
        mTouchView = new FrameLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                if (mapTouchListener != null) {
                    mapTouchListener.onMapTouchEvent(event);
                }
                return super.dispatchTouchEvent(event);
            }
        };

        // The original map view becomes the only child of the wrapper, so all touches on the map
        // pass through dispatchTouchEvent above.
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    /** Método que permite asignar un listener para la escucha de los eventos táctiles. */
    public void setMapTouchListener(ByDMapTouchListener mapTouchListener) {
        this.mapTouchListener = mapTouchListener;
    }

    /********************************************* INTERFACES ****************************************************/

    /** Interfaz de comunicación para la implementación del fragmento. */
    public interface ByDMapTouchListener {
        /**
         * Acciones a realizar cuando se produce un evento de pulsación sobre el mapa.
         * @param event Información del evento generado por la pulsación sobre el mapa.
         */
        void onMapTouchEvent(MotionEvent event);
    }
}
