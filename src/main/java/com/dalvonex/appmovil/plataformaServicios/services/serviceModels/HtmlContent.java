/*
 * Carries an HTML page as a title, a body of markup and a style string, mapped from the keys
 * titulo, texto and estilo.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class HtmlContent {

    @SerializedName("titulo")
    private String title;
    @SerializedName("texto")
    private String body;
    @SerializedName("estilo")
    private String styles;

    /**
     * Fills every field with fixed text and sets an empty style string. Gson uses this
     * constructor, so keys missing from the JSON keep these values instead of becoming null.
     */
    public HtmlContent() {
        this.title = "Title";
        this.body = "<H1>Content</H1><br/><p>Contenido del html</p>";
        this.styles = "";
    }

    public HtmlContent(String title, String body, String styles) {
        this.title = title;
        this.body = body;
        this.styles = styles;
    }

    public String getBody() {
        return body;
    }

    public String getStyles() {
        return styles;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "HtmlContent{" +
                "title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", styles='" + styles + '\'' +
                '}';
    }
}
