/*
 * Holds the title, description, image string and position of one slide, read by Gson from
 * "titulo", "descripcion", "imagen" and "orden".
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class ScreenSlideInfo {

    @SerializedName("titulo")
    private String title = null;
    @SerializedName("descripcion")
    private String description = null;
    @SerializedName("imagen")
    private String image = null;
    /**
     * This defaults to 0 when "orden" is missing, so several slides without it share one order
     * value, and their relative order then depends on whatever sort is used.
     */
    @SerializedName("orden")
    private int order = 0;

    /**
     * Gson calls this constructor, so the field initializers above apply first and JSON values
     * then overwrite them.
     */
    public ScreenSlideInfo() {

    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ScreenSlideInfo{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", image='" + image + '\'' +
                ", order=" + order +
                '}';
    }

    public ScreenSlideInfo(String title, String description, String image, int order) {
        this.title = title;
        this.description = description;
        this.image = image;
        this.order = order;
    }
}
