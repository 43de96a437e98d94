/*
 * Holds reservation fields that Gson maps from the JSON keys shown. price is a primitive double,
 * so a missing precio reads as 0.0, while saving is a Double and stays null.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

import com.google.gson.annotations.SerializedName;

public class BaseReservation {

    @SerializedName("idReserva")
    private String reservationId;
    @SerializedName("idOperacion")
    private String idOperacion;
    @SerializedName("idVehiculo")
    private String idVehiculo;
    @SerializedName("matricula")
    private String matricula;
    @SerializedName("estado")
    private int state;
    @SerializedName("ahorro")
    private Double saving;
    @SerializedName("precio")
    private double price;
}
