/*
 * Server reply to a parking validation, mapped by Gson: start and end dates, price and saving as
 * strings, and the list of form fields the user must fill. Two extra fields, fechaIniFormat and
 * fechaFinFormat, have no JSON annotation and are set by the caller after the reply arrives. The
 * class and its inner form-field type are both Serializable, so an instance can also be passed as
 * a Serializable extra.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

import android.util.ArrayMap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ParkingValidationResponse  implements Serializable{

    public ParkingValidationResponse(String fechaIni, String fechaFin, String precio, String ahorro, List<DataFormularioPK> formulario) {
        this.fechaIni = fechaIni;
        this.fechaFin = fechaFin;
        this.precio = precio;
        this.ahorro = ahorro;
        this.formulario = formulario;
    }

    public String getAhorro() {
        return ahorro;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public String getFechaFinFormat() {
        return fechaFinFormat;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public String getFechaIniFormat() {
        return fechaIniFormat;
    }

    public List<DataFormularioPK> getFormulario() {
        return formulario;
    }

    public String getPrecio() {
        return precio;
    }

    public void setAhorro(String ahorro) {
        this.ahorro = ahorro;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaFinFormat(String fechaFinFormat) {
        this.fechaFinFormat = fechaFinFormat;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public void setFechaIniFormat(String fechaIniFormat) {
        this.fechaIniFormat = fechaIniFormat;
    }

    public void setFormulario(List<DataFormularioPK> formulario) {
        this.formulario = formulario;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    /**
     * Price and saving are kept as the server's strings, so any arithmetic needs parsing first.
     */
    @SerializedName("fechaIni")
    private String fechaIni;
    @SerializedName("fechaFin")
    private String fechaFin;
    @SerializedName("precio")
    private String precio;
    @SerializedName("ahorro")
    private String ahorro;
    @SerializedName("formulario")
    private List<DataFormularioPK> formulario;

    /**
     * These have no annotation, yet Gson still reads and writes them under their field names,
     * which is how they travel in the JSON the confirmator puts into the Intent. A fresh server
     * reply leaves them null.
     */
    private String fechaIniFormat;
    private String fechaFinFormat;




    /**
     * Non-static inner class, so each instance holds a reference to its enclosing
     * ParkingValidationResponse, and Java serialization of one instance also writes that outer
     * object.
     */
    public class DataFormularioPK implements Serializable{
        @SerializedName("campo")
        private String campo;

        @SerializedName("visible")
        private Boolean visible;

        public DataFormularioPK(String campo, Boolean visible) {
            this.campo = campo;
            this.visible = visible;
        }

        public String getCampo() {
            return campo;
        }

        public Boolean getVisible() {
            return visible;
        }

        public void setCampo(String campo) {
            this.campo = campo;
        }

        public void setVisible(Boolean visible) {
            this.visible = visible;
        }

        /**
         * Returns a Map of campo and visible for a caller to turn into JSON; ArrayMap keeps null
         * values as entries.
         */
        public Object toJson()  {
            Map<String, Object> jsonMap = new ArrayMap<>();
            jsonMap.put("campo", campo);
            jsonMap.put("visible", visible);
            return jsonMap;
        }

        @Override
        public String toString() {
            return "{" +
                    "campo=\"" + campo + '"' +
                    ", visible=" + visible +
                    '}';
        }
    }

    /**
     * Includes the two locally set format fields, unquoted, after the server fields.
     */
    @Override
    public String toString() {
        return "ParkingValidationResponse{" +
                "fechaIni='" + fechaIni + '\'' +
                ", fechaFin='" + fechaFin + '\'' +
                ", precio='" + precio + '\'' +
                ", ahorro='" + ahorro + '\'' +
                ", formulario=" + formulario +
                ", fechaIniFormat=" + fechaIniFormat +
                ", fechaFinFormat=" + fechaFinFormat +
                '}';
    }
}
