/*
 * A single fare step (duration, price, commission and unit), built by Gson from the keys
 * "duracion", "precio", "comision" and "unidad" or by the four-argument constructor;
 * getMaxTimeMinutes turns the duration and unit into minutes.
 */
package com.dalvonex.appmovil.plataformaServicios.OraMadrid.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TarifaSection  implements Serializable {
@SerializedName("duracion")
    private String duracion;
@SerializedName("precio")
    private String precio;
@SerializedName("comision")
    private String comision;
@SerializedName("unidad")
    private String unidad;
    /**
     * Set only through setDateout; the constructors and toString leave it out.
     */
    private Date dateout;
    private int maxtimeminutes=0;

    public TarifaSection() {
    }

    public TarifaSection(String duracion, String precio, String comision, String unidad) {
        this.duracion = duracion;
        this.precio = precio;
        this.comision = comision;
        this.unidad = unidad;
    }

    public String getComision() {
        return comision;
    }

    public Date getDateout() {
        return dateout;
    }

    public String getDuracion() {
        return duracion;
    }

    /**
     * Parses duracion as a double and checks unidad for "M" before "H": "30" with "M" gives 30,
     * "1.5" with "H" gives 90, and any other unit gives 0. Fractions are truncated and the field
     * is overwritten on each call. A null unit or a non-numeric duration throws.
     */
    public int getMaxTimeMinutes() {
        maxtimeminutes=0;
        Double dura=Double.parseDouble(getDuracion());
        if(getUnidad().contains("M")){
            maxtimeminutes=dura.intValue();
        }else if (getUnidad().contains("H")) {
            maxtimeminutes=(int)( dura*60);
        }
        return  maxtimeminutes;
    }

    public String getPrecio() {
        return precio;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setComision(String comision) {
        this.comision = comision;
    }

    public void setDateout(Date dateout) {
        this.dateout = dateout;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    @Override
    public String toString() {
        return "TarifaSection{" +
                "duracion='" + duracion + '\'' +
                ", precio='" + precio + '\'' +
                ", comision='" + comision + '\'' +
                ", unidad='" + unidad + '\'' +
                '}';
    }
}
