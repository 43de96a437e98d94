package com.dalvonex.appmovil.plataformaServicios.uiModels;

/**
 * The last row of a list while more items load, with the message it shows.
 */
public class LoadingFooter {

    private final String message;

    public LoadingFooter(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
