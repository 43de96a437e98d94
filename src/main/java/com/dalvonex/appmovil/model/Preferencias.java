package com.dalvonex.appmovil.model;

public class Preferencias {
    //Clave objeto preferencia
    private String id;

    //Valor seleccion preferencia (checked = true/ unchecked = false)
    private Boolean marcado;


    public Preferencias(){

    }

    public String getId() {
        return id;
    }

    /**
     * Null until set, which is a third state distinct from false.
     */
    public Boolean getMarcado() {
        return marcado;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMarcado(Boolean marcado) {
        this.marcado = marcado;
    }
}
