/*
 * Holds the JSON answer to a cancellation query for one case, read with Gson through the
 * @SerializedName keys. It says whether the case can be cancelled, the reason if it cannot, the
 * deadline, the price and the codes. All fields are boxed or reference types, so any key missing
 * from the JSON leaves its field null rather than false or 0. The class is a plain holder with
 * getters, setters and a toString for logging. It has no checks, so callers must handle nulls
 * themselves.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComplainMad implements Serializable {
    /**
     * Boxed Boolean, so it has three states: true, false, or null when the key is absent. Callers
     * that unbox it directly would throw on null.
     */
    @SerializedName("cancelable")
    private Boolean cancelable;
    @SerializedName ("matricula")
    private String matricula;
    @SerializedName ("razonNoCancelacion")
    private String razonNoCancelacion;
    /**
     * Kept as the raw text from the JSON. Nothing in this class parses or checks it.
     */
    @SerializedName ("fechaMaximaCancelacion")
    private String fechaMaximaCancelacion;
    /**
     * A Double, not a decimal type, and null when no price is sent.
     */
    @SerializedName ("precioCancelacion")
    private Double precioCancelacion;
    /**
     * Several codes can arrive, in JSON array order. The getter and setter pass this same list
     * reference in and out.
     */
    @SerializedName ("codigoAnulacion")
    private List<String> codigoAnulacion;
    @SerializedName ("expediente")
    private String expediente;
    @SerializedName ("tramo")
    private String tramo ;

    /**
     * Gson and callers can create an empty instance and fill it through the setters.
     */
    public ComplainMad() {
    }

    public ComplainMad(Boolean cancelable, String matricula, String razonNoCancelacion, String fechaMaximaCancelacion, Double precioCancelacion, List<String> codigoAnulacion, String expediente, String tramo){
        this.cancelable= cancelable;
        this.matricula = matricula;
        this.razonNoCancelacion = razonNoCancelacion;
        this.fechaMaximaCancelacion = fechaMaximaCancelacion;
        this.precioCancelacion = precioCancelacion;
        this.codigoAnulacion = codigoAnulacion;
        this.expediente = expediente;
        this.tramo =tramo;
    }

    public Boolean getCancelable() {
        return cancelable;
    }

    public List<String> getCodigoAnulacion() {
        return codigoAnulacion;
    }

    public String getExpediente() {
        return expediente;
    }

    public String getFechaMaximaCancelacion() {
        return fechaMaximaCancelacion;
    }

    public String getMatricula() {
        return matricula;
    }

    public Double getPrecioCancelacion() {
        return precioCancelacion;
    }

    public String getRazonNoCancelacion() {
        return razonNoCancelacion;
    }

    public String getTramo() {
        return tramo;
    }

    public void setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCodigoAnulacion(List<String> codigoAnulacion) {
        this.codigoAnulacion = codigoAnulacion;
    }

    public void setExpediente(String expediente) {
        this.expediente = expediente;
    }

    public void setFechaMaximaCancelacion(String fechaMaximaCancelacion) {
        this.fechaMaximaCancelacion = fechaMaximaCancelacion;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public void setPrecioCancelacion(Double precioCancelacion) {
        this.precioCancelacion = precioCancelacion;
    }

    public void setRazonNoCancelacion(String razonNoCancelacion) {
        this.razonNoCancelacion = razonNoCancelacion;
    }

    public void setTramo(String tramo) {
        this.tramo = tramo;
    }

    /**
     * String fields are wrapped in single quotes. The Boolean, the Double and the list are printed
     * bare, so a null shows as null in both cases.
     */
    @Override
    public String toString() {
        return "ComplainMad{" +
                "cancelable=" + cancelable +
                ", matricula='" + matricula + '\'' +
                ", razonNoCancelacion='" + razonNoCancelacion + '\'' +
                ", fechaMaximaCancelacion='" + fechaMaximaCancelacion + '\'' +
                ", precioCancelacion=" + precioCancelacion +
                ", codigoAnulacion=" + codigoAnulacion +
                ", expediente='" + expediente + '\'' +
                ", tramo='" + tramo + '\'' +
                '}';
    }
}
