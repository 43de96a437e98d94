/*
 * Carries the fields of a web service request, each set through its own setter after the empty
 * constructor, plus a fixed set of constant values for one request kind.
 */
package com.dalvonex.appmovil.model;

/**
 * SolicitudServicio que define las peticiones web
 *
 */

public class SolicitudServicio {
    //Clase del objeto
    private String clase;

    //colectivo
    private String colectivo;

    //Descripcion del servicio
    private String descripcion;

    //id del cliente
    private String id_cliente;

    //nombre del servicio
    private String nombre;

    //tipo
    private String tipo;

    //Subtipo
    private String subtipo;

    /**
     * The five constants here line up with the clase, tipo, subtipo, nombre and descripcion
     * fields. They are plain strings, so nothing in this class checks that a request uses them
     * together.
     */
    public static final String CLASE_INTEROPERABILIDAD ="89411e26-e7e2-e611-8102-005056b011bb";
    public static final String TIPO_INTEROPERABILIDAD="7bde46dd-e8e2-e611-8102-005056b011bb";
    public static final String SUBTIPO_INTEROPERABILIDAD="e0c2eb6b-ede2-e611-8102-005056b011bb";
    public static final String NOMBRE_INTEROPERABILIDAD ="Sustitución OBE";
    public static final String DESCRIPCION_INTEROPERABILIDAD ="Sustitución OBE";

    //Constructor de la clase
    public SolicitudServicio(){}

    public String getClase() {
        return clase;
    }

    public String getColectivo() {
        return colectivo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * The accessor pair uses IdCliente while the field keeps the name id_cliente, so anything that
     * maps fields by name, rather than through these methods, sees id_cliente.
     */
    public String getIdCliente() {
        return id_cliente;
    }

    public String getNombre() {
        return nombre;
    }

    public String getSubtipo() {
        return subtipo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public void setColectivo(String colectivo) {
        this.colectivo = colectivo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setIdCliente(String id_cliente) {
        this.id_cliente = id_cliente;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setSubtipo(String subtipo) {
        this.subtipo = subtipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
