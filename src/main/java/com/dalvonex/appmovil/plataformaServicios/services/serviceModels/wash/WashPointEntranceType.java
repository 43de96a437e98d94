/*
 * Models one way of entering a wash point, with an id, a description and instruction slides. Three
 * known id values are defined as constants. getId folds any id that contains QR into QR, while
 * getIdWeight ranks entrance types by the raw id, so callers comparing or sorting entrances may
 * see the two disagree.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ScreenSlideInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WashPointEntranceType {

    /**
     * The three known entrance ids, compared in getId and getIdWeight.
     */
    public static final String ENTRANCE_ID_HAN = "HAN";
    public static final String ENTRANCE_ID_QR = "QR";
    public static final String ENTRANCE_ID_APP = "APP";

    @SerializedName("id")
    private String id;

    @SerializedName("description")
    private String description;

    @SerializedName("instrucciones")
    private List<ScreenSlideInfo> infoSteps;

    public WashPointEntranceType() {
    }

    public String getDescription() {
        return description;
    }

    //todo id que contenga QR se devuelve como QR
    public String getId() {
        // Matches by substring, so for example "QR2" is returned as "QR"; a null id comes back as
        // null.
        if (id != null && id.contains(ENTRANCE_ID_QR)) {
            return ENTRANCE_ID_QR;
        } else {
            return id;
        }
    }

    /**
     * Uses the stored field, not getId, so only an exact match counts: "APP" gives 2, "QR" gives
     * 1, while "QR2" gives 0 even though getId reports it as QR.
     */
    public int getIdWeight() {
        // A switch on a null String throws NullPointerException, so null is replaced with an empty
        // string first and then falls to the default weight.
        String presumableId = this.id == null ? "" : this.id;
        switch (presumableId) {
            case ENTRANCE_ID_APP:
                return 2;
            case ENTRANCE_ID_QR:
                return 1;
            // HAN and any unknown id share the lowest weight.
            case ENTRANCE_ID_HAN:
            default:
                return 0;
        }
    }

    public List<ScreenSlideInfo> getInfoSteps() {
        return infoSteps;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfoSteps(List<ScreenSlideInfo> infoSteps) {
        this.infoSteps = infoSteps;
    }

    @Override
    public String toString() {
        return "WashPointEntranceType{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", infoSteps=" + infoSteps +
                '}';
    }

    public WashPointEntranceType(String id, String description, List<ScreenSlideInfo> infoSteps) {
        this.id = id;
        this.description = description;
        this.infoSteps = infoSteps;
    }
}
