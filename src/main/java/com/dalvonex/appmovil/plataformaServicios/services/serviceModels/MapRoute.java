package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Clase modelo usada para las rutas del mapa
 */
public class MapRoute {
    /**
     * Kept as sent by the API; this class does not decode it.
     */
    @SerializedName("polyline")
    private String polyLine;
    /**
     * Kept as text; nothing here parses it.
     */
    @SerializedName("time")
    private String time;
    /**
     * Cost and distance are boxed, so a missing key gives null, and unboxing that null into a
     * double throws.
     */
    @SerializedName("cost")
    private Double cost;
    @SerializedName("distance")
    private Double distance;
    /**
     * Gson builds plain MapPoi objects from the declared type, so the min and max values of a
     * weather POI are not read through this list.
     */
    @SerializedName("poiList")
    private List<MapPoi> pois;

    /**
     * Getter para Cost
     * @return El precio de la ruta
     */
    public Double getCost() {
        return cost;
    }

    /**
     * Getter para Distance
     * @return La distancia de la ruta
     */
    public Double getDistance() {
        return distance;
    }

    /**
     * Getter para Pois
     * @return La lista de POIs relacionados con la ruta
     */
    public List<MapPoi> getPois() {
        return pois;
    }

    /**
     * Getter para PolyLine
     * @return El polyline de la ruta
     */
    public String getPolyLine() {
        return polyLine;
    }

    /**
     * Getter para Time
     * @return El tiempo estimado para la ruta
     */
    public String getTime() {
        return time;
    }

    /**
     * Setter para Cost
     * @param cost El coste de la ruta
     */
    public void setCost(Double cost) {
        this.cost = cost;
    }

    /**
     * Setter para Distance
     * @param distance La distancia de la ruta
     */
    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * Setter para Pois
     * @param pois La lista de POIs de la ruta
     */
    public void setPois(List<MapPoi> pois) {
        this.pois = pois;
    }

    /**
     * Setter para PolyLine
     * @param polyLine El polyLine de la ruta
     */
    public void setPolyLine(String polyLine) {
        this.polyLine = polyLine;
    }

    /**
     * Setter para Time
     * @param time El tiempo estimado de la ruta
     */
    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "MapRoute{" +
                "polyLine='" + polyLine + '\'' +
                ", time='" + time + '\'' +
                ", cost=" + cost +
                ", distance=" + distance +
                ", pois=" + pois +
                '}';
    }
}
