/*
 * Same envelope shape as ServiceResponse, with the same hayError, codigo and respuesta keys and a
 * T payload. Gson fills that payload as a concrete type only when given a parameterised Type.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Clase ServiceResponsePromo
 * <p>
 * Gestiona las respuestas de retorno de todos los servicios llamados
 */
public class ServiceResponsePromo<T> implements Serializable {
    //Variable de error
    @SerializedName("hayError")
    private boolean hayError;
    //Código de retorno
    @SerializedName("codigo")
    private String codigo;

    /**
     * Java serialization of this object fails unless the T payload stored here is itself
     * serializable.
     */
    @SerializedName("respuesta")
    private T respuesta;

    public String getCodigo() {
        return codigo;
    }

    public T getRespuesta() {
        return respuesta;
    }

    public boolean isHayError() {
        return hayError;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setHayError(boolean hayError) {
        this.hayError = hayError;
    }

    public void setRespuesta(T respuesta) {
        this.respuesta = respuesta;
    }

    @Override
    public String toString() {
        // Uses the "ServiceResponse{" prefix, so output from this class and from ServiceResponse
        // looks identical.
        final StringBuilder sb = new StringBuilder("ServiceResponse{");
        sb.append("hayError=").append(hayError);
        sb.append(", codigo='").append(codigo).append('\'');
        sb.append(", respuesta=").append(respuesta);
        sb.append('}');
        return sb.toString();
    }
}
