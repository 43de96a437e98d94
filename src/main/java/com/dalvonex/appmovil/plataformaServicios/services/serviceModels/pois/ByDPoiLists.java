/*
 * Groups points of interest into six categories, each decoded by Gson from a JSON array under a
 * Spanish key into a list of ByDPoi. The no-argument constructor starts every list empty, while
 * the second constructor takes lists directly. Getters return the stored lists themselves, so
 * changes made through them alter this object.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ByDPoiLists {

    /**
     * The key is "gasineras", which is separate from "gasolineras" below; the two arrays fill
     * different lists.
     */
    @SerializedName("gasineras")
    private List<ByDPoi> gasStations;
    @SerializedName("gasolineras")
    private List<ByDPoi> fuelStations;
    @SerializedName("parkings")
    private List<ByDPoi> parkings;
    @SerializedName("puntosRecarga")
    private List<ByDPoi> chargePoints;
    @SerializedName("itvs")
    private List<ByDPoi> itvs;
    @SerializedName("peajes")
    private List<ByDPoi> highways;


    public List<ByDPoi> getChargePoints() {
        return chargePoints;
    }

    public List<ByDPoi> getFuelStations() {
        return fuelStations;
    }

    public List<ByDPoi> getGasStations() {
        return gasStations;
    }

    public List<ByDPoi> getHighways() {
        return highways;
    }

    public List<ByDPoi> getItvs() {
        return itvs;
    }

    public List<ByDPoi> getParkings() {
        return parkings;
    }


    public void setChargePoints(List<ByDPoi> chargePoints) {
        this.chargePoints = chargePoints;
    }

    public void setFuelStations(List<ByDPoi> fuelStations) {
        this.fuelStations = fuelStations;
    }

    public void setGasStations(List<ByDPoi> gasStations) {
        this.gasStations = gasStations;
    }

    public void setHighways(List<ByDPoi> highways) {
        this.highways = highways;
    }

    public void setItvs(List<ByDPoi> itvs) {
        this.itvs = itvs;
    }

    public void setParkings(List<ByDPoi> parkings) {
        this.parkings = parkings;
    }

    /**
     * Gson uses this constructor when one exists, so categories missing from the JSON stay as
     * empty lists rather than null. An explicit JSON null still sets the field to null.
     */
    public ByDPoiLists() {
        this.fuelStations = new ArrayList<>();
        this.gasStations = new ArrayList<>();
        this.parkings = new ArrayList<>();
        this.chargePoints = new ArrayList<>();
        this.itvs = new ArrayList<>();
        this.highways = new ArrayList<>();
    }

    public ByDPoiLists(List<ByDPoi> fuelStations, List<ByDPoi> parkings, List<ByDPoi> chargePoints, List<ByDPoi> itvs,
                       List<ByDPoi> highways) {
        this.fuelStations = fuelStations;
        this.parkings = parkings;
        this.chargePoints = chargePoints;
        this.itvs = itvs;
        this.highways = highways;
    }
}
