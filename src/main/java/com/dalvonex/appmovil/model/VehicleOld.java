/*
 * Holds one vehicle's code, make, model, plate, type and id_obe as strings. It is filled either
 * through the six-argument constructor or field by field after the empty one.
 */
package com.dalvonex.appmovil.model;

public class VehicleOld {

    //ID del vheículo
    private String codigo_vehiculo;
    //Marca del vehículo
    private String marca;
    //Modelo del vehículo
    private String modelo;
    //Matrícula del vehículo
    private String matricula;
    //Tipo del vehículo
    private String tipo_vehiculo;
    //Número de Serie
    private String id_obe;

    //Constructor vacío del vehículo
    public VehicleOld(){

    }

    /**
     * Parameter order matches the field order and every parameter is a String, so swapping two
     * arguments still compiles; for instance, marca and modelo exchanged go unnoticed.
     */
    public VehicleOld(String codigo_vehiculo, String marca, String modelo, String matricula, String tipo_vehiculo, String id_obe) {
        this.codigo_vehiculo = codigo_vehiculo;
        this.marca = marca;
        this.modelo = modelo;
        this.matricula = matricula;
        this.tipo_vehiculo = tipo_vehiculo;
        this.id_obe = id_obe;
    }

    /**
     * Accessors keep the underscores of the field names, so callers use getCodigo_vehiculo,
     * getTipo_vehiculo and getId_obe as spelled.
     */
    public String getCodigo_vehiculo() {
        return codigo_vehiculo;
    }

    public String getId_obe() {
        return id_obe;
    }

    public String getMarca() {
        return marca;
    }

    public String getMatricula() {
        return matricula;
    }

    public String getModelo() {
        return modelo;
    }

    public String getTipo_vehiculo() {
        return tipo_vehiculo;
    }

    public void setCodigo_vehiculo(String codigo_vehiculo) {
        this.codigo_vehiculo = codigo_vehiculo;
    }

    public void setId_obe(String id_obe) {
        this.id_obe = id_obe;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public void setTipo_vehiculo(String tipo_vehiculo) {
        this.tipo_vehiculo = tipo_vehiculo;
    }
}
