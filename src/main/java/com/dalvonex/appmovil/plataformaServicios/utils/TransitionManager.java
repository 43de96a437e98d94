/*
 * Forwards to the AndroidX TransitionManager and skips the call when the parent is null; the
 * one-argument form passes a null transition, which AndroidX replaces with its default transition.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import android.view.ViewGroup;

import androidx.transition.Transition;

/**
 * Animaciones para los elementos de una vista.
 */
public class TransitionManager {

    public static void beginDelayedTransition(ViewGroup parent) {
        beginDelayedTransition(parent, null);
    }

    public static void beginDelayedTransition(ViewGroup parent, Transition transition) {
        if (parent != null) {
            androidx.transition.TransitionManager.beginDelayedTransition(parent, transition);
        }
    }
}
