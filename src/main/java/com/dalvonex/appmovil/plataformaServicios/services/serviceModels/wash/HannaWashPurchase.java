/*
 * Holds three values that Gson maps to and from the JSON keys idLavado, instrucciones and
 * ticketId, in public fields that also have getters and setters; being Serializable, it can also
 * be passed whole through Java serialization.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HannaWashPurchase implements Serializable {

    @SerializedName("idLavado")
    public String idLavado;

    /**
     * Ordered list of text lines; left null when the key is missing from the JSON, so callers must
     * check before iterating.
     */
    @SerializedName("instrucciones")
    public List<String> instrucciones;

    @SerializedName("ticketId")
    public String ticketId;

    public HannaWashPurchase() {
    }

    public String getIdLavado() {
        return idLavado;
    }

    public List<String> getInstrucciones() {
        return instrucciones;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setIdLavado(String idLavado) {
        this.idLavado = idLavado;
    }

    public void setInstrucciones(List<String> instrucciones) {
        this.instrucciones = instrucciones;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }
}
