/*
 * Holds one personal client's profile as a Gson-mapped object: each @SerializedName string is the
 * JSON key, so renaming a Java field leaves the wire format alone while editing an annotation
 * changes it. The first group of fields is shared by all users, and the second group, including
 * the capitalised "Error" key, is filled from the obtain-user reply. Every field is a reference
 * type, so any key absent from the JSON stays null. copyTo pushes this instance's values into
 * another one, and toString flattens them into one comma-separated line.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

public class PersonalClient {

    // Claves comunes a todos los usuarios
    @SerializedName("documentoIdentidad")
    private String documentoIdentidad;
    @SerializedName("direccionFacturacion")
    private String direccionFacturacion;
    @SerializedName("tipoFactura")
    private String tipoFactura;
    @SerializedName("nombre")
    private String nombre;
    @SerializedName("apellidos")
    private String apellidos;
    @SerializedName("medioPago")
    private String medioPago;
    @SerializedName("telefono")
    private String telefono;
    @SerializedName("email")
    private String email;
    /**
     * Boxed Boolean rather than boolean, so a missing key stays null instead of false; unboxing
     * the getter's result in a condition throws NullPointerException when the key was absent.
     */
    @SerializedName("condicionesAceptadas")
    private Boolean condicionesAceptadas;
    @SerializedName("comunicacionComercial")
    private Boolean comunicacionComercial;
    @SerializedName("idioma")
    private String idioma;

    // Claves que nos retorna el servicio obtener usuario
    @SerializedName("idPerfilPersonal")
    private String idPerfilPersonal;
    /**
     * Fields from here down to Error come from the obtain-user reply; on an instance built locally
     * they stay null unless their setters are called.
     */
    @SerializedName("estado")
    private String estado;
    @SerializedName("cicloFacturacion")
    private String cicloFacturacion;
    @SerializedName("claveUnica")
    private String claveUnica;
    /**
     * The two permission flags are boxed too, so null here means the reply carried no value, which
     * is not the same as false.
     */
    @SerializedName("permiteModificarReglas")
    private Boolean permiteModificarReglas;
    @SerializedName("permiteModificarTransitos")
    private Boolean permiteModificarTransitos;
    /**
     * Maps the JSON key "Error" exactly, capital included. It is the only field that neither
     * copyTo nor toString reads, so an error text never reaches a copy or the toString output.
     */
    @SerializedName("Error")
    private String Error;

    /**
     * No-argument constructor leaves every field null; Gson can create instances through it before
     * filling fields from JSON.
     */
    public PersonalClient() {
    }

    /**
     * Copies the values of this user into the given one.
     *
     * @param personalClient PersonalClient
     */
    public void copyTo(PersonalClient personalClient) {
        // Overwrites each field of the target except Error with this instance's value, nulls
        // included, so a null here clears the target's value. The String and Boolean references
        // are shared, not duplicated. A null target throws NullPointerException on this first
        // assignment, and a field added to the class stays uncopied until a line is added here.
        personalClient.apellidos = this.apellidos;
        personalClient.cicloFacturacion = this.cicloFacturacion;
        personalClient.claveUnica = this.claveUnica;
        personalClient.comunicacionComercial = this.comunicacionComercial;
        personalClient.condicionesAceptadas = this.condicionesAceptadas;
        personalClient.direccionFacturacion = this.direccionFacturacion;
        personalClient.documentoIdentidad = this.documentoIdentidad;
        personalClient.email = this.email;
        personalClient.estado = this.estado;
        personalClient.idPerfilPersonal = this.idPerfilPersonal;
        personalClient.idioma = this.idioma;
        personalClient.medioPago = this.medioPago;
        personalClient.nombre = this.nombre;
        personalClient.permiteModificarReglas = this.permiteModificarReglas;
        personalClient.permiteModificarTransitos = this.permiteModificarTransitos;
        personalClient.telefono = this.telefono;
        personalClient.tipoFactura = this.tipoFactura;
    }

    public String getApellidos() {
        return apellidos;
    }

    public String getCicloFacturacion() {
        return cicloFacturacion;
    }

    public String getClaveUnica() {
        return claveUnica;
    }

    public Boolean getComunicacionComercial() {
        return comunicacionComercial;
    }

    public Boolean getCondicionesAceptadas() {
        return condicionesAceptadas;
    }

    public String getDireccionFacturacion() {
        return direccionFacturacion;
    }

    public String getDocumentoIdentidad() {
        return documentoIdentidad;
    }

    public String getEmail() {
        return email;
    }

    public String getError() {
        return Error;
    }

    public String getEstado() {
        return estado;
    }

    public String getIdPerfilPersonal() {
        return idPerfilPersonal;
    }

    public String getIdioma() {
        return idioma;
    }

    public String getMedioPago() {
        return medioPago;
    }

    public String getNombre() {
        return nombre;
    }

    public Boolean getPermiteModificarReglas() {
        return permiteModificarReglas;
    }

    public Boolean getPermiteModificarTransitos() {
        return permiteModificarTransitos;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getTipoFactura() {
        return tipoFactura;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public void setCicloFacturacion(String cicloFacturacion) {
        this.cicloFacturacion = cicloFacturacion;
    }

    public void setClaveUnica(String claveUnica) {
        this.claveUnica = claveUnica;
    }

    public void setComunicacionComercial(Boolean comunicacionComercial) {
        this.comunicacionComercial = comunicacionComercial;
    }

    public void setCondicionesAceptadas(Boolean condicionesAceptadas) {
        this.condicionesAceptadas = condicionesAceptadas;
    }

    public void setDireccionFacturacion(String direccionFacturacion) {
        this.direccionFacturacion = direccionFacturacion;
    }

    public void setDocumentoIdentidad(String documentoIdentidad) {
        this.documentoIdentidad = documentoIdentidad;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Assigns through the bare field name because the field itself is named Error; the lowercase
     * parameter does not shadow it.
     */
    public void setError(String error) {
        Error = error;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setIdPerfilPersonal(String idPerfilPersonal) {
        this.idPerfilPersonal = idPerfilPersonal;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public void setMedioPago(String medioPago) {
        this.medioPago = medioPago;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setPermiteModificarReglas(Boolean permiteModificarReglas) {
        this.permiteModificarReglas = permiteModificarReglas;
    }

    public void setPermiteModificarTransitos(Boolean permiteModificarTransitos) {
        this.permiteModificarTransitos = permiteModificarTransitos;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setTipoFactura(String tipoFactura) {
        this.tipoFactura = tipoFactura;
    }

    @Override
    public String toString() {
        // Builds the text by repeated concatenation from an empty string, and null fields print as
        // "null". For example, a fresh instance yields "apellidos: null, cicloFacturacion: null,
        // ..." through tipoFactura, seventeen pairs in all.
        String result = "";
        result += "apellidos: " + this.apellidos;
        result += ", cicloFacturacion: " + this.cicloFacturacion;
        result += ", claveUnica: " + this.claveUnica;
        result += ", condicionesAceptadas: " + this.condicionesAceptadas;
        result += ", comunicacionComercial: " + this.comunicacionComercial;
        result += ", permiteModificarTransitos: " + this.permiteModificarTransitos;
        result += ", permiteModificarReglas: " + this.permiteModificarReglas;
        result += ", direccionFacturacion: " + this.direccionFacturacion;
        result += ", documentoIdentidad: " + this.documentoIdentidad;
        result += ", email: " + this.email;
        result += ", estado: " + this.estado;
        result += ", idPerfilPersonal: " + this.idPerfilPersonal;
        result += ", idioma: " + this.idioma;
        result += ", medioPago: " + this.medioPago;
        result += ", nombre: " + this.nombre;
        result += ", telefono: " + this.telefono;
        result += ", tipoFactura: " + this.tipoFactura;

        return result;
    }


}
