/*
 * Gson model that adds parking fields to the base POI; each field is filled from the JSON key in
 * its annotation and read back through a getter, with no setters.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parking POI that adds its id in the parking operator, whether it takes reservations and how a
 * car enters (access type, its name and instructions).
 */
public class ByDPoiParking extends ByDPoi {

    @SerializedName("idExternalStore")
    private String idExternalStore;
    @SerializedName("permiteReserva")
    private boolean permiteReserva;
    @SerializedName("accessTypeId")
    private String accessTypeId;
    @SerializedName("nameParkingAccess")
    private String nameParkingAccess;
    @SerializedName("instructionParkingAccess")
    private List<String> instructionParkingAccess;

    public String getIdExternalStore() {
        return idExternalStore;
    }

    /**
     * A missing "permiteReserva" key leaves this primitive at false, so reservations then read as
     * not allowed.
     */
    public boolean getPermiteReserva() {
        return permiteReserva;
    }

    public String getAccessTypeId() {
        return accessTypeId;
    }

    public String getNameParkingAccess() {
        return nameParkingAccess;
    }

    public List<String> getInstructionParkingAccess() {
        return instructionParkingAccess;
    }

    @Override
    public String toString() {
        // Leaves out the access name and the instruction list, and takes idStore, idFlag and title
        // from the base class's fields.
        return "ByDPoiParking{" +
                "idExternalStore='" + idExternalStore + '\'' +
                ", permiteReserva=" + permiteReserva +
                ", accessTypeId='" + accessTypeId + '\'' +
                ", idStore='" + idStore + '\'' +
                ", idFlag='" + idFlag + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
