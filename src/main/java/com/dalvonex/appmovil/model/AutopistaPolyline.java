package com.dalvonex.appmovil.model;

import java.util.List;

/**
 * Tramo de autopista leído de los ficheros de assets de LoadHighwaysTask: cada coordenada es un
 * par [longitud, latitud] en texto.
 */
public class AutopistaPolyline {
    private List<List<String>> coordinates;

    public List<List<String>> getCoordinates() {
        return coordinates;
    }
}
