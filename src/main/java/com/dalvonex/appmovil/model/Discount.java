/*
 * Holds one discount record as seven String fields with plain getters and setters. Gson's
 * SerializedName annotations bind each field to a JSON key, and four of those keys differ from the
 * Java names, so the wire format and the Java names can change independently. Implementing
 * Serializable lets whole instances go through Java object serialization.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding,
 * removing or retyping a field changes it, and copies serialized before the change then fail to
 * deserialize.
 */
public class Discount implements Serializable {

    /**
     * Changing an annotation value changes which JSON key is read and written; renaming the Java
     * field alone does not.
     */
    @SerializedName("alta")
    private String register;
    @SerializedName("destacado")
    private String featuredDiscount;

    @SerializedName("descripcion")
    private String description;
    @SerializedName("id")
    private String id;
    @SerializedName("image")
    private String image;
    @SerializedName("link")
    private String link;

    @SerializedName("tipo")
    private String type;

    /**
     * Leaves every field null until the setters or a reflective filler such as Gson assign them.
     */
    public Discount() {}
    /**
     * Arguments come in a different order from the field declarations and all are Strings, so a
     * swapped pair still compiles.
     */
    public Discount(String id, String type, String register, String featuredDiscount, String description, String link, String image) {
        this.id = id;
        this.type = type;
        this.register = register;
        this.featuredDiscount = featuredDiscount;
        this.description = description;
        this.link = link;
        this.image = image;
    }

    public String getDescription() {
        return this.description;
    }
    public String getFeaturedDiscount() {
        return this.featuredDiscount;
    }

    public String getId() {
        return this.id;
    }
    public String getImage() {
        return this.image;
    }

    public String getLink() {
        return this.link;
    }

    public String getRegister() {
        return this.register;
    }

    public String getType() {
        return this.type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeaturedDiscount(String featuredDiscount) {
        this.featuredDiscount = featuredDiscount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Discount{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", register='" + register + '\'' +
                ", featuredDiscount='" + featuredDiscount + '\'' +
                ", description='" + description + '\'' +
                ", link='" + link + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
