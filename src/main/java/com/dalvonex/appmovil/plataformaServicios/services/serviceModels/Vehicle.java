/*
 * Describes one vehicle as Gson parses it from JSON keys, and is Serializable so it can be passed
 * whole between components. Vehicles are identified solely by id, compared without regard to
 * letter case, and the hash code is built to agree with that comparison. getBrandAndModel builds a
 * display label from brand and model and can fall back to a localized generic text.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Vehicle implements Serializable {
    public static final String FUEL_TYPE_GASOLINE = "GS";
    public static final String FUEL_TYPE_DIESEL = "DS";
    public static final String FUEL_TYPE_HYBRID = "HIB";
    public static final String FUEL_TYPE_ELECTRIC = "ELEC";

    public static final String TYPE_TOURISM = "TUR";
    public static final String TYPE_MOTORCYCLE = "MOTO";
    public static final String TYPE_VAN = "LGR";

    /**
     * Only id takes part in equals and hashCode; the other fields are display data.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("idObe")
    private String idObe;
    @SerializedName("marca")
    private String brand;
    @SerializedName("modelo")
    private String model;
    @SerializedName("matricula")
    private String registration;
    @SerializedName("tipo")
    private String type;
    @SerializedName("combustible")
    private String fuelType;
    @SerializedName("resultadoITV")
    private String itvResult;
    @SerializedName("anioMatriculacion")
    private String registrationYear;
    @SerializedName("fechaUltimaITV")
    private String lastItvDate;

    public Vehicle() {
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids only, ignoring case, so "ab1" and "AB1" are equal, and two vehicles that
        // both lack an id are equal whatever their other fields. The instanceof check returns
        // false for a null argument and lets subclass instances compare equal.
        if (!(obj instanceof Vehicle)) return false;
        Vehicle objVehicle = (Vehicle) obj;
        return ((this.id == null && objVehicle.getId() == null) || (this.id != null && this.id.equalsIgnoreCase(objVehicle.getId())));
    }

    @Override
    public int hashCode() {
        // Mirrors String.hashCode over a case-folded id so that ids equal under equalsIgnoreCase
        // hash alike; a null id hashes to 0.
        if (id == null) return 0;
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            // Folding to upper case and then to lower case matches how equalsIgnoreCase compares
            // characters, so both 'A' and 'a' contribute 'a'. Example for id "Ab": h = 31*0 + 'a'
            // = 97, then 31*97 + 'b' = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Same as getBrandAndModel(context, true): a null or empty label is replaced by the localized
     * fallback.
     */
    public String getBrandAndModel(Context context) {
        return getBrandAndModel(context, true);
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getId() {
        return id;
    }

    public String getIdObe() {
        return idObe;
    }

    public String getItvResult() {
        return itvResult;
    }

    public String getLastItvDate() {
        return lastItvDate;
    }

    public String getModel() {
        return model;
    }

    public String getRegistration() {
        return registration;
    }

    public String getRegistrationYear() {
        return registrationYear;
    }

    public String getType() {
        return type;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdObe(String idObe) {
        this.idObe = idObe;
    }

    public void setItvResult(String itvResult) {
        this.itvResult = itvResult;
    }

    public void setLastItvDate(String lastItvDate) {
        this.lastItvDate = lastItvDate;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public void setRegistrationYear(String registrationYear) {
        this.registrationYear = registrationYear;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "VehicleOld{" +
                "id='" + id + '\'' +
                ", idObe='" + idObe + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", registration='" + registration + '\'' +
                ", type='" + type + '\'' +
                ", fuelType='" + fuelType + '\'' +
                ", itvResult='" + itvResult + '\'' +
                ", registrationYear='" + registrationYear + '\'' +
                ", lastItvDate='" + lastItvDate + '\'' +
                '}';
    }

    public Vehicle(String id, String idObe, String brand, String model, String registration, String type, String fuelType, String itvResult, String registrationYear, String lastItvDate) {
        this.id = id;
        this.idObe = idObe;
        this.brand = brand;
        this.model = model;
        this.registration = registration;
        this.type = type;
        this.fuelType = fuelType;
        this.itvResult = itvResult;
        this.registrationYear = registrationYear;
        this.lastItvDate = lastItvDate;
    }

    /**
     * Builds "brand model" when model is non-empty, otherwise returns the brand alone. Examples:
     * brand "Alpha" with model "Beta" gives "Alpha Beta"; a null brand with model "Beta" gives
     * "Beta"; an empty model gives the brand. If the result is null or empty and defaultText is
     * true, the your_vehicle string is returned. With defaultText false the result may be null or
     * empty, and the context is never read.
     */
    public String getBrandAndModel(Context context, boolean defaultText) {
        String brandAndModel = brand;
        if (model != null && !model.isEmpty()) {
            brandAndModel = (brand != null ? brand + " " : "") + model;
        }
        if (defaultText && (brandAndModel == null || brandAndModel.isEmpty())) {
            brandAndModel = context.getString(R.string.your_vehicle);
        }
        return brandAndModel;
    }
}
