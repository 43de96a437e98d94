/*
 * Gson target for a reply carrying two reservation lists: general ones under reservasITV, and
 * parking ones under reservasParking as ReservationPK. The lists are stored and returned as the
 * same references, with no copying.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Reservation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
    This class is for get all agreed reservations, itv and park.
 */

public class AllReservationList {


    /* Attributes */
    @SerializedName("reservasITV")
    private List<Reservation> reservasITV;
    /**
     * Elements are deserialized as ReservationPK, so their parking-specific fields are filled; a
     * key absent from the JSON leaves its list null.
     */
    @SerializedName("reservasParking")
    private List<ReservationPK> reservasParking;




    /* Constructor */
    public AllReservationList(List<Reservation> reservasITV, List<ReservationPK> reservasParking) {
        this.reservasITV = reservasITV;
        this.reservasParking = reservasParking;
    }

    public List<Reservation> getReservasITV() {
        return this.reservasITV;
    }

    public List<ReservationPK> getReservasParking() {
        return this.reservasParking;
    }


    public void setReservasITV(List<Reservation> reservasITV) {
        this.reservasITV = reservasITV;
    }

    public void setReservasParking(List<ReservationPK> reservasParking) {
        this.reservasParking = reservasParking;
    }

    @Override
    public String toString() {
        // Relies on each element's toString; a null list prints as null.
        return "AllReservationList{" +
                "reservasITV=" + reservasITV +
                ", reservasParking=" + reservasParking +
                '}';
    }
}
