package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

/**
 * Clase modelo usada para los POIs del mapa
 */
public class MapPoi implements ClusterItem {
    @SerializedName("image")
    public String image;
    /**
     * Gson accepts either "title" or "name" for this field. If both appear, the one read last
     * wins.
     */
    @SerializedName(value = "title", alternate = "name")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("longitude")
    public String longitude;
    @SerializedName("latitude")
    public String latitude;

    /**
     * Caches the result of getPosition. It has no SerializedName and takes no part in equals or
     * toString.
     */
    public LatLng positionLatLng;

    @Override
    public boolean equals(Object obj) {
        // Two POIs are equal only when both the latitude and longitude strings match as text, so
        // "40.0" and "40" differ. Title and the other fields are ignored. A POI with a null
        // coordinate is not equal even to itself. A MapWeatherPoi can equal a plain MapPoi.
        if (!(obj instanceof MapPoi))
            return false;

        MapPoi other = (MapPoi) obj;
        return this.latitude != null && this.latitude.equals(other.getLatitude())
                && this.longitude != null && this.longitude.equals(other.getLongitude());
    }

    @Override
    public int hashCode() {
        int result = latitude != null ? latitude.hashCode() : 0;
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        return result;
    }

    /**
     * Getter para Description
     * @return La descripción del POI
     */
    public String getDescription() {
        return description;
    }

    /**
     * Getter para Image
     * @return La imagen del POI
     */
    public String getImage() {
        return image;
    }

    /**
     * Getter para Latitude
     * @return La latitud del POI
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * Getter para Longitude
     * @return La longitud del POI
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * Obtiene el LatLang del POI, requerido para el ClusterItem.
     * @return El LatLang del POI
     */
    @Override
    public LatLng getPosition() {
        // Built once, from the coordinate strings, on the first call. Double.valueOf throws if
        // either coordinate is null or not a number. setLatitude and setLongitude clear this
        // cache.
        if (positionLatLng == null)
            positionLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
        return positionLatLng;
    }

    /**
     * Obtiene el snippet del POI, requerido para el ClusterItem.
     * @return El snippet del POI
     */
    @Override
    public String getSnippet() {
        // Always null; no snippet is supplied for the cluster item.
        return null;
    }

    /**
     * Getter para title
     * @return El título del POI
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Setter para Description
     * @param description El valor de description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Setter para Image
     * @param image El valor de image
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Setter para Latitude
     * @param latitude El valor de latitude
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
        this.positionLatLng = null;
    }

    /**
     * Setter para Longitude
     * @param longitude El valor de longitude
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
        this.positionLatLng = null;
    }

    /**
     * Setter para title
     * @param title El valor de title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "MapPoi{" +
                "image='" + image + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                '}';
    }
}
