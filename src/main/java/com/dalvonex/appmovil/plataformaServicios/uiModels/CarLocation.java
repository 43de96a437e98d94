/*
 * Holds where the car is parked: type, coordinates, address name and a free-text description. The
 * SerializedName keys match the field names, so Gson reads and writes JSON with exactly these
 * keys. The type is one of three int codes, with TYPE_NOT_SAVED meaning no location has been
 * stored.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class CarLocation {
    /**
     * Type codes stored in the type field; only TYPE_NOT_SAVED has a check of its own, in
     * isNotSaved.
     */
    public static final int TYPE_GENERIC = 1;
    public static final int TYPE_NOT_SAVED = 0;
    public static final int TYPE_ORA = 2;
    @SerializedName("addressName")
    private String addressName;
    @SerializedName("coordinates")
    private LatLng coordinates;
    @SerializedName("description")
    private String description;
    @SerializedName("type")
    private int type;

    /**
     * Only the type is set; coordinates, address and description stay null, as fits
     * TYPE_NOT_SAVED.
     */
    public CarLocation(int type) {
        this(type, null, null);
    }

    public CarLocation(int type, LatLng coordinates, String addressName) {
        this(type, coordinates, addressName, null);
    }

    public CarLocation(int type, LatLng coordinates, String addressName, String description) {
        this.type = type;
        this.coordinates = coordinates;
        this.addressName = addressName;
        this.description = description;
    }

    public String getAddressName() {
        return this.addressName;
    }

    public LatLng getCoordinates() {
        return this.coordinates;
    }

    public String getDescription() {
        return this.description;
    }

    public int getType() {
        return this.type;
    }

    /**
     * True only when the type is 0; any other code, including one outside the three constants,
     * counts as saved.
     */
    public boolean isNotSaved() {
        return this.type == TYPE_NOT_SAVED;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * String fields are wrapped in single quotes, and a null one prints as the text null.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("CarLocation{type=");
        stringBuilder.append(this.type);
        stringBuilder.append(", coordinates=");
        stringBuilder.append(this.coordinates);
        stringBuilder.append(", addressName='");
        stringBuilder.append(this.addressName);
        stringBuilder.append('\'');
        stringBuilder.append(", description='");
        stringBuilder.append(this.description);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
