/*
 * Holds one delivery rule: client and modifier codes, start, end and modification dates kept as
 * strings, a state, an order, a page and a list of Rule entries. Gson maps the five annotated
 * fields to snake_case keys, while estado, orden, pagina and reglas use their own field names as
 * keys. The no-argument constructor fills every field with fixed defaults, so the object is
 * complete before any setter runs. The nine-argument constructor takes all values from the caller
 * instead.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeliveryRule {
    
    @SerializedName("cod_cliente")
    private String codCliente;
    /**
     * Dates are plain strings with no parsing or checks, so whatever format a caller passes is
     * kept as is.
     */
    @SerializedName("fecha_inicio")
    private String fechaInicio;
    @SerializedName("fecha_fin")
    private String fechaFin;
    @SerializedName("fecha_modificacion")
    private String fechaModificacion;
    @SerializedName("modificado_por")
    private String modificadoPor;
    private int estado;
    private int orden;
    private String pagina;
    private List<Rule> reglas;

    /**
     * Every field gets a value, and reglas starts as an empty mutable list, so rules can be added
     * through getReglas without a null check.
     */
    public DeliveryRule() {
        // Rellenamos con valores por defecto
        codCliente = "3ca58851-0beb-41da-b2f7-f21026a48f05";
        modificadoPor = "3ca58851-0beb-41da-b2f7-f21026a48f05";
        estado = 1;
        orden = 1;
        fechaInicio = "20170101";
        fechaFin = "20170101";
        fechaModificacion = "20170101";
        pagina = "1";
        reglas = new ArrayList<>();
    }

    public String getCodCliente() {
        return codCliente;
    }

    public int getEstado() {
        return estado;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public String getFechaInicio() {
        return fechaInicio;
    }

    public String getFechaModificacion() {
        return fechaModificacion;
    }

    public String getModificadoPor() {
        return modificadoPor;
    }

    public int getOrden() {
        return orden;
    }

    public String getPagina() {
        return pagina;
    }

    /**
     * Returns the stored list itself, so adding to it changes this rule.
     */
    public List<Rule> getReglas() {
        return reglas;
    }

    public void setCodCliente(String codCliente) {
        this.codCliente = codCliente;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaInicio(String fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setFechaModificacion(String fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }

    public void setModificadoPor(String modificadoPor) {
        this.modificadoPor = modificadoPor;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public void setPagina(String pagina) {
        this.pagina = pagina;
    }

    public void setReglas(List<Rule> reglas) {
        this.reglas = reglas;
    }

    @Override
    public String toString() {
        return "DeliveryRule{" +
                "codCliente='" + codCliente + '\'' +
                ", fechaInicio='" + fechaInicio + '\'' +
                ", fechaFin='" + fechaFin + '\'' +
                ", fechaModificacion='" + fechaModificacion + '\'' +
                ", modificadoPor='" + modificadoPor + '\'' +
                ", orden=" + orden +
                ", pagina='" + pagina + '\'' +
                ", reglas=" + reglas +
                '}';
    }

    /**
     * The parameter order differs from the field order: modificadoPor, estado and orden follow
     * codCliente and come before the dates. reglas is stored as given and may be null, unlike with
     * the default constructor.
     */
    public DeliveryRule(String codCliente, String modificadoPor, int estado, int orden, String fechaInicio,
                        String fechaFin, String fechaModificacion, String pagina, List<Rule> reglas) {
        this.codCliente = codCliente;
        this.modificadoPor = modificadoPor;
        this.estado = estado;
        this.orden = orden;
        this.fechaInicio = fechaInicio;
        this.fechaFin = fechaFin;
        this.fechaModificacion = fechaModificacion;
        this.pagina = pagina;
        this.reglas = reglas;
    }
}
