/*
 * Generic envelope for service replies: Gson reads hayError, codigo and respuesta, with the
 * payload typed by T. Because T is erased at runtime, Gson fills respuesta as the concrete type
 * only when given a parameterised Type; otherwise it produces generic maps and lists.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Clase ServiceResponse
 *
 * Gestiona las respuestas de retorno de todos los servicios llamados
 */
public class ServiceResponse<T> implements Serializable {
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
        // Quotes codigo and appends respuesta through its own toString, so a null code prints as
        // 'null' and a null payload as null.
        final StringBuilder sb = new StringBuilder("ServiceResponse{");
        sb.append("hayError=").append(hayError);
        sb.append(", codigo='").append(codigo).append('\'');
        sb.append(", respuesta=").append(respuesta);
        sb.append('}');
        return sb.toString();
    }
}
