package com.dalvonex.appmovil.plataformaServicios.utils;

import android.view.ViewGroup;

import h.w.Transition;

/**
 * Animaciones para los elementos de una vista.
 */
public class TransitionManager {

    public static void beginDelayedTransition(ViewGroup parent) {
        beginDelayedTransition(parent, null);
    }

    public static void beginDelayedTransition(ViewGroup parent, Transition transition) {
        // A null parent does nothing.
        if (parent != null) {
            com.dalvonex.appmovil.plataformaServicios.utils.TransitionManager.beginDelayedTransition(parent, transition);
        }
    }
}
