/*
 * Extends Parkingmeter with three more JSON-mapped parts: an external id, the
 * ParkingmeterConfigBSM holding city, zone and sections, and a list of catalogue-item modifiers.
 * The full constructor passes its first twelve arguments to the parent constructor in the parent's
 * order and keeps the last three here. Inherited behaviour, including getDateRangeString and
 * getLocationAsLatLng, works unchanged on the inherited fields.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.bsm;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Location;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParkingmeterBSM extends Parkingmeter {

    @SerializedName("externalId")
    public String externalId;
    /**
     * Null when the JSON lacks the key. Its equals compares only city and zone, so two
     * configurations with different sections count as equal.
     */
    @SerializedName("configuracion")
    private ParkingmeterConfigBSM configuration;
    @SerializedName("modificadores")
    private List<CatalogueItemBSM> modifiers;

    public ParkingmeterBSM() { }

    public ParkingmeterBSM(String id, String clientId, Vehicle vehicle, String startDate, String endDate, String maxEndDate, String status, String regulator, double baseAmount, double totalAmount, String city, Location location, String externalId, ParkingmeterConfigBSM configuration, List<CatalogueItemBSM> modifiers) {
        super(id, clientId, vehicle, startDate, endDate, maxEndDate, status, regulator, baseAmount, totalAmount, city, location);
        this.externalId = externalId;
        this.configuration = configuration;
        this.modifiers = modifiers;
    }

    public ParkingmeterConfigBSM getConfiguration() {
        return configuration;
    }

    public String getExternalId() {
        return externalId;
    }

    public List<CatalogueItemBSM> getModifiers() {
        return modifiers;
    }

    public void setConfiguration(ParkingmeterConfigBSM configuration) {
        this.configuration = configuration;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setModifiers(List<CatalogueItemBSM> modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * Lists the subclass fields first, then the parent's public fields read directly; baseAmount
     * and totalAmount are private in Parkingmeter and do not appear.
     */
    @Override
    public String toString() {
        return "ParkingmeterBSM{" +
                "externalId='" + externalId + '\'' +
                ", configuration=" + configuration +
                ", modifiers=" + modifiers +
                ", id='" + id + '\'' +
                ", clientId='" + clientId + '\'' +
                ", vehicle=" + vehicle +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", maxEndDate='" + maxEndDate + '\'' +
                ", status='" + status + '\'' +
                ", regulator='" + regulator + '\'' +
                ", city='" + city + '\'' +
                ", location=" + location +
                '}';
    }

}
