package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Service area (restaurant) POI that adds its services and its opening hours.
 */
public class ByDPoiServiceArea extends ByDPoi {

    @SerializedName("services")
    private List<ByDPoiServiceAreaService> services;
    @SerializedName("openingHours")
    private List<ByDPoiOpeningHours> openingHoursList;

    public List<ByDPoiServiceAreaService> getServices() {
        return services;
    }

    public List<ByDPoiOpeningHours> getOpeningHoursList() {
        return openingHoursList;
    }
}
