/*
 * Holds a header text and a list of UpgradePromotion plans, mapped from the JSON keys cabecera and
 * planes. The capitalised Java field names play no part in the JSON because SerializedName fixes
 * the keys.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfiguracionUpgrade {

    @SerializedName("cabecera")
    private String Cabecera;

    @SerializedName("planes")
    private List<UpgradePromotion> Planes;

    public ConfiguracionUpgrade() {
    }

    public ConfiguracionUpgrade(String cabecera, List<UpgradePromotion> planes) {
        Cabecera = cabecera;
        Planes = planes;
    }

    public String getCabecera() {
        return Cabecera;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object. It is
     * null when planes was absent from the JSON.
     */
    public List<UpgradePromotion> getPlanes() {
        return Planes;
    }

    public void setCabecera(String cabecera) {
        Cabecera = cabecera;
    }

    public void setPlanes(List<UpgradePromotion> planes) {
        Planes = planes;
    }

    @Override
    public String toString() {
        return "ConfiguracionUpgrade{" +
                "Cabecera='" + Cabecera + '\'' +
                ", Planes=" + Planes +
                '}';
    }
}
