package com.dalvonex.appmovil.plataformaServicios.utils;

import java.io.Serializable;

import s.d;

public class SerializableCallContainer implements Serializable {

    /**
     * Holds a call where a Serializable is required; serializing fails unless the held object is
     * serializable too.
     */
    public d<?> call;

    public SerializableCallContainer(d<?> call) {
        this.call = call;
    }
}
