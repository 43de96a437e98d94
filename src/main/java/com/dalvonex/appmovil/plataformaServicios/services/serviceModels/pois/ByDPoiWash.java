package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash.WashPointEntranceType;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Car wash POI that adds its entrance types and the distance (metres) within which a purchase may
 * start; 0 means no limit.
 */
public class ByDPoiWash extends ByDPoi {

    @SerializedName("entranceTypes")
    private List<WashPointEntranceType> entranceTypes;
    @SerializedName("maxDistance")
    private float maxDistance;

    public float getMaxDistance() {
        return maxDistance;
    }

    /**
     * The entrance with the given id (QR, APP, HAN); null when the point has none.
     */
    public WashPointEntranceType getAccessType(String id) {
        if (entranceTypes != null) {
            for (WashPointEntranceType type : entranceTypes) {
                if (id.equals(type.getId())) return type;
            }
        }
        return null;
    }

    /**
     * The entrance of highest weight (APP, then QR, then HAN); null when there is none.
     */
    public WashPointEntranceType chooseEntranceType() {
        WashPointEntranceType chosen = null;
        if (entranceTypes != null) {
            for (WashPointEntranceType type : entranceTypes) {
                if (chosen == null || type.getIdWeight() > chosen.getIdWeight()) chosen = type;
            }
        }
        return chosen;
    }
}
