/*
 * Describes one wash offering as read by Gson: its id, a type, a name, lines of description, a
 * price, a discount, an image reference and a duration. WashProduct extends it with a list of
 * related services, and those services are themselves instances of this class, so one type serves
 * both as main product and as extra. Its fields are public, which lets subclasses and callers read
 * them directly as well as through the getters; it is also Serializable, so whole objects can pass
 * through Java serialization.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ComplexAmount;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WashBaseProduct implements Serializable {

    /**
     * Boxed Integer; the purchase request builders copy this value as the product id or as an
     * entry in the extras list, so a null here is sent as null.
     */
    @SerializedName("id")
    public Integer id;

    /**
     * Mapped from the JSON key idAbanderado.
     */
    @SerializedName("idAbanderado")
    public String standardBearerId;

    @SerializedName("tipo")
    public String type;

    @SerializedName("nombre")
    public String name;

    /**
     * Several description lines rather than one string; toString prints the whole list inside
     * quotes.
     */
    @SerializedName("descripcion")
    public List<String> description;

    @SerializedName("precio")
    public ComplexAmount price;

    /**
     * Mapped from descuento, though the field and its accessors are called saving.
     */
    @SerializedName("descuento")
    public ComplexAmount saving;

    @SerializedName("imagen")
    public String image;

    /**
     * Uses the same duracion key as PurchaseWash, and stays null when the key is absent.
     */
    @SerializedName("duracion")
    public Integer washDuration;

    /**
     * Gson needs this no-argument constructor to create the object before it fills the fields.
     */
    public WashBaseProduct() {
    }

    public List<String> getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public ComplexAmount getPrice() {
        return price;
    }

    public ComplexAmount getSaving() {
        return saving;
    }

    public String getStandardBearerId() {
        return standardBearerId;
    }

    public String getType() {
        return type;
    }

    public Integer getWashDuration() {
        return washDuration;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(ComplexAmount price) {
        this.price = price;
    }

    public void setSaving(ComplexAmount saving) {
        this.saving = saving;
    }

    public void setStandardBearerId(String standardBearerId) {
        this.standardBearerId = standardBearerId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWashDuration(Integer washDuration) {
        this.washDuration = washDuration;
    }

    @Override
    public String toString() {
        return "WashBaseProduct{" +
                "id=" + id +
                ", standardBearerId='" + standardBearerId + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", saving=" + saving +
                ", image='" + image + '\'' +
                ", washDuration=" + washDuration +
                '}';
    }

    /**
     * Positional parameters; WashProduct's constructor and its clone forward to this one in the
     * same order, so reordering here means changing both.
     */
    public WashBaseProduct(Integer id, String standardBearerId, String type, String name, List<String> description,
                           ComplexAmount price, ComplexAmount saving, String image, Integer washDuration) {
        this.id = id;
        this.standardBearerId = standardBearerId;
        this.type = type;
        this.name = name;
        this.description = description;
        this.price = price;
        this.saving = saving;
        this.image = image;
        this.washDuration = washDuration;
    }
}
