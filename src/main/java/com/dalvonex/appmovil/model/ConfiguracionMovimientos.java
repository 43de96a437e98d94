/*
 * Holds an id, a user and four lists: days, devices, TipoGasto entries and Intervalo entries. The
 * six-argument constructor and the setters store the list references they receive, so the caller
 * and this object share the same lists, and the getters return those lists rather than copies. The
 * no-argument constructor leaves every field null, so readers of the lists must handle null.
 */
package com.dalvonex.appmovil.model;

import java.util.List;

public class ConfiguracionMovimientos {
    private String id;
    private String usuario;
    private List<String> dias;
    private List<String> dispositivos;
    private List<TipoGasto> tipos;
    private List<Intervalo> intervalos;


    /**
     * Arguments go straight into the fields with no null checks or copies.
     */
    public ConfiguracionMovimientos (String id,String usuario,List<String> dias,List<String> dispositivos,
                                     List<TipoGasto>tipos,List<Intervalo>intervalos)
    {
        this.id= id;
        this.usuario= usuario;
        this.dias= dias;
        this.dispositivos= dispositivos;
        this.tipos= tipos;
        this.intervalos= intervalos;

    }



    public List<String> getDias() {
        return dias;
    }

    public List<String> getDispositivos() {
        return dispositivos;
    }

    public String getId() {
        return id;
    }

    public List<Intervalo> getIntervalos() {
        return intervalos;
    }

    public List<TipoGasto> getTipos() {
        return tipos;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setDias(List<String> dias) {
        this.dias = dias;
    }

    public void setDispositivos(List<String> dispositivos) {
        this.dispositivos = dispositivos;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntervalos(List<Intervalo> intervalos) {
        this.intervalos = intervalos;
    }

    public void setTipos(List<TipoGasto> tipos) {
        this.tipos = tipos;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
    public ConfiguracionMovimientos () {}
}
