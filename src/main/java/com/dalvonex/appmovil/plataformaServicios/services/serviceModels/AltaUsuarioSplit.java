/*
 * Wraps a single flag, mapped by Gson to the key condicionesAceptadas, that says whether the
 * conditions were accepted.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class AltaUsuarioSplit {

    @SerializedName("condicionesAceptadas")
    private boolean condiciones;

    public AltaUsuarioSplit(boolean condiciones) {
        this.condiciones = condiciones;
    }

    public boolean isCondiciones() {
        return condiciones;
    }

    public void setCondiciones(boolean condiciones) {
        this.condiciones = condiciones;
    }
}
