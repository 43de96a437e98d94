/*
 * Gson-mapped model that pairs an id_pantalla string with an array of textos. The SerializedName
 * annotations bind the fields to JSON keys, so renaming the fields does not change the JSON
 * format. toString prints the array's contents under the label texto.
 */
package com.dalvonex.appmovil.utils;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class NotificationScreen {

    @SerializedName("id_pantalla")
    private String id_pantalla;
    @SerializedName("textos")
    private String[] textos;


    public NotificationScreen(String id_pantalla, String[] textos) {
        this.id_pantalla = id_pantalla;
        this.textos = textos;
    }

    public String getId_pantalla() {
        return id_pantalla;
    }

    public String[] getTextos() {
        return textos;
    }

    public void setId_pantalla(String id_pantalla) {
        this.id_pantalla = id_pantalla;
    }

    public void setTextos(String[] textos) {
        this.textos = textos;
    }

    @Override
    public String toString() {
        return "NotificationScreen{" +
                "id_pantalla='" + id_pantalla + '\'' +
                ", texto=" + Arrays.toString(textos) +
                '}';
    }
}
