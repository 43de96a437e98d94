package com.dalvonex.appmovil.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

/**
 * Clase PolyLine
 *
 * Clase de objecto PolyLine para el mapa de una reserva
 *
*/
public class PolyLine {
    //Array de las coordenadas
    private ArrayList<LatLng> lines = new ArrayList<LatLng>();
    //Variable para centrar el mapa de la poliLine
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();

    /**
     * Returns the builder itself, so points included through it set the map bounds.
     * LatLngBounds.Builder.build() throws IllegalStateException if no point was ever included.
     */
    public LatLngBounds.Builder getBuilder() {
        return builder;
    }

    /**
     * Returns the list itself, not a copy, so callers that add coordinates change this polyline.
     */
    public ArrayList<LatLng> getLines() {
        return lines;
    }

    public void setBuilder(LatLngBounds.Builder builder) {
        this.builder = builder;
    }

    public void setLines(ArrayList<LatLng> lines) {
        this.lines = lines;
    }


}
