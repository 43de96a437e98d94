/*
 * Holds a vehicle id and registration, zone and city ids, a ParkingmeterSectionBSM and a Location,
 * each bound to a Spanish JSON key for Gson. It only stores values and checks none of them. Under
 * Gson's default settings any field left null is omitted from the serialized output.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location;
import com.google.gson.annotations.SerializedName;

public class StartParkingmeterBSM {

    @SerializedName("vehiculoId")
    private String vehicleId;
    @SerializedName("matricula")
    private String vehicleRegistration;
    @SerializedName("zonaId")
    private String zoneId;
    @SerializedName("ciudadId")
    private String cityId;
    /**
     * Gson serializes the whole section object, not just its id, so its segment, schedule and
     * price are written out as nested values.
     */
    @SerializedName("tramo")
    private ParkingmeterSectionBSM section;
    @SerializedName("localizacion")
    private Location location;

    public StartParkingmeterBSM() { }

    /**
     * Four strings come before the section and location, so swapping zoneId and cityId, or the two
     * vehicle strings, still compiles.
     */
    public StartParkingmeterBSM(String vehicleId, String vehicleRegistration, String zoneId, String cityId, ParkingmeterSectionBSM section, Location location) {
        this.vehicleId = vehicleId;
        this.vehicleRegistration = vehicleRegistration;
        this.zoneId = zoneId;
        this.cityId = cityId;
        this.section = section;
        this.location = location;
    }

    public String getCityId() {
        return cityId;
    }

    public Location getLocation() {
        return location;
    }

    public ParkingmeterSectionBSM getSection() {
        return section;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleRegistration() {
        return vehicleRegistration;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setSection(ParkingmeterSectionBSM section) {
        this.section = section;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleRegistration(String vehicleRegistration) {
        this.vehicleRegistration = vehicleRegistration;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Leaves out vehicleRegistration, so this string does not show the registration.
     */
    @Override
    public String toString() {
        return "StartParkingmeterBSM{" +
                "vehicleId='" + vehicleId + '\'' +
                ", zoneId='" + zoneId + '\'' +
                ", cityId='" + cityId + '\'' +
                ", section=" + section +
                ", location=" + location +
                '}';
    }

}
