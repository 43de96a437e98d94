/*
 * Represents a booking exchanged through Gson, with each field bound to a Spanish JSON key by
 * @SerializedName and the establishment read as a nested ByDPoi object. The int state is meant to
 * be compared against the STATE_ constants. clone builds a new Reservation through the full
 * constructor, so a caller can change the copy's scalar fields without touching the original's.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoi;
import com.google.gson.annotations.SerializedName;

public class Reservation {

    /**
     * These are codes for the state field. The values are not consecutive: 7 is absent, and
     * STATE_CONSUMIDA is 9 while STATE_NO_DATE_SET, listed after it, is 8. Compare against the
     * named constants rather than numeric ranges.
     */
    public static final int STATE_PENDING = 1,
            STATE_EXPIRED = 2,
            STATE_USED_OK = 3,
            STATE_USED_KO = 4,
            STATE_USED_OK_MINOR_ERRORS = 5,
            STATE_USED_KO_ERRORS = 6,
            STATE_CONSUMIDA = 9,
            STATE_NO_DATE_SET = 8;

    @SerializedName("idOperacion")
    private String idOperacion;
    @SerializedName("idReserva")
    private String reservationId;
    @SerializedName("fecha")
    private String date;
    @SerializedName("idVehiculo")
    private String vehicleId;
    @SerializedName("centroITV")
    private ByDPoi establishment;
    @SerializedName("servicio")
    private String service;
    /**
     * state is a primitive int, so when "estado" is missing it stays 0, which matches none of the
     * STATE_ constants.
     */
    @SerializedName("estado")
    private int state;
    /**
     * price is a primitive double and stays 0.0 when absent, while saving below is a Double that
     * stays null, so only saving needs a null check.
     */
    @SerializedName("precio")
    private double price;
    @SerializedName("ahorro")
    private Double saving;
    /**
     * These two keep their underscore names, and their accessors mirror them, as in
     * getMatricula_proveedor and setMatricula_proveedor.
     */
    @SerializedName("matricula")
    private String matricula;
    @SerializedName("matricula_proveedor")
    private String matricula_proveedor;

    public Reservation() {
    }

    public String getDate() {
        return date;
    }

    public ByDPoi getEstablishment() {
        return establishment;
    }

    public String getIdOperacion() {
        return idOperacion;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getMatricula_proveedor() {
        return matricula_proveedor;
    }

    public double getPrice() {
        return price;
    }

    public String getReservationId() {
        return reservationId;
    }

    public Double getSaving() {
        return saving;
    }

    public String getService() {
        return service;
    }

    public int getState() {
        return state;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEstablishment(ByDPoi establishment) {
        this.establishment = establishment;
    }

    public void setIdOperacion(String idOperacion) {
        this.idOperacion = idOperacion;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public void setMatricula_proveedor(String matricula_proveedor) {
        this.matricula_proveedor = matricula_proveedor;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public void setSaving(Double saving) {
        this.saving = saving;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    public String toString() {
        return "Reservation{" +
                "idOperacion='" + idOperacion + '\'' +
                ", reservationId='" + reservationId + '\'' +
                ", date='" + date + '\'' +
                ", vehicleId='" + vehicleId + '\'' +
                ", establishment=" + establishment +
                ", service='" + service + '\'' +
                ", state=" + state +
                ", price=" + price +
                ", saving=" + saving +
                ", matricula='" + matricula + '\'' +
                ", matricula_proveedor='" + matricula_proveedor + '\'' +
                '}';
    }

    /**
     * The arguments follow field declaration order, and clone relies on this when it passes its
     * fields positionally.
     */
    public Reservation(String idOperacion, String reservationId, String date, String vehicleId, ByDPoi establishment, String service, int state, double price, Double saving, String matricula, String matricula_proveedor) {
        this.idOperacion = idOperacion;
        this.reservationId = reservationId;
        this.date = date;
        this.vehicleId = vehicleId;
        this.establishment = establishment;
        this.service = service;
        this.state = state;
        this.price = price;
        this.saving = saving;
        this.matricula = matricula;
        this.matricula_proveedor = matricula_proveedor;
    }

    /**
     * This is a shallow copy: every value field is copied, but establishment is the same ByDPoi
     * reference, so changing that object through the copy also changes it in the original. The
     * class does not implement Cloneable, and the method never calls super.clone; it only invokes
     * the eleven-argument constructor.
     */
    @Override
    public Reservation clone() {
        return new Reservation(idOperacion, reservationId, date, vehicleId, establishment, service, state, price, saving, matricula, matricula_proveedor);
    }
}
