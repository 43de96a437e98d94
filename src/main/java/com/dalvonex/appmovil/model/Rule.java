package com.dalvonex.appmovil.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A schedule rule: dates, start/end intervals, services and devices, plus an int state. No list is
 * checked for null or duplicates.
 */
public class Rule {

    //Lista que guarda las fechas programadas de la regla
    private List<String> fechas;

    // Lista que guarda los periodos en los que una regla esta programada
    //Consta como inicio y fin de periodo
    private List<Intervalo> intervalos;

    //Lista de servicios a los que se aplica la regla
    private List<String> servicios;

    //Lista que guarda los dispositivos en los que esta programada la regla
    private List<String> dispositivos;

    //Estado de la regla: si esta encendida o apagada
    private int estado;

    //Constructor de la clase regla con valores de ejemplo
    public Rule(){
        fechas = new ArrayList<String>();
        fechas.add("L");
        fechas.add("M");
        fechas.add("J");
        intervalos = new ArrayList<Intervalo>();
        intervalos.add(new Intervalo("080000","110000"));
        intervalos.add(new Intervalo("180000","220000"));
        servicios = new ArrayList<String>();
        servicios.add("Autopistas");
        servicios.add("Parkings");
        dispositivos = new ArrayList<String>();
        dispositivos.add("VIAT de Ejemplo");
    }

    /**
     * Keeps the caller's lists as given, without copying them. Later changes to those lists show
     * up in this rule, and null lists stay null.
     */
    public Rule(List<Intervalo> intervalos, List<String> servicios, List<String>dispositivos, List<String> fechas, int estado) {
        this.intervalos = intervalos;
        this.servicios = servicios;
        this.dispositivos = dispositivos;
        this.fechas = fechas;
        this.estado = estado;
    }

    public List<String> getDispositivos() {
        return dispositivos;
    }

    public int getEstado() {
        return estado;
    }

    public List<String> getFechas() {
        return fechas;
    }

    public List<Intervalo> getIntervalos() {
        return intervalos;
    }

    public List<String> getServicios() {
        return servicios;
    }

    public void setDispositivos(List<String> dispositivos) {
        this.dispositivos = dispositivos;
    }

    /**
     * Any int is accepted. The on/off meaning lives in the code that reads it.
     */
    public void setEstado(int estado) {
        this.estado = estado;
    }

    public void setFechas(List<String> fechas) {
        this.fechas = fechas;
    }

    public void setIntervalos(List<Intervalo> intervalos) {
        this.intervalos = intervalos;
    }

    public void setServicios(List<String> servicios) {
        this.servicios = servicios;
    }

    @Override
    public String toString() {
        // The text for the intervals comes from Intervalo's own toString.
        return "Rule{" +
                "fechas=" + fechas +
                ", intervalos=" + intervalos +
                ", servicios=" + servicios +
                ", dispositivos=" + dispositivos +
                ", estado=" + estado +
                '}';
    }
}
