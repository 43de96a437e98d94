/*
 * Holds one point of interest as read from JSON by Gson. Each @SerializedName field takes the
 * value of the JSON key with the same name, while title, description, latitude, longitude and
 * image come from MapPoi. The fields are public and also have getters and setters, so callers can
 * read or write them either way. Subclasses add fields for particular kinds of point, and
 * ByDPoiLists groups instances by category.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.MapPoi;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ByDPoi extends MapPoi {

    /**
     * Category constants. The type field itself is kept as the raw JSON string and is not
     * converted to this enum here.
     */
    public enum PoiTypes {
        DEFAULT, PARKING, FUEL_STATION, GAS_STATION, SERVICE_AREA, WASH, CHARGE_POINT, ITV, HIGHWAY
    }

    @SerializedName("marker")
    public String marker;
    @SerializedName("address")
    public String address;
    @SerializedName("city")
    public String city;
    @SerializedName("province")
    public String province;
    @SerializedName("country")
    public String country;
    @SerializedName("type")
    public String type;
    /**
     * Nested JSON object decoded into ByDPoiSavings; it stays null when the key is absent.
     */
    @SerializedName("savings")
    public ByDPoiSavings savings;
    /**
     * Decoded from a JSON array: null when the key is missing, and an empty list when the array is
     * empty.
     */
    @SerializedName("payments")
    public List<ByDPoiPayment> payments;

    /**
     * Store identifiers are kept as strings, exactly as they appear in the JSON.
     */
    @SerializedName("idStore")
    public String idStore;
    @SerializedName("idFlag")
    public String idFlag;
    @SerializedName("idStoreType")
    public String idStoreType;


    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getIdFlag() { return idFlag; }

    public String getIdStore() {
        return idStore;
    }

    public String getIdStoreType() {
        return idStoreType;
    }

    public String getMarker() {
        return marker;
    }

    public List<ByDPoiPayment> getPayments() {
        return payments;
    }

    public String getProvince() {
        return province;
    }

    public ByDPoiSavings getSavings() {
        return savings;
    }

    public String getType() {
        return type;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIdFlag(String idFlag) {
        this.idFlag = idFlag;
    }

    public void setIdStore(String idStore) {
        this.idStore = idStore;
    }

    public void setIdStoreType(String idStoreType) {
        this.idStoreType = idStoreType;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setPayments(List<ByDPoiPayment> payments) {
        this.payments = payments;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSavings(ByDPoiSavings savings) {
        this.savings = savings;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Debug text listing this class's fields together with the inherited MapPoi ones; string
     * fields are quoted, and savings and payments use their own toString.
     */
    @Override
    public String toString() {
        return "ByDPoi{" +
                "marker='" + marker + '\'' +
                ", title='" + title + '\'' +
                ", address='" + address + '\'' +
                ", description='" + description + '\'' +
                ", city='" + city + '\'' +
                ", longitude='" + longitude + '\'' +
                ", province='" + province + '\'' +
                ", latitude='" + latitude + '\'' +
                ", country='" + country + '\'' +
                ", type='" + type + '\'' +
                ", savings=" + savings +
                ", payments=" + payments +
                ", idStore='" + idStore + '\'' +
                ", idFlag='" + idFlag + '\'' +
                ", idStoreType='" + idStoreType + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
