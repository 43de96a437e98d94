/*
 * Extends ByDPoi with two string fields, repostajeDesatendido and idExternalStore, which Gson
 * reads from JSON keys with the same names. Both are kept as raw text with no parsing or checking,
 * and both stay null when their key is missing. Only accessors and a debug toString are added.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.google.gson.annotations.SerializedName;

public class ByDPoiGasolinera extends ByDPoi {


    /**
     * Kept as the raw JSON string; no conversion to a boolean or a code is done here.
     */
    @SerializedName("repostajeDesatendido")
    private String repostajeDesatendido;
    @SerializedName("idExternalStore")
    private String idExternalStore;

    public String getIdExternalStore() {
        return idExternalStore;
    }

    public String getRepostajeDesatendido() {
        return repostajeDesatendido;
    }

    public void setIdExternalStore(String idExternalStore) {
        this.idExternalStore = idExternalStore;
    }

    public void setRepostajeDesatendido(String repostajeDesatendido) {
        this.repostajeDesatendido = repostajeDesatendido;
    }

    /**
     * Debug text that starts with this class's two fields, then lists the inherited fields
     * including positionLatLng.
     */
    @Override
    public String toString() {
        return "ByDPoiGasolinera{" +
                "repostajeDesatendido='" + repostajeDesatendido + '\'' +
                ", idExternalStore='" + idExternalStore + '\'' +
                ", marker='" + marker + '\'' +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", type='" + type + '\'' +
                ", savings=" + savings +
                ", payments=" + payments +
                ", idStore='" + idStore + '\'' +
                ", idFlag='" + idFlag + '\'' +
                ", idStoreType='" + idStoreType + '\'' +
                ", image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", positionLatLng=" + positionLatLng +
                '}';
    }
}
