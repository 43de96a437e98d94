/*
 * Holds one customer address and its flags for customer, delivery and invoice use; Gson
 * annotations map the fields to Spanish JSON keys. Besides the getters and setters, copyTo writes
 * all fourteen fields onto another instance. getCompleteAddress builds a one-line display text
 * from the name and the non-empty parts. getJSONString writes the fields by hand as a JSON object,
 * passing each string through escapeJson.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Dirección de un cliente. Puede ser la de cliente o la de facturación y entrega si es distinta
 */
public class Address {
    public static String TYPE_CONTACT = "ContactAddress";
    public static String TYPE_DELIVERY = "ShippingAddress";
    public static String TYPE_INVOICE = "InvoiceAddress";

    @SerializedName("codigoPostal")
    private String codigoPostal;
    @SerializedName("direccionCliente")
    private boolean direccionCliente;
    @SerializedName("direccionEnvio")
    private boolean direccionEnvio;
    @SerializedName("direccionFacturacion")
    private boolean direccionFacturacion;
    @SerializedName("escalera")
    private String escalera;
    @SerializedName("idDireccion")
    private String idDireccion;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("numero")
    private String numero;
    @SerializedName("pais")
    private String pais;
    @SerializedName("piso")
    private String piso;
    @SerializedName("poblacion")
    private String poblacion;
    @SerializedName("provincia")
    private String provincia;
    @SerializedName("puerta")
    private String puerta;
    @SerializedName("tipoDireccion")
    private String tipoDireccion;

    /**
     * Overwrites every field of otro with this object's value, nulls included; a field added to
     * the class must also be added here, or it will not be copied.
     */
    public void copyTo(Address otro) {
        otro.setCodigoPostal(codigoPostal);
        otro.setDireccionCliente(direccionCliente);
        otro.setDireccionEnvio(direccionEnvio);
        otro.setDireccionFacturacion(direccionFacturacion);
        otro.setEscalera(escalera);
        otro.setIdDireccion(idDireccion);
        otro.setNombre(nombre);
        otro.setNumero(numero);
        otro.setPais(pais);
        otro.setPiso(piso);
        otro.setPoblacion(poblacion);
        otro.setProvincia(provincia);
        otro.setPuerta(puerta);
        otro.setTipoDireccion(tipoDireccion);
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    /**
     * Starts from nombre, which must not be null because the StringBuilder constructor throws on
     * null, then appends each non-empty part with its separator; pais, provincia and puerta are
     * left out. For nombre Calle Mayor, piso 3, numero 12, an empty escalera, codigoPostal 28001
     * and poblacion Madrid, the result is Calle Mayor, 3 - 12 - 28001 Madrid.
     */
    public String getCompleteAddress() {
        StringBuilder sb = new StringBuilder(nombre);
        appendField(sb, piso, ", ");
        appendField(sb, numero, " - ");
        appendField(sb, escalera, ", ");
        appendField(sb, codigoPostal, " - ");
        appendField(sb, poblacion, " ");
        return sb.toString();
    }

    public String getEscalera() {
        return escalera;
    }

    public String getIdDireccion() {
        return idDireccion;
    }

    public String getJSONString()
    {
        Gson g = new Gson();
        g.toJson(this);


        // Keys follow the SerializedName values above, in the same order; the three booleans are
        // written without quotes and every other field is quoted after escaping.
        StringBuilder builder = new StringBuilder();

        builder.append("{");
        // For codigoPostal 28001 and direccionCliente true, the output begins
        // {"codigoPostal":"28001","direccionCliente":true, and the object closes after
        // tipoDireccion.
        builder.append("\"codigoPostal\":\"").append(escapeJson(codigoPostal)).append("\",");
        builder.append("\"direccionCliente\":").append(direccionCliente).append(",");
        builder.append("\"direccionEnvio\":").append(direccionEnvio).append(",");
        builder.append("\"direccionFacturacion\":").append(direccionFacturacion).append(",");
        builder.append("\"escalera\":\"").append(escapeJson(escalera)).append("\",");
        builder.append("\"idDireccion\":\"").append(escapeJson(idDireccion)).append("\",");
        builder.append("\"nombre\":\"").append(escapeJson(nombre)).append("\",");
        builder.append("\"numero\":\"").append(escapeJson(numero)).append("\",");
        builder.append("\"pais\":\"").append(escapeJson(pais)).append("\",");
        builder.append("\"piso\":\"").append(escapeJson(piso)).append("\",");
        builder.append("\"poblacion\":\"").append(escapeJson(poblacion)).append("\",");
        builder.append("\"provincia\":\"").append(escapeJson(provincia)).append("\",");
        builder.append("\"puerta\":\"").append(escapeJson(puerta)).append("\",");
        builder.append("\"tipoDireccion\":\"").append(escapeJson(tipoDireccion)).append("\"}");

        return builder.toString();

    }

    /**
     * Escapa comillas y barras invertidas para que el valor no rompa la cadena JSON.
     * Un valor nulo se devuelve tal cual.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just placed in front of each quote. For a"b\ the result is a\"b\\.
        String escaped = value.replace("\\", "\\\\").replace("\"", "\\\"");
        // Control characters cannot appear raw inside a JSON string, so they are written as
        // escapes of four hex digits.
        StringBuilder sb = new StringBuilder(escaped.length());
        for (char c : escaped.toCharArray()) {
            if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getNombre() {
        return nombre;
    }

    public String getNumero() {
        return numero;
    }

    public String getPais() {
        return pais;
    }

    public String getPiso() {
        return piso;
    }

    public String getPoblacion() {
        return poblacion;
    }

    public String getProvincia() {
        return provincia;
    }

    public String getPuerta() {
        return puerta;
    }

    public String getTipoDireccion() {
        return tipoDireccion;
    }

    public boolean isDireccionCliente() {
        return direccionCliente;
    }

    public boolean isDireccionEnvio() {
        return direccionEnvio;
    }

    public boolean isDireccionFacturacion() {
        return direccionFacturacion;
    }

    /**
     * Añade un campo a la dirección completa concatenándolo con su etiqueta anterior
     * 
     * @param target StringBuilder de la dirección completa
     * @param field Valor del campo
     * @param prefix Etiqueta previa
     */
    private void appendField (StringBuilder target, String field, String prefix) {
        // Null and empty values add nothing, not even their separator, so missing parts leave no
        // stray commas or dashes.
        if(field!=null && !field.isEmpty()) {
            target.append(prefix).append(field);
        }
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public void setDireccionCliente(boolean direccionCliente) {
        this.direccionCliente = direccionCliente;
    }

    public void setDireccionEnvio(boolean direccionEnvio) {
        this.direccionEnvio = direccionEnvio;
    }

    public void setDireccionFacturacion(boolean direccionFacturacion) {
        this.direccionFacturacion = direccionFacturacion;
    }

    public void setEscalera(String escalera) {
        this.escalera = escalera;
    }

    public void setIdDireccion(String idDireccion) {
        this.idDireccion = idDireccion;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public void setPiso(String piso) {
        this.piso = piso;
    }

    public void setPoblacion(String poblacion) {
        this.poblacion = poblacion;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public void setPuerta(String puerta) {
        this.puerta = puerta;
    }

    public void setTipoDireccion(String tipoDireccion) {
        this.tipoDireccion = tipoDireccion;
    }

    @Override
    public String toString() {
        return "Address{" +
                "codigoPostal='" + codigoPostal + '\'' +
                ", direccionCliente=" + direccionCliente +
                ", direccionEnvio=" + direccionEnvio +
                ", direccionFacturacion=" + direccionFacturacion +
                ", escalera='" + escalera + '\'' +
                ", idDireccion='" + idDireccion + '\'' +
                ", nombre='" + nombre + '\'' +
                ", numero='" + numero + '\'' +
                ", pais='" + pais + '\'' +
                ", piso='" + piso + '\'' +
                ", poblacion='" + poblacion + '\'' +
                ", provincia='" + provincia + '\'' +
                ", puerta='" + puerta + '\'' +
                ", tipoDireccion='" + tipoDireccion + '\'' +
                '}';
    }


}
