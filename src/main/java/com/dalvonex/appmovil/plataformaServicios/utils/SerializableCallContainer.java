/*
 * Holds a Retrofit Call in a public field of an object whose class implements Serializable.
 */
package com.dalvonex.appmovil.plataformaServicios.utils;

import java.io.Serializable;

import retrofit2.Call;

public class SerializableCallContainer implements Serializable {

    public Call<?> call;

    public SerializableCallContainer(Call<?> call) {
        this.call = call;
    }
}
