/*
 * Holds one client record exchanged as JSON through Gson, whose @SerializedName keys map each
 * field, alongside string codes and static helpers that classify a client by its grouping code and
 * status reason and translate language identifiers. Every Boolean getter turns a missing flag into
 * false, while the other getters hand back the raw, possibly null, value. copyTo moves every
 * instance field into another Client by reference, and setPersonalClient can rebuild the nested
 * PersonalClient from a JSON string. The static predicates accept a null client and compare codes
 * as strings, grouping codes ignoring case and status codes exactly.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * There is no explicit constructor, so a new Client has every field null until Gson or the setters
 * fill it, and each getter and predicate has to cope with that state.
 */
public class Client {

    /**
     * None of the methods in this class reads ONLY_BSM or the three SPLIT_ESTADO codes; split
     * stays a free String set by Gson or setSplit, so these codes only take effect where other
     * code compares against them.
     */
    public static final String ONLY_BSM = "ONLY_BSM";
    public static final String SPLIT_ESTADO_ACTIVO = "1";
    public static final String SPLIT_ESTADO_PREACTIVADO = "2";
    public static final String SPLIT_ESTADO_DESACTIVADO = "3";
    /**
     * Only isAmex reads this private value, matching it against canalAltaTexto with case ignored.
     */
    private static final String AMEX_VALUE = "amex";
    /**
     * No method of this class reads the two channel names or the two client kind labels; canalAlta
     * and tipoCliente are stored as received.
     */
    public static final String CANAL_ALTA_ECI = "ECI";
    public static final String CANAL_ALTA_TARGOBANK = "Targobank";
    public static final String PARTICULAR = "Particular";
    public static final String EMPRESA = "Empresa";
    /**
     * Opaque identifier strings kept verbatim; no method here reads them, and this class never
     * checks tipoDocumento or tipoCliente against them.
     */
    public static final String PARTICULAR_ID = "7951359d-ef4a-e411-9407-005056b21774";
    public static final String EMPRESA_ID = "7751359d-ef4a-e411-9407-005056b21774";
    public static final String NIF_ID = "0fd461de-f04a-e411-9409-005056b21773";
    public static final String NIE_ID = "0dd461de-f04a-e411-9409-005056b21773";
    public static final String CIF_ID = "0bd461de-f04a-e411-9409-005056b21773";
    /**
     * Status reason codes held as numeric text in razonEstado. Codes "1", "8", "9" and "10" are
     * case labels in hasValidStatusToAccess, so those constants must stay compile-time constants
     * with distinct values or that switch stops compiling.
     */
    public static final String RAZON_ESTADO_ACTIVO = "1";
    public static final String RAZON_ESTADO_IMPAGO = "5";
    public static final String RAZON_ESTADO_RECOBRO_TARDIO = "7";
    public static final String RAZON_ESTADO_BAJA_PREVENTIVA = "6";

    /**
     * Grouping codes for tipoAgrupacion. The static predicates below match "190", "200", "201" and
     * "400" with equalsIgnoreCase, and checkClientColective accepts any of these constants as the
     * code to compare against.
     */
    public static final String AGRUPACION_RACC = "150";
    public static final String AGRUPACION_IMAGIN = "160";
    public static final String AGRUPACION_LITE = "200";
    public static final String AGRUPACION_LITE_RIDER = "201";
    public static final String AGRUPACION_PAY = "400";
    public static final String AGRUPACION_DORA = "190";

    /**
     * Unlike its neighbours this grouping code is text rather than digits, so the case-insensitive
     * comparison in checkClientColective would also accept it in another letter case.
     */
    public static final String AGRUPACION_VIAT = "ViaT";
    public static final String AGRUPACION_CAIXA = "300";
    public static final String AGRUPACION_JERARQUIA_2_0 = "210";

    /**
     * CRM language identifiers returned and recognised by the three language mappers below; as
     * switch case labels they must remain distinct compile-time constants.
     */
    public static final String LANGUAGE_ID_SPANISH = "7dc293b9-e64a-e411-9409-005056b21773";
    public static final String LANGUAGE_ID_CATALAN = "7fc293b9-e64a-e411-9409-005056b21773";
    public static final String LANGUAGE_ID_ENGLISH = "85c293b9-e64a-e411-9409-005056b21773";

    /**
     * Locale codes accepted by getCRMLanguageFromLocaleId, matched case-sensitively, so "ES" or
     * "ca-ES" fall through to the Spanish default.
     */
    public static final String LANGUAGE_LOCALE_SPANISH = "es";
    public static final String LANGUAGE_LOCALE_CATALAN = "ca";
    public static final String LANGUAGE_LOCALE_ENGLISH = "en";

    /**
     * Plain-text state labels; no method in this class compares estadoActual or estadoActualTexto
     * against them.
     */
    public static final String ESTADO_PROVISIONAL = "Provisional";
    public static final String ESTADO_ACTIVO = "Activo";

    /**
     * The Lite, Dora and pending-premium reasons here join RAZON_ESTADO_ACTIVO as the four codes
     * that grant access in hasValidStatusToAccess; the provisional, inactive and cancelled reasons
     * do not.
     */
    public static final String RAZON_ESTADO_PROVISIONAL = "3";
    public static final String RAZON_ESTADO_ACTIVO_DORA = "10";
    public static final String RAZON_ESTADO_ACTIVO_LITE = "8";
    public static final String RAZON_ESTADO_INACTIVO = "2";
    public static final String RAZON_ESTADO_CANCELADO = "4";
    public static final String RAZON_ESTADO_PENDIENTE_PREMIUM = "9";

    /**
     * The input pattern is eight digits with no separators, day then month then four-digit year,
     * and the output pattern puts hyphens between the same fields. The date fields of this class
     * stay raw Strings, and nothing here parses them with these patterns.
     */
    public static final String DATE_FORMAT_IN = "ddMMyyyy";
    public static final String DATE_FORMAT_OUT = "dd-MM-yyyy";

    /**
     * Tests whether the client's grouping code equals the given code, ignoring case; a null client
     * or null grouping yields false rather than an exception. For example a client with
     * tipoAgrupacion "200" checked against AGRUPACION_LITE returns true, and against
     * AGRUPACION_LITE_RIDER ("201") returns false.
     */
    public static boolean checkClientColective(String clientId, Client client) {
        return client != null && client.getTipoAgrupacion() != null && client.getTipoAgrupacion().equalsIgnoreCase(clientId);
    }

    @SerializedName("claveUnica")
    private String             claveUnica;
    @SerializedName("nombre")
    private String             nombre;
    @SerializedName("apellidos")
    private String             apellidos;
    @SerializedName("razonSocial")
    private String             razonSocial;
    /**
     * Status reason read by hasValidStatusToAccess; it is compared as text, so "01" would not
     * match "1".
     */
    @SerializedName("razonEstado")
    private String             razonEstado;
    @SerializedName("tipoDocumento")
    private String             tipoDocumento;
    @SerializedName("tipoDocumentoTexto")
    private String             tipoDocumentoTexto;
    @SerializedName("documentoIdentidad")
    private String             documentoIdentidad;

    /**
     * Held as unparsed text; this class neither validates nor converts it.
     */
    @SerializedName("fechaNacimiento")
    private String             fechaNacimiento;
    @SerializedName("genero")
    private String             genero;

    @SerializedName("nacionalidad")
    private String             nacionalidad;
    @SerializedName("nacionalidadTexto")
    private String             nacionalidadTexto;
    @SerializedName("observaciones")
    private String             observaciones;
    @SerializedName("medioConocimiento")
    private String             medioConocimiento;

    @SerializedName("telefonoMovil")
    private String             telefonoMovil;
    @SerializedName("telefonoFijo")
    private String             telefonoFijo;

    @SerializedName("email")
    private String             email;
    @SerializedName("emailValidado")
    private String             emailValidado;
    @SerializedName("idiomaPreferente")
    private String             idiomaPreferente;

    @SerializedName("direccionCliente")
    private String             direccionCliente;
    @SerializedName("direccionFacturacion")
    private String             direccionFacturacion;
    @SerializedName("direccionEnvio")
    private String             direccionEnvio;

    @SerializedName("estadoActual")
    private String             estadoActual;
    @SerializedName("fechaEstadoActual")
    private String             fechaEstadoActual;
    @SerializedName("tipoCliente")
    private String             tipoCliente;
    @SerializedName("tipoClienteTexto")
    private String             tipoClienteTexto;
    @SerializedName("dependenciaJerarquica")
    private String             dependenciaJerarquica;
    @SerializedName("fechaAlta")
    private String             fechaAlta;
    @SerializedName("fechaBaja")
    private String             fechaBaja;
    @SerializedName("motivoBaja")
    private String             motivoBaja;
    @SerializedName("codUsuarioLdap")
    private String             codUsuarioLdap;
    @SerializedName("resultadoScoring")
    private String             resultadoScoring;

    @SerializedName("canalAlta")
    private String             canalAlta;
    @SerializedName("canalAltaTexto")
    private String             canalAltaTexto;
    @SerializedName("tipoFactura")
    private String             tipoFactura;
    @SerializedName("umbralSaldoPrepagoDefecto")
    private String             umbralSaldoPrepagoDefecto;
    @SerializedName("canalComunicacion")
    private String             canalComunicacion;
    @SerializedName("medioPago")
    private String             medioPago;
    @SerializedName("tipoImpositivo")
    private String             tipoImpositivo;

    @SerializedName("centroCobro")
    private String             centroCobro;
    /**
     * Grouping code read by every static predicate below; null or empty is what isPremiumClient
     * treats as a premium client.
     */
    @SerializedName("tipoAgrupacion")
    private String             tipoAgrupacion;
    @SerializedName("idiomaInterfazWeb")
    private String             idiomaInterfazWeb;
    /**
     * Flags use the Boolean wrapper so an absent JSON key stays null; the matching getters then
     * report false, which hides the difference between absent and explicitly false.
     */
    @SerializedName("puedeContratar")
    private Boolean            puedeContratar;
    @SerializedName("cambioPago")
    private Boolean            cambioPago;

    /**
     * These counters and the amount below are wrapper types that stay null when absent, and their
     * getters return that null unchanged, so unboxing them straight into int or double throws
     * NullPointerException.
     */
    @SerializedName("nivelJerarquia")
    private Integer            nivelJerarquia;
    @SerializedName("estadoActualTexto")
    private String             estadoActualTexto;
    @SerializedName("numObes")
    private Integer            numObes;
    @SerializedName("numMaximoObes")
    private Integer            numMaximoObes;
    @SerializedName("comunicacionComercial")
    private Boolean            comunicacionComercial;
    @SerializedName("beneficioDescuentos")
    private Boolean            beneficioDescuentos;
    @SerializedName("cobroEnAlta")
    private Boolean            cobroEnAlta;
    @SerializedName("importeCobrado")
    private Double             importeCobrado;

    @SerializedName("cambiarDirCliente")
    private Boolean            cambiarDirCliente;
    @SerializedName("cambiarDirEnvio")
    private Boolean            cambiarDirEnvio;
    @SerializedName("cambiarDirFacturacion")
    private Boolean            cambiarDirFacturacion;
    @SerializedName("cambiarDatosPersonales")
    private Boolean            cambiarDatosPersonales;
    @SerializedName("cambiarMatriculas")
    private Boolean            cambiarMatriculas;
    @SerializedName("medioPagoTarjeta")
    private Boolean            medioPagoTarjeta;
    @SerializedName("medioPagoAmex")
    private Boolean            medioPagoAmex;
    @SerializedName("medioPagoCCC")
    private Boolean            medioPagoCCC;
    @SerializedName("medioPagoIban")
    private Boolean            medioPagoIban;
    /**
     * Lists are kept by reference: the getters hand out this very list and copyTo shares it, so a
     * change made through any holder is seen by all of them.
     */
    @SerializedName("configuracionHome")
    private List<String>       configuracionHome;
    @SerializedName("configuracionMenu")
    private List<String>       configuracionMenu;

    @SerializedName("impagado")
    private Boolean            impagado;

    @SerializedName("esPadre")
    private Boolean esPadre;
    /**
     * Free text; nothing in this class restricts it to the SPLIT_ESTADO codes.
     */
    @SerializedName("split")
    private String split;
    @SerializedName("pay")
    private Boolean pay;
    /**
     * The JSON key is clientePersonal while the field is personalClient; both setClientePersonal
     * and setPersonalClient write this field.
     */
    @SerializedName("clientePersonal")
    private PersonalClient personalClient;

    /**
     * Overwrites every instance field of destino with this object's value, nulls included, so it
     * replaces rather than merges. The copy is shallow: the two lists and the PersonalClient
     * become shared by both objects. A null destino throws NullPointerException at the first
     * assignment, and a newly added field has to be added here by hand or it silently stays
     * behind.
     */
    public void copyTo(Client destino) {
        destino.claveUnica = claveUnica;
        destino.nombre = nombre;
        destino.apellidos = apellidos;
        destino.razonSocial = razonSocial;
        destino.razonEstado = razonEstado;
        destino.tipoDocumento = tipoDocumento;
        destino.tipoDocumentoTexto = tipoDocumentoTexto;
        destino.documentoIdentidad = documentoIdentidad;
        destino.fechaNacimiento = fechaNacimiento;
        destino.genero = genero;
        destino.nacionalidad = nacionalidad;
        destino.nacionalidadTexto = nacionalidadTexto;
        destino.observaciones = observaciones;
        destino.medioConocimiento = medioConocimiento;
        destino.telefonoMovil = telefonoMovil;
        destino.telefonoFijo = telefonoFijo;
        destino.email = email;
        destino.emailValidado = emailValidado;
        destino.idiomaPreferente = idiomaPreferente;
        destino.direccionCliente = direccionCliente;
        destino.direccionFacturacion = direccionFacturacion;
        destino.direccionEnvio = direccionEnvio;
        destino.estadoActual = estadoActual;
        destino.fechaEstadoActual = fechaEstadoActual;
        destino.tipoCliente = tipoCliente;
        destino.tipoClienteTexto = tipoClienteTexto;
        destino.dependenciaJerarquica = dependenciaJerarquica;
        destino.fechaAlta = fechaAlta;
        destino.fechaBaja = fechaBaja;
        destino.motivoBaja = motivoBaja;
        destino.codUsuarioLdap = codUsuarioLdap;
        destino.resultadoScoring = resultadoScoring;
        destino.canalAlta = canalAlta;
        destino.canalAltaTexto = canalAltaTexto;
        destino.tipoFactura = tipoFactura;
        destino.umbralSaldoPrepagoDefecto = umbralSaldoPrepagoDefecto;
        destino.canalComunicacion = canalComunicacion;
        destino.medioPago = medioPago;
        destino.tipoImpositivo = tipoImpositivo;
        destino.centroCobro = centroCobro;
        destino.tipoAgrupacion = tipoAgrupacion;
        destino.idiomaInterfazWeb = idiomaInterfazWeb;
        destino.puedeContratar = puedeContratar;
        destino.cambioPago = cambioPago;
        destino.nivelJerarquia = nivelJerarquia;
        destino.estadoActualTexto = estadoActualTexto;
        destino.numObes = numObes;
        destino.numMaximoObes = numMaximoObes;
        destino.comunicacionComercial = comunicacionComercial;
        destino.beneficioDescuentos = beneficioDescuentos;
        destino.cobroEnAlta = cobroEnAlta;
        destino.importeCobrado = importeCobrado;
        destino.cambiarDirCliente = cambiarDirCliente;
        destino.cambiarDirEnvio = cambiarDirEnvio;
        destino.cambiarDirFacturacion = cambiarDirFacturacion;
        destino.cambiarDatosPersonales = cambiarDatosPersonales;
        destino.cambiarMatriculas = cambiarMatriculas;
        destino.medioPagoTarjeta = medioPagoTarjeta;
        destino.medioPagoAmex = medioPagoAmex;
        destino.medioPagoCCC = medioPagoCCC;
        destino.medioPagoIban = medioPagoIban;
        destino.configuracionHome = configuracionHome;
        destino.configuracionMenu = configuracionMenu;
        destino.impagado = impagado;
        destino.esPadre = esPadre;
        destino.split = split;
        destino.pay = pay;
        destino.personalClient = personalClient;
    }

    public String getApellidos() {
        return apellidos;
    }

    /**
     * Like every Boolean getter in this class, maps a null field to false, so a client whose JSON
     * lacked the flag reads as false here while toString still prints null.
     */
    public Boolean getBeneficioDescuentos() {
        return beneficioDescuentos != null ? beneficioDescuentos : false;
    }

    public Boolean getCambiarDatosPersonales() {
        return cambiarDatosPersonales != null ? cambiarDatosPersonales : false;
    }

    public Boolean getCambiarDirCliente() {
        return cambiarDirCliente != null ? cambiarDirCliente : false;
    }

    public Boolean getCambiarDirEnvio() {
        return cambiarDirEnvio != null ? cambiarDirEnvio : false;
    }

    public Boolean getCambiarDirFacturacion() {
        return cambiarDirFacturacion != null ? cambiarDirFacturacion : false;
    }

    public Boolean getCambiarMatriculas() {
        return cambiarMatriculas != null ? cambiarMatriculas : false;
    }

    public Boolean getCambioPago() {
        return cambioPago != null ? cambioPago : false;
    }

    public String getCanalAlta() {
        return canalAlta;
    }

    public String getCanalAltaTexto() {
        return canalAltaTexto;
    }

    public String getCanalComunicacion() {
        return canalComunicacion;
    }

    public String getCentroCobro() {
        return centroCobro;
    }

    public String getClaveUnica() {
        return claveUnica;
    }

    public Boolean getCobroEnAlta() {
        return cobroEnAlta != null ? cobroEnAlta : false;
    }

    public String getCodUsuarioLdap() {
        return codUsuarioLdap;
    }

    public Boolean getComunicacionComercial() {
        return comunicacionComercial != null ? comunicacionComercial : false;
    }

    /**
     * Returns the stored list itself, possibly null; changes made through it alter this client.
     */
    public List<String> getConfiguracionHome() {
        return configuracionHome;
    }

    public List<String> getConfiguracionMenu() {
        return configuracionMenu;
    }

    public String getDependenciaJerarquica() {
        return dependenciaJerarquica;
    }

    public String getDireccionCliente() {
        return direccionCliente;
    }

    public String getDireccionEnvio() {
        return direccionEnvio;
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

    public String getEmailValidado() {
        return emailValidado;
    }

    public Boolean getEsPadre() {
        return esPadre != null ? esPadre : false;
    }

    public String getEstadoActual() {
        return estadoActual;
    }

    public String getEstadoActualTexto() {
        return estadoActualTexto;
    }

    public String getFechaAlta() {
        return fechaAlta;
    }

    public String getFechaBaja() {
        return fechaBaja;
    }

    public String getFechaEstadoActual() {
        return fechaEstadoActual;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public String getGenero() {
        return genero;
    }

    public String getIdiomaInterfazWeb() {
        return idiomaInterfazWeb;
    }

    public String getIdiomaPreferente() {
        return idiomaPreferente;
    }

    public Boolean getImpagado() {
        return impagado != null ? impagado : false;
    }

    public Double getImporteCobrado() {
        return importeCobrado;
    }

    public String getMedioConocimiento() {
        return medioConocimiento;
    }

    public String getMedioPago() {
        return medioPago;
    }

    public Boolean getMedioPagoAmex() {
        return medioPagoAmex != null ? medioPagoAmex : false;
    }

    public Boolean getMedioPagoCCC() {
        return medioPagoCCC != null ? medioPagoCCC : false;
    }

    public Boolean getMedioPagoIban() {
        return medioPagoIban != null ? medioPagoIban : false;
    }

    public Boolean getMedioPagoTarjeta() {
        return medioPagoTarjeta != null ? medioPagoTarjeta : false;
    }

    public String getMotivoBaja() {
        return motivoBaja;
    }

    public String getNacionalidad() {
        return nacionalidad;
    }

    public String getNacionalidadTexto() {
        return nacionalidadTexto;
    }

    public Integer getNivelJerarquia() {
        return nivelJerarquia;
    }

    public String getNombre() {
        return nombre;
    }

    public Integer getNumMaximoObes() {
        return numMaximoObes;
    }

    public Integer getNumObes() {
        return numObes;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public Boolean getPay() {
        return pay != null ? pay : false;
    }

    /**
     * Returns the nested object as stored, which is null unless the JSON supplied clientePersonal
     * or one of the two setters ran.
     */
    public PersonalClient getPersonalClient() {
        return personalClient;
    }

    public Boolean getPuedeContratar() {
        return puedeContratar != null ? puedeContratar : false;
    }

    public String getRazonEstado() {
        return razonEstado;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public String getResultadoScoring() {
        return resultadoScoring;
    }

    public String getSplit() {
        return split;
    }

    public String getTelefonoFijo() {
        return telefonoFijo;
    }

    public String getTelefonoMovil() {
        return telefonoMovil;
    }

    public String getTipoAgrupacion() {
        return tipoAgrupacion;
    }

    public String getTipoCliente() {
        return tipoCliente;
    }

    public String getTipoClienteTexto() {
        return tipoClienteTexto;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public String getTipoDocumentoTexto() {
        return tipoDocumentoTexto;
    }

    public String getTipoFactura() {
        return tipoFactura;
    }

    public String getTipoImpositivo() {
        return tipoImpositivo;
    }

    public String getUmbralSaldoPrepagoDefecto() {
        return umbralSaldoPrepagoDefecto;
    }

    /**
     * The result depends only on canalAltaTexto; medioPago and the medioPagoAmex flag play no
     * part. Calling equalsIgnoreCase on the constant means a null canalAltaTexto returns false
     * instead of throwing.
     */
    public boolean isAmex() {
        return AMEX_VALUE.equalsIgnoreCase(canalAltaTexto);
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    /**
     * Accepts null, which returns the flag to its unset state; getBeneficioDescuentos then reports
     * false again.
     */
    public void setBeneficioDescuentos(Boolean beneficioDescuentos) {
        this.beneficioDescuentos = beneficioDescuentos;
    }

    public void setCambiarDatosPersonales(Boolean cambiarDatosPersonales) {
        this.cambiarDatosPersonales = cambiarDatosPersonales;
    }

    public void setCambiarDirCliente(Boolean cambiarDirCliente) {
        this.cambiarDirCliente = cambiarDirCliente;
    }

    public void setCambiarDirEnvio(Boolean cambiarDirEnvio) {
        this.cambiarDirEnvio = cambiarDirEnvio;
    }

    public void setCambiarDirFacturacion(Boolean cambiarDirFacturacion) {
        this.cambiarDirFacturacion = cambiarDirFacturacion;
    }

    public void setCambiarMatriculas(Boolean cambiarMatriculas) {
        this.cambiarMatriculas = cambiarMatriculas;
    }

    public void setCambioPago(Boolean cambioPago) {
        this.cambioPago = cambioPago;
    }

    public void setCanalAlta(String canalAlta) {
        this.canalAlta = canalAlta;
    }

    public void setCanalAltaTexto(String canalAltaTexto) {
        this.canalAltaTexto = canalAltaTexto;
    }

    public void setCanalComunicacion(String canalComunicacion) {
        this.canalComunicacion = canalComunicacion;
    }

    public void setCentroCobro(String centroCobro) {
        this.centroCobro = centroCobro;
    }

    public void setClaveUnica(String claveUnica) {
        this.claveUnica = claveUnica;
    }

    /**
     * Stores the given object directly, so the caller and this client share it; setPersonalClient
     * instead builds a fresh object from JSON text.
     */
    public void setClientePersonal(PersonalClient clientePersonal) {
        this.personalClient = clientePersonal;
    }

    public void setCobroEnAlta(Boolean cobroEnAlta) {
        this.cobroEnAlta = cobroEnAlta;
    }

    public void setCodUsuarioLdap(String codUsuarioLdap) {
        this.codUsuarioLdap = codUsuarioLdap;
    }

    public void setComunicacionComercial(Boolean comunicacionComercial) {
        this.comunicacionComercial = comunicacionComercial;
    }

    public void setConfiguracionHome(List<String> configuracionHome) {
        this.configuracionHome = configuracionHome;
    }

    public void setConfiguracionMenu(List<String> configuracionMenu) {
        this.configuracionMenu = configuracionMenu;
    }

    public void setDependenciaJerarquica(String dependenciaJerarquica) {
        this.dependenciaJerarquica = dependenciaJerarquica;
    }

    public void setDireccionCliente(String direccionCliente) {
        this.direccionCliente = direccionCliente;
    }

    public void setDireccionEnvio(String direccionEnvio) {
        this.direccionEnvio = direccionEnvio;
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

    public void setEmailValidado(String emailValidado) {
        this.emailValidado = emailValidado;
    }

    public void setEsPadre(Boolean esPadre) {
        this.esPadre = esPadre;
    }

    public void setEstadoActual(String estadoActual) {
        this.estadoActual = estadoActual;
    }

    public void setEstadoActualTexto(String estadoActualTexto) {
        this.estadoActualTexto = estadoActualTexto;
    }

    public void setFechaAlta(String fechaAlta) {
        this.fechaAlta = fechaAlta;
    }

    public void setFechaBaja(String fechaBaja) {
        this.fechaBaja = fechaBaja;
    }

    public void setFechaEstadoActual(String fechaEstadoActual) {
        this.fechaEstadoActual = fechaEstadoActual;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public void setIdiomaInterfazWeb(String idiomaInterfazWeb) {
        this.idiomaInterfazWeb = idiomaInterfazWeb;
    }

    public void setIdiomaPreferente(String idiomaPreferente) {
        this.idiomaPreferente = idiomaPreferente;
    }

    public void setImpagado(Boolean impagado) {
        this.impagado = impagado;
    }

    public void setImporteCobrado(Double impCobrado) {
        this.importeCobrado = impCobrado;
    }

    public void setMedioConocimiento(String medioConocimiento) {
        this.medioConocimiento = medioConocimiento;
    }

    public void setMedioPago(String medioPago) {
        this.medioPago = medioPago;
    }

    public void setMedioPagoAmex(Boolean medioPagoAmex) {
        this.medioPagoAmex = medioPagoAmex;
    }

    public void setMedioPagoCCC(Boolean medioPagoCCC) {
        this.medioPagoCCC = medioPagoCCC;
    }

    public void setMedioPagoIban(Boolean medioPagoIban) {
        this.medioPagoIban = medioPagoIban;
    }

    public void setMedioPagoTarjeta(Boolean medioPagoTarjeta) {
        this.medioPagoTarjeta = medioPagoTarjeta;
    }

    public void setMotivoBaja(String motivoBaja) {
        this.motivoBaja = motivoBaja;
    }

    public void setNacionalidad(String nacionalidad) {
        this.nacionalidad = nacionalidad;
    }

    public void setNacionalidadTexto(String nacionalidadTexto) {
        this.nacionalidadTexto = nacionalidadTexto;
    }

    public void setNivelJerarquia(Integer nivelJerarquia) {
        this.nivelJerarquia = nivelJerarquia;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setNumMaximoObes(Integer numMaximoObes) {
        this.numMaximoObes = numMaximoObes;
    }

    public void setNumObes(Integer numObes) {
        this.numObes = numObes;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setPay(Boolean pay) {
        this.pay = pay;
    }

    /**
     * Parses the argument as JSON into a new PersonalClient with a fresh Gson instance, replacing
     * any previous value. If Gson throws on malformed JSON the old value stays in place, because
     * the assignment only happens after parsing returns.
     */
    public void setPersonalClient(String personalClient) {
        this.personalClient = new Gson().fromJson(personalClient, PersonalClient.class);
    }

    public void setPuedeContratar(Boolean puedeContratar) {
        this.puedeContratar = puedeContratar;
    }

    public void setRazonEstado(String razonEstado) {
        this.razonEstado = razonEstado;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public void setResultadoScoring(String resultadoScoring) {
        this.resultadoScoring = resultadoScoring;
    }

    public void setSplit(String split) {
        this.split = split;
    }

    public void setTelefonoFijo(String telefonoFijo) {
        this.telefonoFijo = telefonoFijo;
    }

    public void setTelefonoMovil(String telefonoMovil) {
        this.telefonoMovil = telefonoMovil;
    }

    public void setTipoAgrupacion(String tipoAgrupacion) {
        this.tipoAgrupacion = tipoAgrupacion;
    }

    public void setTipoCliente(String tipoCliente) {
        this.tipoCliente = tipoCliente;
    }

    public void setTipoClienteTexto(String tipoClienteTexto) {
        this.tipoClienteTexto = tipoClienteTexto;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public void setTipoDocumentoTexto(String tipoDocumentoTexto) {
        this.tipoDocumentoTexto = tipoDocumentoTexto;
    }

    public void setTipoFactura(String tipoFactura) {
        this.tipoFactura = tipoFactura;
    }

    public void setTipoImpositivo(String tipoImpositivo) {
        this.tipoImpositivo = tipoImpositivo;
    }

    public void setUmbralSaldoPrepagoDefecto(String umbralSaldoPrepagoDefecto) {
        this.umbralSaldoPrepagoDefecto = umbralSaldoPrepagoDefecto;
    }

    /**
     * Prints the raw fields, so unset Booleans appear as null even though their getters return
     * false. The nested PersonalClient goes on its own tab-indented line and is rendered by its
     * own toString, or as null.
     */
    @Override
    public String toString() {
        String text = "";
        text = text + "claveUnica: " + this.claveUnica + ", nombre: " + this.nombre + ", apellidos: " + this.apellidos + ", razonSocial: " + this.razonSocial + ", razonEstado: " + this.razonEstado + ", tipoDocumento: " + this.tipoDocumento + ", tipoDocumentoTexto: " + this.tipoDocumentoTexto + ", documentoIdentidad: " + this.documentoIdentidad + ", fechaNacimiento: " + this.fechaNacimiento + ", genero: " + this.genero + ", nacionalidad: " + this.nacionalidad + ", nacionalidadTexto: " + this.nacionalidadTexto + ", observaciones: " + this.observaciones + ", medioConocimiento: " + this.medioConocimiento + ", telefonoMovil: " + this.telefonoMovil + ", telefonoFijo: " + this.telefonoFijo + ", email: " + this.email + ", emailValidado: " + this.emailValidado + ", idiomaPreferente: " + this.idiomaPreferente + ", direccionCliente: " + this.direccionCliente + ", direccionFacturacion: " + this.direccionFacturacion + ", direccionEnvio: " + this.direccionEnvio + ", estadoActual: " + this.estadoActual + ", fechaEstadoActual: " + this.fechaEstadoActual + ", tipoCliente: " + this.tipoCliente + ", tipoClienteTexto: " + this.tipoClienteTexto + ", dependenciaJerarquica: " + this.dependenciaJerarquica + ", fechaAlta: " + this.fechaAlta + ", fechaBaja: " + this.fechaBaja + ", motivoBaja: " + this.motivoBaja + ", codUsuarioLdap: " + this.codUsuarioLdap + ", resultadoScoring: " + this.resultadoScoring + ", canalAlta: " + this.canalAlta + ", canalAltaTexto: " + this.canalAltaTexto + ", tipoFactura: " + this.tipoFactura + ", umbralSaldoPrepagoDefecto: " + this.umbralSaldoPrepagoDefecto + ", canalComunicacion: " + this.canalComunicacion + ", medioPago: " + this.medioPago + ", tipoImpositivo: " + this.tipoImpositivo + ", centroCobro: " + this.centroCobro + ", tipoAgrupacion: " + this.tipoAgrupacion + ", idiomaInterfazWeb: " + this.idiomaInterfazWeb + ", puedeContratar: " + this.puedeContratar + ", cambioPago: " + this.cambioPago + ", nivelJerarquia: " + this.nivelJerarquia + ", estadoActualTexto: " + this.estadoActualTexto + ", numObes: " + this.numObes + ", numMaximoObes: " + this.numMaximoObes + ", comunicacionComercial: " + this.comunicacionComercial + ", beneficioDescuentos: " + this.beneficioDescuentos + ", cobroEnAlta: " + this.cobroEnAlta + ", importeCobrado: " + this.importeCobrado + ", cambiarDirCliente: " + this.cambiarDirCliente + ", cambiarDirEnvio: " + this.cambiarDirEnvio + ", cambiarDirFacturacion: " + this.cambiarDirFacturacion + ", cambiarDatosPersonales: " + this.cambiarDatosPersonales + ", cambiarMatriculas: " + this.cambiarMatriculas + ", medioPagoTarjeta: " + this.medioPagoTarjeta + ", medioPagoAmex: " + this.medioPagoAmex + ", medioPagoCCC: " + this.medioPagoCCC + ", medioPagoIban: " + this.medioPagoIban + ", configuracionHome: " + this.configuracionHome + ", configuracionMenu: " + this.configuracionMenu + ", esPadre: " + this.esPadre + ", split: " + this.split + ", pay: " + this.pay;
        return text + ", \n\tpersonalClient: " + this.personalClient;
    }

    /**
     * Joins two surnames with one space. The second is only considered when the first is
     * non-empty, so ("A", "B") gives "A B", ("A", null) gives "A", and (null, "B") or ("", "B")
     * gives the empty string, never null.
     */
    public static String concatenateSurnames(String apellido1, String apellido2) {
        StringBuilder apellidos = new StringBuilder();
        if (apellido1 != null && !apellido1.isEmpty()) {
            apellidos.append(apellido1);
            if (apellido2 != null && !apellido2.isEmpty()) {
                apellidos.append(" ");
                apellidos.append(apellido2);
            }
        }
        return apellidos.toString();
    }

    /**
     * Maps a locale code to a CRM language identifier. Null becomes the empty string first,
     * because a switch on a null String throws NullPointerException; the empty string then lands
     * on the default. Only exact "ca" and "en" pick Catalan and English, and any other value, for
     * example "fr" or "EN", yields the Spanish identifier.
     */
    public static String getCRMLanguageFromLocaleId(String locale) {
        if (locale == null) {
            locale = "";
        }

        // The Spanish case label shares the default branch, so listing it documents the code
        // without changing the result.
        switch (locale) {
            case Client.LANGUAGE_LOCALE_CATALAN:
                return Client.LANGUAGE_ID_CATALAN;
            case Client.LANGUAGE_LOCALE_ENGLISH:
                return Client.LANGUAGE_ID_ENGLISH;
            case Client.LANGUAGE_LOCALE_SPANISH:
            default:
                return Client.LANGUAGE_ID_SPANISH;
        }
    }

    /**
     * Maps the unified language names back to CRM identifiers, the reverse of
     * getUnifiedLanguageFromCRMId: "Catalan" and "Ingles" match exactly, while "Castellano", null
     * and any unknown or differently cased name yield the Spanish identifier. Null is swapped for
     * the empty string so the switch does not throw.
     */
    public static String getCRMLanguageFromUnifiedId(String unifiedId) {
        if (unifiedId == null) {
            unifiedId = "";
        }

        switch (unifiedId) {
            case "Catalan":
                return Client.LANGUAGE_ID_CATALAN;
            case "Ingles":
                return Client.LANGUAGE_ID_ENGLISH;
            default:
                return Client.LANGUAGE_ID_SPANISH;
        }
    }

    /**
     * Builds nombre followed by apellidos from the client's getters and returns null only for a
     * null client. The space is appended together with a non-empty nombre, so a client with nombre
     * "X" and no surnames yields "X " with a trailing space, one with only surnames yields them
     * alone, and one with neither yields the empty string.
     */
    public static String getCompleteName(Client client) {
        if (client == null) {
            return null;
        }

        StringBuilder completeName = new StringBuilder();
        if (client.getNombre() != null && !client.getNombre().isEmpty()) {
            completeName.append(client.getNombre());
            completeName.append(" ");
        }

        if (client.getApellidos() != null && !client.getApellidos().isEmpty()) {
            completeName.append(client.getApellidos());
        }

        return completeName.toString();
    }

    /**
     * The Catalan and English identifiers give "Catalan" and "Ingles", and the Spanish identifier,
     * null or any unrecognised identifier give "Castellano". Chaining this with
     * getCRMLanguageFromUnifiedId therefore returns any known identifier unchanged and turns an
     * unknown one into the Spanish identifier.
     */
    public static String getUnifiedLanguageFromCRMId(String crmId) {
        if (crmId == null) {
            crmId = "";
        }

        switch (crmId) {
            case Client.LANGUAGE_ID_CATALAN:
                return "Catalan";
            case Client.LANGUAGE_ID_ENGLISH:
                return "Ingles";
            case Client.LANGUAGE_ID_SPANISH:
            default:
                return "Castellano";
        }
    }

    /**
     * Grants access only when razonEstado is exactly "1", "8", "9" or "10"; a null client, a null
     * or empty reason, or any other code such as "5" or "7" returns false. Matching is by exact
     * String equality in the switch, so " 1" with a leading space fails.
     */
    public static boolean hasValidStatusToAccess(Client client) {
        // The null test must stay ahead of the switch, which would throw NullPointerException on a
        // null String.
        if (client == null || client.getRazonEstado() == null || client.getRazonEstado().isEmpty()) {
            return false;
        }

        switch (client.getRazonEstado()) {

            case Client.RAZON_ESTADO_ACTIVO:
            case Client.RAZON_ESTADO_ACTIVO_LITE:
            case Client.RAZON_ESTADO_PENDIENTE_PREMIUM:
            case Client.RAZON_ESTADO_ACTIVO_DORA:
                return true;
            default:
                return false;
        }
    }

    /**
     * True when the grouping is "190", "200", "201" or "400", compared ignoring case. A null
     * grouping fails every test, since equalsIgnoreCase returns false for a null argument, so
     * premium clients with no grouping and codes such as "150" fall outside this set.
     */
    public static boolean isColectiveWithoutObes(Client client) {
        if (client == null) {
            return false;
        }
        return AGRUPACION_DORA.equalsIgnoreCase(client.getTipoAgrupacion()) ||
                AGRUPACION_LITE.equalsIgnoreCase(client.getTipoAgrupacion()) ||
                AGRUPACION_LITE_RIDER.equalsIgnoreCase(client.getTipoAgrupacion()) ||
                AGRUPACION_PAY.equalsIgnoreCase(client.getTipoAgrupacion());
    }

    /**
     * Narrower than isColectiveWithoutObes: only "190" and "200" count, so the rider code "201"
     * and the pay code "400" return false here.
     */
    public static boolean isDoraOrLite(Client client) {
        if (client == null) {
            return false;
        }
        return AGRUPACION_DORA.equalsIgnoreCase(client.getTipoAgrupacion()) ||
                AGRUPACION_LITE.equalsIgnoreCase(client.getTipoAgrupacion());
    }

    /**
     * Matches "200" or "400"; "190" and "201" return false.
     */
    public static boolean isLiteOrPay(Client client) {
        if (client == null) {
            return false;
        }
        return AGRUPACION_LITE.equalsIgnoreCase(client.getTipoAgrupacion()) ||
                AGRUPACION_PAY.equalsIgnoreCase(client.getTipoAgrupacion());
    }

    /**
     * Matches the plain code "200" or the rider code "201" and nothing else.
     */
    public static boolean isLiteOrRider(Client client) {
        if (client == null) {
            return false;
        }
        return AGRUPACION_LITE.equalsIgnoreCase(client.getTipoAgrupacion()) ||
                AGRUPACION_LITE_RIDER.equalsIgnoreCase(client.getTipoAgrupacion());
    }

    /**
     * Matches only "400"; a null client or null grouping gives false.
     */
    public static boolean isPay(Client client) {
        if (client == null) {
            return false;
        }
        return AGRUPACION_PAY.equalsIgnoreCase(client.getTipoAgrupacion());
    }

    /**
     * Premium means no grouping at all: a null or empty tipoAgrupacion returns true, while any
     * code, even whitespace such as " ", returns false.
     */
    public static boolean isPremiumClient(Client client) {
        if (client == null) {
            return false;
        }
        return client.getTipoAgrupacion() == null || client.getTipoAgrupacion().isEmpty();
    }

    /**
     * A premium client's missing grouping can never match the four codes, so for a non-null client
     * the result equals !isColectiveWithoutObes(client). Traced: no grouping gives true, "150"
     * gives false || true = true, "200" gives false || false = false, and a null client gives
     * false.
     */
    public static boolean isPremiumClientOrColective(Client client) {
        if (client == null) {
            return false;
        }

        return isPremiumClient(client) || !isColectiveWithoutObes(client);
    }
}
