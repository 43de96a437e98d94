package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Clase modelo para representar los datos de una tarjeta de fidelización.
 */
public class LoyaltyCardDetails {
    /**
     * Input pattern for the API's date fields. It has no time zone and no milliseconds, so values
     * are read in the device's default time zone.
     */
    public static final String DATE_FORMAT_IN = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Card-style expiry: two-digit month, a slash, then a two-digit year.
     */
    public static final String DATE_FORMAT_OUT = "MM/yy";
    @SerializedName("id")
    private String id;
    @SerializedName("tipo")
    private String type; // Tipo de tarjeta de fidelización, corresponde con LoyaltyCardType
    @SerializedName("numero")
    private String number; // i.e.: 0000 0000 0000 0000
    @SerializedName("emisor")
    private String emissor; // i.e.: Visa
    @SerializedName("fechaEmision")
    private String emissionDate; // i.e.: 2018-02-22T17:15:48
    @SerializedName("fechaCaducidad")
    private String expireDate; // i.e.: 2017-02-22T17:15:48

    /**
     * This is a primitive, so it is false when the key is missing.
     */
    @SerializedName("predeterminada")
    private boolean isDefault;
    /**
     * Uses the same "codificaciones" key as LoyaltyCardType, where that key holds plain strings
     * instead of CodificationItem objects.
     */
    @SerializedName("codificaciones")
    private List<CodificationItem> codifications;

    /**
     * Splits the text into groups of four characters joined by spaces; trim drops the space left
     * after a last full group. "1234567812345678" becomes "1234 5678 1234 5678" and "1234567890"
     * becomes "1234 5678 90". Null and empty input come back unchanged.
     */
    public static String formatCardNumber (String number) {
        String out = number;
        if (out != null && !out.isEmpty())
            out = out.replaceAll(".{4}", "$0 ").trim();
        return out;
    }

    /**
     * Constructor predeterminado.
     */
    public LoyaltyCardDetails() { }

    /**
     * Constructor completo.
     */
    public LoyaltyCardDetails(String id, String type, String number, String emissor, String emissionDate, String expireDate, boolean isDefault, List<CodificationItem> codification) {
        this.id = id;
        this.type = type;
        this.number = number;
        this.emissor = emissor;
        this.emissionDate = emissionDate;
        this.expireDate = expireDate;
        this.isDefault = isDefault;
        // The list is stored as given, not copied, so later changes made by the caller show
        // through here.
        this.codifications = codification;
    }

    /**
     * Getter para codifications
     * @return El campo codifications
     */
    public List<CodificationItem> getCodifications() {
        return codifications;
    }

    /**
     * Getter para emissionDate
     * @return El campo emissionDate
     */
    public String getEmissionDate() {
        return emissionDate;
    }

    /**
     * Getter para emissor
     * @return El campo emissor
     */
    public String getEmissor() {
        return emissor;
    }

    /**
     * Getter para expireDate
     * @return El campo expireDate en formato API
     */
    public String getExpireDate() {
        return expireDate;
    }

    /**
     * Getter para expireDate con formato MM/AA
     * @return La fecha de caducidad formateada, o null si no se puede interpretar
     */
    public String getFormattedExpireDate() {
        // Returns null for a null or empty expireDate, and for text that does not start with
        // DATE_FORMAT_IN. parse stops at the end of the pattern, so trailing text such as
        // milliseconds is ignored. Parsing is lenient by default, so out-of-range fields roll over
        // instead of failing.
        String out = null;
        if (expireDate != null && !expireDate.isEmpty()) {
            SimpleDateFormat sdfIn = new SimpleDateFormat(DATE_FORMAT_IN);
            SimpleDateFormat sdfOut = new SimpleDateFormat(DATE_FORMAT_OUT);
            try {
                out = sdfOut.format(sdfIn.parse(expireDate));
            } catch (ParseException e) {
                out = null;
            }
        }
        return out;
    }

    /**
     * Getter para id
     * @return El campo id
     */
    public String getId() {
        return id;
    }

    /**
     * Getter para number
     * @return El campo number
     */
    public String getNumber() {
        return number;
    }

    /**
     * Getter para type
     * @return El campo type
     */
    public String getType() {
        return type;
    }

    /**
     * Getter para isDefault
     * @return El campo isDefault
     */
    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Setter para codifications
     * @param codifications El valor para codifications
     */
    public void setCodifications(List<CodificationItem> codifications) {
        this.codifications = codifications;
    }

    /**
     * Setter para isDefault
     * @param aDefault El valor para isDefault
     */
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * Setter para emissionDate
     * @param emissionDate El valor para emissionDate
     */
    public void setEmissionDate(String emissionDate) {
        this.emissionDate = emissionDate;
    }

    /**
     * Setter para emissor
     * @param emissor El valor para emissor
     */
    public void setEmissor(String emissor) {
        this.emissor = emissor;
    }

    /**
     * Setter para expireDate
     * @param expireDate El valor para expireDate
     */
    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Setter para id
     * @param id El valor para id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Setter para number
     * @param number El valor para number
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Setter para type
     * @param type El valor para type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Método toString
     * @return Nuestro objeto convertido a String
     */
    @Override
    public String toString() {
        return "LoyaltyCardDetails{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", number='" + number + '\'' +
                ", emissor='" + emissor + '\'' +
                ", emissionDate='" + emissionDate + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", isDefault=" + isDefault +
                ", codification=" + codifications +
                '}';
    }
}
