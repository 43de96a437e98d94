/*
 * Gathers a client's identity, contact, language, address and commercial-consent data for a
 * group-change request, which Gson serializes under capitalised Spanish keys. Values arrive
 * through the constructor, the setters or setClientInfo, which copies them from a Client, and
 * nothing else in the class changes them. setClientInfo overwrites only some fields, so type,
 * nationality, address and acceptsCommercialInfo must be set separately, either before or after
 * it.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.dalvonex.appmovil.model.Address;
import com.dalvonex.appmovil.model.Client;
import com.google.gson.annotations.SerializedName;

/**
 * {@link Object} serializado por Gson con los datos del cliente en un cambio de agrupación.
 * @see UpgradeBody
 */

public class UpgradeClient {

    //*******     ATTRIBUTES   *******//
    @SerializedName("TipoDocumento")
    private String documentType;
    @SerializedName("NumeroDocumento")
    private String documentNumber;
    @SerializedName("TipoCliente")
    private String type;
    @SerializedName("Nombre")
    private String name;
    @SerializedName("Apellidos")
    private String surnames;
    @SerializedName("RazonSocial")
    private String businessName;
    /**
     * Although the field is named phone, it is sent as TelefonoMovil, and setClientInfo fills it
     * from the client's mobile number.
     */
    @SerializedName("TelefonoMovil")
    private String phone;
    @SerializedName("Nacionalidad")
    private String nationality;
    @SerializedName("Idioma")
    private String language;
    /**
     * Gson writes the Address as a nested JSON object under Direccion, using the Address class's
     * own fields.
     */
    @SerializedName("Direccion")
    private Address address;
    /**
     * Boxed so it can stay null; with Gson's default settings a null value drops the
     * ComunicacionesComerciales key from the output.
     */
    @SerializedName("ComunicacionesComerciales")
    private Boolean acceptsCommercialInfo;

    //*******     CONSTRUCTORS     *******//
    public UpgradeClient() {}
    /**
     * Takes no nationality, so nationality stays null here and must come from setNationality; the
     * last line only restates the null default of acceptsCommercialInfo.
     */
    public UpgradeClient(String documentType, String documentNumber, String type, String name, String surnames, String businessName, String phone, String language, Address address) {
        this.documentType = documentType;
        this.documentNumber = documentNumber;
        this.type = type;
        this.name = name;
        this.surnames = surnames;
        this.businessName = businessName;
        this.phone = phone;
        this.language = language;
        this.address = address;
        this.acceptsCommercialInfo = null;
    }

    //*******     GETTERS & SETTERS      *******//
    public Boolean getAcceptsCommercialInfo() {
        return acceptsCommercialInfo;
    }
    public Address getAddress() {
        return address;
    }
    public String getBusinessName() {
        return businessName;
    }
    public String getDocumentNumber() {
        return documentNumber;
    }
    public String getDocumentType() {
        return documentType;
    }
    public String getLanguage() {
        return language;
    }
    public String getName() {
        return name;
    }
    public String getNationality() {
        return nationality;
    }
    public String getPhone() {
        return phone;
    }
    public String getSurnames() {
        return surnames;
    }
    public String getType() {
        return type;
    }
    public void setAcceptsCommercialInfo(Boolean acceptsCommercialInfo) {
        this.acceptsCommercialInfo = acceptsCommercialInfo;
    }
    public void setAddress(Address address) {
        this.address = address;
    }
    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    /**
     * Copia en esta clase los datos del cliente indicado; no hace nada si es null.
     * Si el documento es un CIF copia la razón social, si no el nombre y los apellidos.
     * @param client cliente del que se toman los datos
     */
    public void setClientInfo(Client client)
    {
        // Returning early on null leaves every field as it was.
        if(client == null) return;
        // documentType takes the Client's tipoDocumento value as is, and the CIF check below reads
        // this new value.
        this.documentType = client.getTipoDocumento();
        // This is a case-insensitive match against Client.CIF_ID. A company document fills only
        // businessName, while any other value, including a null type, fills name and surnames. The
        // fields of the branch not taken keep any earlier value.
        if(Client.CIF_ID.equalsIgnoreCase(documentType)) this.businessName = client.getRazonSocial();
        else
        {
            this.name = client.getNombre();
            this.surnames = client.getApellidos();
        }
        this.documentNumber = client.getDocumentoIdentidad();
        this.phone = client.getTelefonoMovil();
        // The language is stored as the Client's own preferred-language value, with no mapping
        // through UnifiedRegistrationClient's language helpers.
        this.language = client.getIdiomaPreferente();
    }
    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setNationality(String nationality) {
        this.nationality = nationality;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public void setSurnames(String surnames) {
        this.surnames = surnames;
    }
    public void setType(String type) {
        this.type = type;
    }

    //*******     OVERRIDDEN METHODS    *******//
    @Override
    public String toString() {
        return "UpgradeClient{" +
                "documentType='" + documentType + '\'' +
                ", documentNumber='" + documentNumber + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", surnames='" + surnames + '\'' +
                ", businessName='" + businessName + '\'' +
                ", phone='" + phone + '\'' +
                ", nationality='" + nationality + '\'' +
                ", language='" + language + '\'' +
                ", address=" + address +
                ", acceptsCommercialInfo=" + acceptsCommercialInfo +
                '}';
    }
}
