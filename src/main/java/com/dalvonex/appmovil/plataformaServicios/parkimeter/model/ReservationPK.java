/*
 * Gson model for one parking reservation. It adds to the base Reservation the flag id, start and
 * end, the parking centre, cancel rules, the pin and qr strings and instructions. The centre
 * arrives as a nested object under centroParking and is mapped to the inner Parking class.
 * toString combines these fields with price, saving and state, which it reads through accessors
 * inherited from Reservation.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.model;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Reservation;
import com.google.gson.annotations.SerializedName;

public class ReservationPK extends Reservation {

    /**
     * Each field is matched to its JSON key by the SerializedName string, so if the server renames
     * a key, the string must change, not the Java name; intrucciones is mapped under that exact
     * spelling.
     */
    @SerializedName("idBandera")
    private String idBandera;

    /**
     * Dates stay as raw strings, and this class applies or checks no format.
     */
    @SerializedName("fechaIni")
    private String fechaIni;

    @SerializedName("fechaFin")
    private String fechaFin;

    @SerializedName("centroParking")
    private Parking establishmentpk;

    /**
     * Boxed Boolean, so an absent cancelable key gives null rather than false, and unboxing it
     * directly in a condition would throw.
     */
    @SerializedName("cancelable")
    private Boolean cancelable;

    @SerializedName("fechaCancelable")
    private String fechaCancelable;

    /**
     * pin and qr are carried as plain strings and passed through unchanged.
     */
    @SerializedName("pin")
    private String pin;

    @SerializedName("qr")
    private String qr;

    @SerializedName("intrucciones")
    private String intrucciones;

    public Boolean getCancelable() {
        return cancelable;
    }

    public Parking getEstablishmentpk() {
        return establishmentpk;
    }

    public String getFechaCancelable() {
        return fechaCancelable;
    }

    public String getFechaFin() {
        return fechaFin;
    }

    public String getFechaIni() {
        return fechaIni;
    }

    public String getIdBandera() {
        return idBandera;
    }

    public String getIntrucciones() {
        return intrucciones;
    }

    public String getPin() {
        return pin;
    }

    public String getQr() {
        return qr;
    }

    public void setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setEstablishmentpk(Parking establishmentpk) {
        this.establishmentpk = establishmentpk;
    }

    public void setFechaCancelable(String fechaCancelable) {
        this.fechaCancelable = fechaCancelable;
    }

    public void setFechaFin(String fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setFechaIni(String fechaIni) {
        this.fechaIni = fechaIni;
    }

    public void setIdBandera(String idBandera) {
        this.idBandera = idBandera;
    }

    public void setIntrucciones(String intrucciones) {
        this.intrucciones = intrucciones;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    /**
     * Non-static inner class, so each Parking holds a reference to its enclosing ReservationPK;
     * building one by hand needs an outer instance, as in reservation.new Parking(...).
     */
    public class Parking{

        @SerializedName("nombre")
        private String nombre;

        @SerializedName("direccion")
        private String direccion;

        /**
         * Coordinates and postal code are strings, public as well as behind getters; using them as
         * numbers needs parsing, which fails if the server sends non-numeric text.
         */
        @SerializedName("longitud")
        public String longitud;

        @SerializedName("latitud")
        public String latitud;

        @SerializedName("codigoPostal")
        public String codigoPostal;

        @SerializedName("localidad")
        public String localidad;

        public Parking(String nombre, String direccion, String longitud, String latitud, String codigoPostal, String localidad) {
            this.nombre = nombre;
            this.direccion = direccion;
            this.longitud = longitud;
            this.latitud = latitud;
            this.codigoPostal = codigoPostal;
            this.localidad = localidad;
        }

        public String getCodigoPostal() {
            return codigoPostal;
        }

        public String getDireccion() {
            return direccion;
        }

        public String getLatitud() {
            return latitud;
        }

        public String getLocalidad() {
            return localidad;
        }

        public String getLongitud() {
            return longitud;
        }

        public String getNombre() {
            return nombre;
        }

        public void setCodigoPostal(String codigoPostal) {
            this.codigoPostal = codigoPostal;
        }

        public void setDireccion(String direccion) {
            this.direccion = direccion;
        }

        public void setLatitud(String latitud) {
            this.latitud = latitud;
        }

        public void setLocalidad(String localidad) {
            this.localidad = localidad;
        }

        public void setLongitud(String longitud) {
            this.longitud = longitud;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        @Override
        public String toString() {
            return "Parking{" +
                    "nombre='" + nombre + '\'' +
                    ", direccion='" + direccion + '\'' +
                    ", longitud='" + longitud + '\'' +
                    ", latitud='" + latitud + '\'' +
                    ", codigoPostal='" + codigoPostal + '\'' +
                    ", localidad='" + localidad + '\'' +
                    '}';
        }
    }

    /**
     * The price, saving and state values come from the inherited Reservation accessors; the nested
     * Parking prints through its own toString, or as null if absent.
     */
    @Override
    public String toString() {
        return "ReservationPK{" +
                "idBandera='" + idBandera + '\'' +
                ", fechaIni='" + fechaIni + '\'' +
                ", fechaFin='" + fechaFin + '\'' +
                ", establishmentpk=" + establishmentpk +
                ", cancelable=" + cancelable +
                ", precio=" + getPrice() +
                ", ahorro=" + getSaving() +
                ", state=" + getState() +
                ", fechaCancelable='" + fechaCancelable + '\'' +
                ", pin='" + pin + '\'' +
                ", qr='" + qr + '\'' +
                ", intrucciones='" + intrucciones + '\'' +
                '}';
    }
}
