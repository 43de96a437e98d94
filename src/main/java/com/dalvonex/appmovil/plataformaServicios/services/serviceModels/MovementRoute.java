/*
 * Holds the entry and exit of a route, which Gson reads from keys entrada and salida.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class MovementRoute {

    @SerializedName("entrada")
    private String enter;
    @SerializedName("salida")
    private String exit;

    /**
     * The only constructor takes both ends, so there is no no-argument constructor for Gson to
     * call.
     */
    public MovementRoute(String enter, String exit) {
        this.enter = enter;
        this.exit = exit;
    }

    public String getEnter() {
        return this.enter;
    }

    public String getExit() {
        return this.exit;
    }

    public void setEnter(String enter) {
        this.enter = enter;
    }

    public void setExit(String exit) {
        this.exit = exit;
    }

    @Override
    public String toString() {
        // A null end prints as the text null.
        final StringBuilder sb = new StringBuilder("MovementRoute{");
        sb.append("enter='").append(enter).append('\'');
        sb.append(", exit='").append(exit).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
