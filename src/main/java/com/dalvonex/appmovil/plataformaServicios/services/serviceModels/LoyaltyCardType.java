package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Clase modelo para los tipos de tarjetas de fidelización.
 */
public class LoyaltyCardType {

    /**
     * Read from the same "tipo" key as LoyaltyCardDetails.type.
     */
    @SerializedName("tipo")
    private String type; // i.e.: DISCOVE
    @SerializedName("emisor")
    private String emissor; // i.e.: Discover
    /**
     * Kept as the text sent by the API; nothing here loads or checks it.
     */
    @SerializedName("imagen")
    private String image; // URL de la imagen
    @SerializedName("ventajas")
    private List<LoyaltyCardBenefit> benefits;
    /**
     * Plain strings here, while LoyaltyCardDetails reads the same key as CodificationItem objects.
     */
    @SerializedName("codificaciones")
    private List<String> codificationIds;

    /**
     * Constructor predeterminado.
     */
    public LoyaltyCardType() { }

    /**
     * Constructor completo.
     */
    public LoyaltyCardType(String type, String emissor, String image, List<LoyaltyCardBenefit> benefits, List<String> codificationIds) {
        // Both lists are stored by reference, so the caller and this object share the same
        // instance. When Gson builds the object and the keys are missing, the lists stay null
        // because they have no default value.
        this.type = type;
        this.emissor = emissor;
        this.image = image;
        this.benefits = benefits;
        this.codificationIds = codificationIds;
    }

    /**
     * Getter para benefits
     * @return El campo benefits
     */
    public List<LoyaltyCardBenefit> getBenefits() {
        return benefits;
    }

    /**
     * Getter para codificationIds
     * @return El campo codificationIds
     */
    public List<String> getCodificationIds() {
        return codificationIds;
    }

    /**
     * Getter para emissor
     * @return El campo emissor
     */
    public String getEmissor() {
        return emissor;
    }

    /**
     * Getter para image
     * @return El campo image
     */
    public String getImage() {
        return image;
    }

    /**
     * Getter para type
     * @return El campo type
     */
    public String getType() {
        return type;
    }

    /**
     * Setter para benefits
     * @param benefits El valor para benefits
     */
    public void setBenefits(List<LoyaltyCardBenefit> benefits) {
        this.benefits = benefits;
    }

    /**
     * Setter para codificationIds
     * @param codificationIds El valor para codificationIds
     */
    public void setCodificationIds(List<String> codificationIds) {
        this.codificationIds = codificationIds;
    }

    /**
     * Setter para emissor
     * @param emissor El valor para emissor
     */
    public void setEmissor(String emissor) {
        this.emissor = emissor;
    }

    /**
     * Setter para image
     * @param image El valor para image
     */
    public void setImage(String image) {
        this.image = image;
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
        return "LoyaltyCardType{" +
                "type='" + type + '\'' +
                ", emissor='" + emissor + '\'' +
                ", image='" + image + '\'' +
                ", benefits=" + benefits +
                ", codificationIds=" + codificationIds +
                '}';
    }
}
