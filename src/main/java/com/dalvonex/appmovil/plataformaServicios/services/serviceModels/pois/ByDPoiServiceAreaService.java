package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.google.gson.annotations.SerializedName;

/**
 * A service of a service area, named by its code.
 */
public class ByDPoiServiceAreaService {

    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }

    /**
     * The text of a service code; an unknown or null code gives null.
     */
    public static String getCodeString(Context context, String code) {
        if (code == null) return null;
        switch (code) {
            case "RESTAURANTE": return context.getString(R.string.service_area_service_restaurant);
            case "CAFETERIA": return context.getString(R.string.service_area_service_cafeteria);
            case "TIENDA": return context.getString(R.string.service_area_service_shop);
            case "WIFI": return context.getString(R.string.service_area_service_wifi);
            case "ASEOS": return context.getString(R.string.service_area_service_toilets);
            case "DUCHAS": return context.getString(R.string.service_area_service_showers);
            default: return null;
        }
    }
}
