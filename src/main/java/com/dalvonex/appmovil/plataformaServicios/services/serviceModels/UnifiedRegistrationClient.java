package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.dalvonex.appmovil.model.Client;
import com.google.gson.annotations.SerializedName;

/**
 * {@link Object} serializado por Gson con los datos de registro de un cliente en la plataforma de servicios.<br>
 * Gson traduce a JSON todas las propiedades de la clase.<br>
 * Esta clase contiene constantes estáticas con los valores de tipo de cliente, tipo de documento, agrupación e idioma
 * que usa la plataforma de servicios, y métodos para convertirlos a sus identificadores en el CRM y viceversa.
 * @see UnifiedRegistrationConfig
 */

public class UnifiedRegistrationClient
{
    //*******     CONSTANTS       *******//
    //*******     Tipos de cliente        *******//
    public static final String CLIENT_TYPE_PARTICULAR = "Particular";
    public static final String CLIENT_TYPE_COMPANY = "Empresa";
    //*******     Tipos de documento de identificación     *******//
    public static final String DOCUMENT_TYPE_NIF = "NIF";
    public static final String DOCUMENT_TYPE_NIE = "NIE";
    public static final String DOCUMENT_TYPE_CIF = "CIF";
    public static final String DOCUMENT_TYPE_DNI = "DNI";
    //*******     Grupos de clientes   *******//
    public static final String CLIENT_GROUP_DORA_STRING = "DORA";
    public static final String CLIENT_GROUP_LITE_STRING = "LITE";
    /**
     * Numeric counterpart of CLIENT_GROUP_LITE_STRING, fitting the Integer agrupacion field of
     * UnifiedRegistrationConfig. DORA has only a text form here.
     */
    public static final int CLIENT_GROUP_LITE = 200;
    //*******     Idiomas preferentes     *******//
    public static final String LANGUAGE_SPANISH = "Castellano";
    public static final String LANGUAGE_CATALAN = "Catalan";
    public static final String LANGUAGE_ENGLISH = "Ingles";

    //*******     ATTRIBUTES       *******//
    @SerializedName("nombre")
    private String name;
    @SerializedName("apellidos")
    private String surnames;
    @SerializedName("tipoDocumento")
    private String documentType;
    @SerializedName("documentoIdentidad")
    private String documentNumber;
    @SerializedName("fechaNacimiento")
    private String birthDate;
    @SerializedName("nacionalidad")
    private String nationality;
    @SerializedName("telefonoMovil")
    private String mobilePhone;
    @SerializedName("telefonoFijo")
    private String phone;
    @SerializedName("email")
    private String email;
    @SerializedName("pass")
    private String password;
    @SerializedName("idiomaPreferente")
    private String preferedLanguage;
    @SerializedName("tipoCliente")
    private String type;    //  Must be // Particular // Empresa //
    @SerializedName("clientePadre")
    private String parentClient;
    @SerializedName("canalAlta")
    private String registrationChannel;
    @SerializedName("fechaAlta")
    private String registrationDate;



    //*******     COSNTRUCTORS       *******//
    public UnifiedRegistrationClient() {}
    /**
     * All fifteen parameters are String, so swapped arguments still compile. Their order follows
     * the field declarations.
     */
    public UnifiedRegistrationClient(String name, String surnames, String documentType, String documentNumber, String birthDate, String nationality, String mobilePhone, String phone, String email, String password, String preferedLanguage, String type, String parentClient, String registrationChannel, String registrationDate) {
        this.name = name;
        this.surnames = surnames;
        this.documentType = documentType;
        this.documentNumber = documentNumber;
        this.birthDate = birthDate;
        this.nationality = nationality;
        this.mobilePhone = mobilePhone;
        this.phone = phone;
        this.email = email;
        this.password = password;
        this.preferedLanguage = preferedLanguage;
        this.type = type;
        this.parentClient = parentClient;
        this.registrationChannel = registrationChannel;
        this.registrationDate = registrationDate;
    }

    //********  BUILDERS   ************//
    public static Client buildClient(UnifiedRegistrationClient unifiedRegistrationClient)
    {
        Client client = new Client();
        client.setNombre(unifiedRegistrationClient.getName());
        client.setApellidos(unifiedRegistrationClient.getSurnames());
        // Null stays null. Any other value is upper-cased, so "nie" is stored as "NIE".
        client.setTipoDocumento(unifiedRegistrationClient.getDocumentType() != null ? unifiedRegistrationClient.getDocumentType().toUpperCase() : null);
        client.setDocumentoIdentidad(unifiedRegistrationClient.getDocumentNumber());
        client.setFechaNacimiento(unifiedRegistrationClient.getBirthDate());
        client.setNacionalidadTexto(unifiedRegistrationClient.getNationality());
        client.setTelefonoMovil(unifiedRegistrationClient.getMobilePhone());
        client.setTelefonoFijo(unifiedRegistrationClient.getPhone());
        client.setEmail(unifiedRegistrationClient.getEmail());
        // Converts the platform language name to its CRM identifier. Null or unknown names give
        // the Castellano identifier.
        client.setIdiomaPreferente(getCRMLanguageFromUnifiedId(unifiedRegistrationClient.getPreferedLanguage()));
        client.setTipoClienteTexto(unifiedRegistrationClient.getType());
        // A null parentClient or the text "false" sets esPadre to false; any other non-null text
        // sets it to true.
        client.setEsPadre(unifiedRegistrationClient.getParentClient() != null && !"false".equalsIgnoreCase(unifiedRegistrationClient.getParentClient()));
        client.setCanalAltaTexto(unifiedRegistrationClient.getRegistrationChannel());
        client.setFechaAlta(unifiedRegistrationClient.getRegistrationDate());
        return client;
    }
    /**
     * Builds the platform body from a Client. The password is never set, so it stays null.
     */
    public static UnifiedRegistrationClient buildFromClient(Client client)
    {
        UnifiedRegistrationClient unifiedRegistrationClient = new UnifiedRegistrationClient();
        unifiedRegistrationClient.setName(client.getNombre());
        unifiedRegistrationClient.setSurnames(client.getApellidos());
        // Null stays null. Any other value is upper-cased, e.g. "cif" becomes "CIF".
        unifiedRegistrationClient.setDocumentType(client.getTipoDocumentoTexto() != null ? client.getTipoDocumentoTexto().toUpperCase() : null);
        unifiedRegistrationClient.setDocumentNumber(client.getDocumentoIdentidad());
        unifiedRegistrationClient.setBirthDate(client.getFechaNacimiento());
        // Only the lower-case "ñ" is replaced, e.g. "Española" becomes "Espanola". An upper-case
        // "Ñ" is left as is, and null stays null.
        unifiedRegistrationClient.setNationality(client.getNacionalidadTexto() != null ? client.getNacionalidadTexto().replace("ñ","n") : null);
        unifiedRegistrationClient.setMobilePhone(client.getTelefonoMovil());
        unifiedRegistrationClient.setPhone(client.getTelefonoFijo());
        unifiedRegistrationClient.setEmail(client.getEmail());
        // Converts the CRM language identifier back to its platform name. Null or unknown
        // identifiers give "Castellano".
        unifiedRegistrationClient.setPreferedLanguage(getUnifiedLanguageFromCRMId(client.getIdiomaPreferente()));
        unifiedRegistrationClient.setType(client.getTipoClienteTexto());
        // The Boolean flag is sent as the text "true" or "false". Null stays null, so with Gson's
        // default null handling the key is left out of the JSON.
        unifiedRegistrationClient.setParentClient(client.getEsPadre() != null ? String.valueOf(client.getEsPadre()) : null);
        unifiedRegistrationClient.setRegistrationChannel(client.getCanalAlta());
        unifiedRegistrationClient.setRegistrationDate(client.getFechaAlta());
        return unifiedRegistrationClient;
    }

    //*******  REFERENCE ID CONVERSOR METHODS   *******//

    /**
     * Método estático para conversión de cadena de tipo de documento del cliente, en su correspondiente identificador en el CRM.
     * Si la cadena no es conocida devuelve el identificador de NIF.
     * @param stringDocumentType Cadena con la que es enviada la característica por la plataforma de servicios
     * @return {@link String}
     */
    public static String getCrmDocumentTypeFromId(String stringDocumentType)
    {
        // A switch on a null String throws NullPointerException, so null is turned into "" first.
        // "" and any unknown text then fall through to the NIF identifier.
        if(stringDocumentType == null) stringDocumentType = "";
        // Matching is exact and case-sensitive, so "nif" or "Nif" is unknown here and also yields
        // the NIF identifier.
        switch (stringDocumentType)
        {
            // DOCUMENT_TYPE_DNI has no case of its own, so "DNI" gets the NIF identifier through
            // default.
            case DOCUMENT_TYPE_NIF:
                return Client.NIF_ID;
            case DOCUMENT_TYPE_NIE:
                return Client.NIE_ID;
            case DOCUMENT_TYPE_CIF:
                return Client.CIF_ID;
            default:
                return Client.NIF_ID;
        }
    }

    /**
     * Método estático para conversión del ID de tipo de documento del cliente en el CRM, en su correspondiente cadena según las
     * especificaciones de la plataforma de servicios. Si el identificador no es conocido devuelve NIF.
     * @param stringDocumentType {@link String} con el identificador de la característica del cliente en el CRM
     * @return {@link String}
     */
    public static String getDocumentTypeFromCRMId(String stringDocumentType)
    {
        // Null becomes "" so the switch does not throw. The NIF identifier and any unknown one
        // both return NIF, so this method never returns DNI. An unknown identifier cannot be told
        // apart from NIF afterwards.
        if(stringDocumentType == null) stringDocumentType = "";
        switch (stringDocumentType)
        {
            case Client.NIF_ID:
                return DOCUMENT_TYPE_NIF;
            case Client.NIE_ID:
                return DOCUMENT_TYPE_NIE;
            case Client.CIF_ID:
                return DOCUMENT_TYPE_CIF;
            default:
                return DOCUMENT_TYPE_NIF;
        }
    }

    /**
     * Método estático para conversión de cadena de idioma preferente del usuario en su correspondiente identificador en el CRM.
     * Si el idioma no es conocido devuelve el identificador de castellano.
     * @param stringLanguage {@link String} con el nombre del idioma según la plataforma de servicios
     * @return {@link String}
     */
    public static String getCRMLanguageFromUnifiedId(String stringLanguage)
    {
        // Null becomes "" so the switch does not throw. LANGUAGE_SPANISH has no case of its own,
        // so "Castellano", null, "" and any unmatched text such as "Inglés" with an accent all
        // return the Castellano identifier.
        if(stringLanguage == null) stringLanguage = "";
        switch (stringLanguage)
        {
            case LANGUAGE_ENGLISH:
                return Client.LANGUAGE_ID_ENGLISH;
            case LANGUAGE_CATALAN:
                return Client.LANGUAGE_ID_CATALAN;
            default:
                return Client.LANGUAGE_ID_SPANISH;
        }
    }

    /**
     * Método estático para conversión del identificador en el CRM de idioma preferente de usuario, en su correspondiente
     * cadena según las especificaciones de la plataforma de servicios. Si el identificador no es conocido devuelve castellano.
     * @param CRMIidioma {@link String} con el identificador en el CRM de idioma preferente del usuario
     * @return {@link String}
     */
    public static String getUnifiedLanguageFromCRMId(String CRMIidioma)
    {
        // Null becomes "" so the switch does not throw. Any identifier other than the English or
        // Catalan one returns LANGUAGE_SPANISH, so the result is never null.
        if(CRMIidioma == null) CRMIidioma = "";
        switch (CRMIidioma)
        {
            case Client.LANGUAGE_ID_ENGLISH:
                return LANGUAGE_ENGLISH;
            case Client.LANGUAGE_ID_CATALAN:
                return LANGUAGE_CATALAN;
            default:
                return LANGUAGE_SPANISH;
        }
    }

    //*******     GETTERS & SETTERS       *******//
    public String getBirthDate() {
        return birthDate;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getName() {
        return name;
    }

    public String getNationality() {
        return nationality;
    }

    public String getParentClient() {
        return parentClient;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getPreferedLanguage() {
        return preferedLanguage;
    }

    public String getRegistrationChannel() {
        return registrationChannel;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public String getSurnames() {
        return surnames;
    }

    public String getType() {
        return type;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setDocumentNumber(String documentNumber) {
        this.documentNumber = documentNumber;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setParentClient(String parentClient) {
        this.parentClient = parentClient;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPreferedLanguage(String preferedLanguage) {
        this.preferedLanguage = preferedLanguage;
    }

    public void setRegistrationChannel(String registrationChannel) {
        this.registrationChannel = registrationChannel;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public void setSurnames(String surnames) {
        this.surnames = surnames;
    }

    public void setType(String type) {
        this.type = type;
    }


    //*******     OVERRIDDEN METHODS       *******//
    @Override
    public String toString() {
        return "UnifiedRegistrationClient{" +
                "name='" + name + '\'' +
                ", surnames='" + surnames + '\'' +
                ", documentType='" + documentType + '\'' +
                ", documentNumber='" + documentNumber + '\'' +
                ", birthDate='" + birthDate + '\'' +
                ", nationality='" + nationality + '\'' +
                ", mobilePhone='" + mobilePhone + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", preferedLanguage='" + preferedLanguage + '\'' +
                ", type='" + type + '\'' +
                ", parentClient='" + parentClient + '\'' +
                ", registrationChannel='" + registrationChannel + '\'' +
                ", registrationDate='" + registrationDate + '\'' +
                '}';
    }
}
