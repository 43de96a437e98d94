/*
 * Holds a title, a tag and three boolean flags (inited, finis, state) for one entry. Unlike the
 * other model classes it has no Gson annotations and no toString, and code outside the class
 * reaches its private fields only through the accessors.
 */
package com.dalvonex.appmovil.plataformaServicios.Recarga_Electrica.model;

import java.io.Serializable;

public class StatesRecargaConections implements Serializable {

    private String title;
    private boolean inited;
    private String tag;
    private boolean finis;
    private boolean state;


    /**
     * The parameter order is title, tag, inited, finis, state, while the fields declare inited
     * before tag; the three booleans go by position alone, so their order must match exactly.
     */
    public StatesRecargaConections(String title, String tag, boolean inited, boolean finis, boolean state) {
        this.title = title;
        this.inited = inited;
        this.tag = tag;
        this.finis = finis;
        this.state = state;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFinis() {
        return finis;
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isState() {
        return state;
    }

    public void setFinis(boolean finis) {
        this.finis = finis;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
