/*
 * Models the answer sent once a parking session has started. It holds the session in the current
 * zone plus a list of the user's other sessions, all mapped by Gson through @SerializedName. Each
 * top-level getter and setter, except those for the two lists' owners, forwards to the single
 * EstacionamientoEnZona in estacionamientoEnZona. That lets callers read zona, tarifa, horario,
 * vehiculo, factor and the running Estacionamiento without reaching into it. Only getZona checks
 * that object for null, so the other forwarding methods need it set first. The nested types are
 * non-static inner classes, so building one in code needs an enclosing instance, as in outer.new
 * Zona(...).
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.model;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ParkimeterOraMadInited implements Serializable {
    @SerializedName("estacionamientoEnZona")
    public EstacionamientoEnZona  estacionamientoEnZona;
    @SerializedName("otrosEstacionamientos")
    public List<EstacionamientoEnZona> otrosEstacionamientos;


    public ParkimeterOraMadInited(EstacionamientoEnZona estacionamientoEnZona, List<EstacionamientoEnZona> otrosEstacionamientos) {
        this.estacionamientoEnZona = estacionamientoEnZona;
        this.otrosEstacionamientos = otrosEstacionamientos;
    }

    /**
     * Returns the running period of the zone session. A null estacionamientoEnZona throws
     * NullPointerException here.
     */
    public Estacionamiento getEstacionamientoEnCurso() {
        return estacionamientoEnZona.getEstacionamientoEnCurso();
    }

    public EstacionamientoEnZona getEstacionamientoEnZona() {
        return estacionamientoEnZona;
    }

    public String getFactor() {
        return estacionamientoEnZona.getFactor();
    }

    public List<Horario> getHorario() {
        return estacionamientoEnZona.getHorario();
    }

    public List<EstacionamientoEnZona> getOtrosEstacionamientos() {
        return otrosEstacionamientos;
    }

    public Tarifa getTarifa() {
        return estacionamientoEnZona.getTarifa();
    }

    public Vehicle getVehiculo() {
        return estacionamientoEnZona.getVehiculo();
    }

    /**
     * The one getter that tolerates a missing zone session, returning null instead of throwing.
     */
    public Zona getZona() {
        if(estacionamientoEnZona==null){
            return null;
        }
        return estacionamientoEnZona.getZona();
    }

    /**
     * Changes the existing EstacionamientoEnZona in place rather than replacing it. Any other
     * holder of that same object sees the change.
     */
    public void setEstacionamientoEnCurso(Estacionamiento estacionamientoEnCurso) {
        this.estacionamientoEnZona.setEstacionamientoEnCurso(estacionamientoEnCurso);
    }

    /**
     * The only way to swap the whole zone session. Call it before the forwarding setters if the
     * field may be null.
     */
    public void setEstacionamientoEnZona( EstacionamientoEnZona estacionamientoEnZona) {
        this.estacionamientoEnZona = estacionamientoEnZona;
    }

    /**
     * Like the other forwarding setters, this writes into estacionamientoEnZona, so it fails when
     * that field is null.
     */
    public void setFactor(String factor) {
        this.estacionamientoEnZona.setFactor( factor);
    }

    public void setHorario(List<Horario> horario) {
        this.estacionamientoEnZona.setHorario(  horario);
    }

    public void setOtrosEstacionamientos(List<EstacionamientoEnZona> otrosEstacionamientos) {
        this.otrosEstacionamientos = otrosEstacionamientos;
    }

    public void setTarifa(Tarifa tarifa) {
        this.estacionamientoEnZona.setTarifa(tarifa);
    }

    public void setVehiculo(Vehicle vehiculo) {
        this.estacionamientoEnZona.setVehiculo(vehiculo);
    }

    public void setZona(Zona zona) {
        this.estacionamientoEnZona.setZona( zona);
    }

    /**
     * Groups one session's zone, tariff, running period, weekly schedule, vehicle and factor. As
     * an inner class, serializing it also serializes its enclosing ParkimeterOraMadInited.
     */
    public class EstacionamientoEnZona implements Serializable {
        @SerializedName("zona")
        public Zona zona;
        @SerializedName("tarifa")
        public Tarifa tarifa;
        @SerializedName("estacionamientoEnCurso")
        public Estacionamiento estacionamientoEnCurso;
        @SerializedName("horario")
        public List<Horario> horario;
        @SerializedName("vehiculo")
        public Vehicle vehiculo;
        /**
         * Kept as text. No numeric meaning is applied in this class.
         */
        @SerializedName("factor")
        public String factor;

        public EstacionamientoEnZona(Zona zona, Tarifa tarifa, Estacionamiento estacionamientoEnCurso, List<Horario> horario, Vehicle vehiculo, String factor) {
            this.zona = zona;
            this.tarifa = tarifa;
            this.estacionamientoEnCurso = estacionamientoEnCurso;
            this.horario = horario;
            this.vehiculo = vehiculo;
            this.factor = factor;
        }

        public Estacionamiento getEstacionamientoEnCurso() {
            return estacionamientoEnCurso;
        }

        public String getFactor() {
            return factor;
        }

        public List<Horario> getHorario() {
            return horario;
        }

        public Tarifa getTarifa() {
            return tarifa;
        }

        public Vehicle getVehiculo() {
            return vehiculo;
        }

        public Zona getZona() {
            return zona;
        }

        public void setEstacionamientoEnCurso(Estacionamiento estacionamientoEnCurso) {
            this.estacionamientoEnCurso = estacionamientoEnCurso;
        }

        public void setFactor(String factor) {
            this.factor = factor;
        }

        public void setHorario(List<Horario> horario) {
            this.horario = horario;
        }

        public void setTarifa(Tarifa tarifa) {
            this.tarifa = tarifa;
        }

        public void setVehiculo(Vehicle vehiculo) {
            this.vehiculo = vehiculo;
        }

        public void setZona(Zona zona) {
            this.zona = zona;
        }

        @Override
        public String toString() {
            return "EstacionamientoEnZona{" +
                    "zona=" + zona +
                    ", tarifa=" + tarifa +
                    ", estacionamientoEnCurso=" + estacionamientoEnCurso +
                    ", horario=" + horario +
                    ", vehiculo=" + vehiculo +
                    ", factor='" + factor + '\'' +
                    '}';
        }
    }
    /**
     * One schedule entry: a day label plus the time intervals that apply on that day. The list
     * order is the JSON order.
     */
    public class Horario implements Serializable {
        @SerializedName("dia")
        public String dia;
        @SerializedName("horasMAD")
        public List<HorasMad> horasMAD;

        public Horario(String dia, List<HorasMad> horasMAD) {
            this.dia = dia;
            this.horasMAD = horasMAD;
        }

        public String getDia() {
            return dia;
        }

        public List<HorasMad> getHorasMAD() {
            return horasMAD;
        }

        public void setDia(String dia) {
            this.dia = dia;
        }

        public void setHorasMAD(List<HorasMad> horasMAD) {
            this.horasMAD = horasMAD;
        }

        @Override
        public String toString() {
            return "Horario{" +
                    "dia='" + dia + '\'' +
                    ", horasMAD=" + horasMAD +
                    '}';
        }
    }
    /**
     * One interval of a Horario. Both ends stay as unparsed strings, and nothing here checks that
     * horaIni comes before horaFin.
     */
    public class HorasMad implements Serializable {
        @SerializedName("horaIni")
        public String horaIni;
        @SerializedName("horaFin")
        public String horaFin;

        public HorasMad(String horaIni, String horaFin) {
            this.horaIni = horaIni;
            this.horaFin = horaFin;
        }

        public String getHoraFin() {
            return horaFin;
        }

        public String getHoraIni() {
            return horaIni;
        }

        public void setHoraFin(String horaFin) {
            this.horaFin = horaFin;
        }

        public void setHoraIni(String horaIni) {
            this.horaIni = horaIni;
        }

        @Override
        public String toString() {
            return "HorasMad{" +
                    "horaIni='" + horaIni + '\'' +
                    ", horaFin='" + horaFin + '\'' +
                    '}';
        }
    }
    /**
     * Tariff as a code plus a human-readable description, both plain text.
     */
    public class Tarifa implements Serializable {
        @SerializedName("codigo")
        public String codigo;
        @SerializedName("descripcion")
        public String descripcion;

        public Tarifa(String codigo, String descripcion) {
            this.codigo = codigo;
            this.descripcion = descripcion;
        }

        public String getCodigo() {
            return codigo;
        }

        public String getDescripcion() {
            return descripcion;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public void setDescripcion(String descripcion) {
            this.descripcion = descripcion;
        }

        @Override
        public String toString() {
            return "Tarifa{" +
                    "codigo='" + codigo + '\'' +
                    ", descripcion='" + descripcion + '\'' +
                    '}';
        }
    }
    /**
     * Location of the session as a neighbourhood description, a neighbourhood code and a geo-zone
     * code, all strings. ParkimeterOraMadInited.getZona returns this object, or null when there is
     * no zona session.
     */
    public class Zona implements Serializable {
        @SerializedName("descripcionBarrio")
        public String descripcionBarrio;
        @SerializedName("codigoBarrio")
        public String codigoBarrio;
        @SerializedName("codigoGeoZona")
        public String codigoGeoZona;

        public Zona(String descripcionBarrio, String codigoBarrio, String codigoGeoZona) {
            this.descripcionBarrio = descripcionBarrio;
            this.codigoBarrio = codigoBarrio;
            this.codigoGeoZona = codigoGeoZona;
        }

        public String getCodigoBarrio() {
            return codigoBarrio;
        }

        public String getCodigoGeoZona() {
            return codigoGeoZona;
        }

        public String getDescripcionBarrio() {
            return descripcionBarrio;
        }

        public void setCodigoBarrio(String codigoBarrio) {
            this.codigoBarrio = codigoBarrio;
        }

        public void setCodigoGeoZona(String codigoGeoZona) {
            this.codigoGeoZona = codigoGeoZona;
        }

        public void setDescripcionBarrio(String descripcionBarrio) {
            this.descripcionBarrio = descripcionBarrio;
        }

        @Override
        public String toString() {
            return "Zona{" +
                    "descripcionBarrio='" + descripcionBarrio + '\'' +
                    ", codigoBarrio='" + codigoBarrio + '\'' +
                    ", codigoGeoZona='" + codigoGeoZona + '\'' +
                    '}';
        }
    }
    /**
     * Prints the zone session through its own toString and the other sessions through the List's
     * toString, which calls toString on each element.
     */
    @Override
    public String toString() {
        return "ParkimeterOraMadInited{" +
               ", estacionamientoEnZona=" + estacionamientoEnZona +
                ", otrosEstacionamientos=" + otrosEstacionamientos +
                '}';
    }
}
