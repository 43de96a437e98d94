/*
 * Carries a booking request together with the requester's contact details: a date, a nested
 * Vehicle object, the establishment given only by its id, the service, and the person's name,
 * email and phone. Gson maps each field to its Spanish JSON key through @SerializedName. The
 * no-argument constructor serves deserialization, and the seven-argument one builds a request in
 * code.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class ReservationExtended {

    @SerializedName("fecha")
    private String date;
    /**
     * Gson serializes this as a nested JSON object under "vehiculo", using Vehicle's own field
     * mappings.
     */
    @SerializedName("vehiculo")
    private Vehicle vehicle;
    /**
     * Reservation holds a full ByDPoi under "centroITV", but this class keeps only the id string
     * under "idCentroITV".
     */
    @SerializedName("idCentroITV")
    private String establishmentId;
    @SerializedName("servicio")
    private String service;
    @SerializedName("nombre")
    private String name;
    @SerializedName("email")
    private String email;
    @SerializedName("telefono")
    private String phone;

    public ReservationExtended() {
    }

    public String getDate() {
        return date;
    }

    public String getEmail() {
        return email;
    }

    public String getEstablishmentId() {
        return establishmentId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getService() {
        return service;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEstablishmentId(String establishmentId) {
        this.establishmentId = establishmentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public String toString() {
        return "ReservationExtended{" +
                "date=" + date +
                ", vehicle='" + vehicle + '\'' +
                ", establishmentId=" + establishmentId +
                ", service='" + service + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

    /**
     * The parameters follow field declaration order, and nothing is checked. Nulls pass straight
     * through, and by default Gson leaves null fields out of its output.
     */
    public ReservationExtended(String date, Vehicle vehicle, String establishmentId, String service, String name, String email, String phone) {
        this.date = date;
        this.vehicle = vehicle;
        this.establishmentId = establishmentId;
        this.service = service;
        this.name = name;
        this.email = email;
        this.phone = phone;
    }
}
