/*
 * Holds one charging connector as Gson reads it from JSON, with its pricing nested three levels
 * deep: a connector owns one TarifaRecarga, which owns a list of TarifaAdicional, each holding a
 * list of DatosTarifa. Each field is bound to a JSON key through @SerializedName, so the
 * annotation string, not the Java name, decides which key fills it. Apart from the nested objects,
 * the arrays and DatosTarifa's price, every value stays a String and is not parsed or checked
 * here, so callers do any conversion. The classes implement Serializable, so a connector and its
 * whole tariff tree can go through Java serialization together.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ChargePointConnectorInfo implements Serializable {


    /**
     * Identifies this particular connector, while id_tipo_connector, tipo_connector and url_imagen
     * describe its type and use the same JSON keys as ConectorType, so one type entry and one
     * connector share those three values by key.
     */
    @SerializedName("id_connector")
    private String id_connector;

    @SerializedName("id_tipo_connector")
    private String id_tipo_connector;

    @SerializedName("tipo_connector")
    private String tipo_connector;

    @SerializedName("url_imagen")
    private String url_imagen;

    @SerializedName("physical_reference")
    private String physical_reference;

    /**
     * Kept as text, so comparing or summing power values needs parsing by the caller.
     */
    @SerializedName("potencia")
    private String potencia;

    @SerializedName("txt_tarifa")
    private String txt_tarifa;

    /**
     * estado and puedeCargar are Strings rather than booleans or enums, so checks on them compare
     * text; a key missing from the JSON leaves the field null.
     */
    @SerializedName("estado")
    private String estado;

    @SerializedName("puedeCargar")
    private String puedeCargar;

    /**
     * Left null when the JSON has no tarifa key, in which case toString prints "tarifa=null".
     */
    @SerializedName("tarifa")
    private TarifaRecarga tarifa;

    /**
     * Takes all ten values by position in field order, nine of them Strings, so swapping two
     * string arguments still compiles but fills the wrong fields.
     */
    public ChargePointConnectorInfo(String id_connector, String id_tipo_connector, String tipo_connector, String url_imagen, String physical_reference, String potencia, String txt_tarifa, String estado, String puedeCargar, TarifaRecarga tarifa) {
        this.id_connector = id_connector;
        this.id_tipo_connector = id_tipo_connector;
        this.tipo_connector = tipo_connector;
        this.url_imagen = url_imagen;
        this.physical_reference = physical_reference;
        this.potencia = potencia;
        this.txt_tarifa = txt_tarifa;
        this.estado = estado;
        this.puedeCargar = puedeCargar;
        this.tarifa = tarifa;
    }

    public String getEstado() {
        return estado;
    }

    public String getId_connector() {
        return id_connector;
    }

    public String getId_tipo_connector() {
        return id_tipo_connector;
    }

    public String getPhysical_reference() {
        return physical_reference;
    }

    public String getPotencia() {
        return potencia;
    }

    public String getPuedeCargar() {
        return puedeCargar;
    }

    /**
     * Returns the held object itself, so changes made through its setters show up in this
     * connector.
     */
    public TarifaRecarga getTarifa() {
        return tarifa;
    }

    public String getTipo_connector() {
        return tipo_connector;
    }

    public String getTxt_tarifa() {
        return txt_tarifa;
    }

    public String getUrl_imagen() {
        return url_imagen;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setId_connector(String id_connector) {
        this.id_connector = id_connector;
    }

    public void setId_tipo_connector(String id_tipo_connector) {
        this.id_tipo_connector = id_tipo_connector;
    }

    public void setPhysical_reference(String physical_reference) {
        this.physical_reference = physical_reference;
    }

    public void setPotencia(String potencia) {
        this.potencia = potencia;
    }

    public void setPuedeCargar(String puedeCargar) {
        this.puedeCargar = puedeCargar;
    }

    public void setTarifa(TarifaRecarga tarifa) {
        this.tarifa = tarifa;
    }

    public void setTipo_connector(String tipo_connector) {
        this.tipo_connector = tipo_connector;
    }

    public void setTxt_tarifa(String txt_tarifa) {
        this.txt_tarifa = txt_tarifa;
    }

    public void setUrl_imagen(String url_imagen) {
        this.url_imagen = url_imagen;
    }

    @Override
    public String toString() {
        // All fields are concatenated, so a null field just prints "null".
        return "ChargePointConnectorInfo{" +
                "id_connector='" + id_connector + '\'' +
                ", id_tipo_connector='" + id_tipo_connector + '\'' +
                ", tipo_connector='" + tipo_connector + '\'' +
                ", url_imagen='" + url_imagen + '\'' +
                ", physical_reference='" + physical_reference + '\'' +
                ", potencia='" + potencia + '\'' +
                ", txt_tarifa='" + txt_tarifa + '\'' +
                ", estado='" + estado + '\'' +
                ", puedeCargar='" + puedeCargar + '\'' +
                ", tarifa=" + tarifa +
                '}';
    }

    /**
     * Non-static inner class: creating one in code needs an enclosing connector, as in
     * connector.new TarifaRecarga(...), and each instance keeps a reference to that connector,
     * which Java serialization writes along with it.
     */
    public class TarifaRecarga implements Serializable {

        @SerializedName("precio_fijo")
        private String precio_fijo;

        @SerializedName("ahorro")
        private String ahorro;

        @SerializedName("comision")
        private String comision;

        /**
         * Restrictions for the tariff as a whole; DatosTarifa carries its own array per price
         * step. Kept as an array that getRestricciones returns as is, so writing into the returned
         * array changes this tariff.
         */
        @SerializedName("restricciones")
        private String[] restricciones;

        /**
         * Each entry groups price steps under one type; a missing key leaves the list null.
         */
        @SerializedName("tarifasAdicional")
        private List<TarifaAdicional> tarifasAdicional;

        public TarifaRecarga(String precio_fijo, String ahorro, String comision, String[] restricciones, List<TarifaAdicional> tarifasAdicional) {
            this.precio_fijo = precio_fijo;
            this.ahorro = ahorro;
            this.comision = comision;
            this.restricciones = restricciones;
            this.tarifasAdicional = tarifasAdicional;

        }

        public String getAhorro() {
            return ahorro;
        }

        public String getComision() {
            return comision;
        }

        public String getPrecio_fijo() {
            return precio_fijo;
        }

        /**
         * Gives out the stored array itself, not a copy.
         */
        public String[] getRestricciones() {
            return restricciones;
        }

        public List<TarifaAdicional> getTarifasAdicional() {
            return tarifasAdicional;
        }

        public void setAhorro(String ahorro) {
            this.ahorro = ahorro;
        }

        public void setComision(String comision) {
            this.comision = comision;
        }

        public void setPrecio_fijo(String precio_fijo) {
            this.precio_fijo = precio_fijo;
        }

        public void setRestricciones(String[] restricciones) {
            this.restricciones = restricciones;
        }

        public void setTarifasAdicional(List<TarifaAdicional> tarifasAdicional) {
            this.tarifasAdicional = tarifasAdicional;
        }

        @Override
        public String toString() {
            // Only precio_fijo is quoted; the list prints through each TarifaAdicional's own
            // toString, so this yields a nested dump of the whole tariff tree, and Arrays.toString
            // prints "null" for a null array.
            return "TarifaRecarga{" +
                    "precio_fijo='" + precio_fijo + '\'' +
                    ", ahorro=" + ahorro +
                    ", comision=" + comision +
                    ", restricciones=" + Arrays.toString(restricciones) +
                    ", tarifasAdicional=" + tarifasAdicional +
                    '}';
        }
    }

    /**
     * One additional tariff kind, identified by id_tipo and tipo, with its price steps in
     * datosTarifa. Like TarifaRecarga it is an inner class, so it needs an enclosing connector
     * instance to be built in code.
     */
    public class TarifaAdicional implements Serializable {

        @SerializedName("id_tipo")
        private String id_tipo;

        @SerializedName("tipo")
        private String tipo;

        /**
         * Holds the steps in JSON order; nothing here sorts them or removes duplicates.
         */
        @SerializedName("datosTarifa")
        private List<DatosTarifa> datosTarifa;

        public TarifaAdicional(String id_tipo, String tipo, List<DatosTarifa> datosTarifa) {
            this.id_tipo = id_tipo;
            this.tipo = tipo;
            this.datosTarifa = datosTarifa;
        }

        public List<DatosTarifa> getDatosTarifa() {
            return datosTarifa;
        }

        public String getId_tipo() {
            return id_tipo;
        }

        public String getTipo() {
            return tipo;
        }

        public void setDatosTarifa(List<DatosTarifa> datosTarifa) {
            this.datosTarifa = datosTarifa;
        }

        public void setId_tipo(String id_tipo) {
            this.id_tipo = id_tipo;
        }

        public void setTipo(String tipo) {
            this.tipo = tipo;
        }

        @Override
        public String toString() {
            // datosTarifa is concatenated, so a null list just prints "null".
            return "TarifaAdicional{" +
                    "id_tipo='" + id_tipo + '\'' +
                    ", tipo='" + tipo + '\'' +
                    ", datosTarifa=" + datosTarifa +
                    '}';
        }
    }

    /**
     * One price step within a TarifaAdicional: a price, a step label and the restrictions that
     * apply to that step.
     */
    public class DatosTarifa implements Serializable {

        /**
         * Boxed Double, the only numeric field in the tariff tree, so it is null when the key is
         * absent and unboxing it to double would then throw.
         */
        @SerializedName("precio")
        private Double precio;

        /**
         * Kept as text; its format is not checked here.
         */
        @SerializedName("step")
        private String step;

        @SerializedName("restricciones")
        private String[] restricciones;

        public DatosTarifa(Double precio, String step, String[] restricciones) {
            this.precio = precio;
            this.step = step;
            this.restricciones = restricciones;
        }

        public Double getPrecio() {
            return precio;
        }

        public String[] getRestricciones() {
            return restricciones;
        }

        public String getStep() {
            return step;
        }

        public void setPrecio(Double precio) {
            this.precio = precio;
        }

        public void setRestricciones(String[] restricciones) {
            this.restricciones = restricciones;
        }

        public void setStep(String step) {
            this.step = step;
        }

        @Override
        public String toString() {
            // A null price prints as "precio=null" because the Double is concatenated, not
            // unboxed.
            return "DatosTarifa{" +
                    "precio=" + precio +
                    ", step='" + step + '\'' +
                    ", restricciones=" + Arrays.toString(restricciones) +
                    '}';
        }
    }

}
