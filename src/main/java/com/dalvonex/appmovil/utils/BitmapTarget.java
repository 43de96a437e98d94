package com.dalvonex.appmovil.utils;

import com.squareup.picasso.Target;

/**
 * Target de Picasso que recuerda la ruta de la imagen que carga, para usarla como clave de los
 * iconos de los marcadores.
 */
public abstract class BitmapTarget implements Target {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
