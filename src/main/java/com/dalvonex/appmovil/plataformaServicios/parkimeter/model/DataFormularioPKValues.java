/*
 * Form field entry that pairs a field name and a visibility flag with the entered value, mapped by
 * Gson to campo, visible and valor.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

import android.util.ArrayMap;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class DataFormularioPKValues {

    public DataFormularioPKValues(String campo, Boolean visible, String valor) {
        this.campo = campo;
        this.visible = visible;
        this.valor = valor;
    }

    public String getCampo() {
        return campo;
    }

    public String getValor() {
        return valor;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setCampo(String campo) {
        this.campo = campo;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    /**
     * Builds a Map, not a JSON string, holding the three fields under their JSON keys for a caller
     * to serialize; null values stay as null entries.
     */
    public Object toJson()  {
        Map<String, Object> jsonMap = new ArrayMap<>();
        jsonMap.put("campo", campo);
        jsonMap.put("visible", visible);
        jsonMap.put("valor", valor);
        return jsonMap;
    }

    @SerializedName("campo")
    private String campo;

    @SerializedName("visible")
    private Boolean visible;

    @SerializedName("valor")
    private String valor;

    @Override
    public String toString() {
        // Quotes campo and valor but not visible, so a null value prints as "null" inside quotes.
        return "{" +
                "campo=\"" + campo + '"' +
                ", visible=" + visible +
                ", valor=" + '"' + valor + '"' +
                '}';
    }

}
