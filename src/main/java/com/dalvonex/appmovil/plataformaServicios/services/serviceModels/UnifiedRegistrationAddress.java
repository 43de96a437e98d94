/*
 * Models one postal address in the registration payload, with each part bound to a Spanish JSON
 * key. buildFromAddress converts an app-side Address into this form, copying the text parts
 * directly and storing the street number and postal code as Integer values. It uses 0 when either
 * source value is null, and the caller supplies the type string. The remaining members are plain
 * accessors and a full constructor.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.dalvonex.appmovil.model.Address;
import com.google.gson.annotations.SerializedName;

public class UnifiedRegistrationAddress {

    /**
     * These are fixed strings kept with this class. buildFromAddress does not check its type
     * argument against them and stores whatever string it receives.
     */
    public static final String
            TYPE_DELIVERY = "type_delivery",
            UNIFIED_TYPE_DELIVERY = "Entrega",
            UNIFIED_TYPE_CONTACT = "Domicilio",
            UNIFIED_TYPE_INVOICING = "Facturacion";

    @SerializedName("tipo")
    private String type;
    @SerializedName("nombreVia")
    private String street;
    @SerializedName("tipoVia")
    private String streetType;
    /**
     * number and postalCode are Integer, so Gson writes them as JSON numbers. An Integer keeps no
     * leading zeros, so a postal code such as 08001 is held and written as 8001.
     */
    @SerializedName("numero")
    private Integer number;
    @SerializedName("piso")
    private String floor;
    @SerializedName("puerta")
    private String door;
    @SerializedName("escalera")
    private String stair;
    @SerializedName("codigoPostal")
    private Integer postalCode;
    @SerializedName("poblacion")
    private String town;
    @SerializedName("provincia")
    private String province;
    @SerializedName("pais")
    private String country;

    public UnifiedRegistrationAddress() {

    }

    /**
     * Expects a non-null address, since a null one fails with a NullPointerException at the first
     * getter call. street comes from getNombre and streetType from getTipoDireccion.
     */
    public static UnifiedRegistrationAddress buildFromAddress(Address address, String type) {
        UnifiedRegistrationAddress result = new UnifiedRegistrationAddress();
        result.setType(type);
        result.setStreet(address.getNombre());
        result.setStreetType(address.getTipoDireccion());
        // A null number becomes 0 instead of staying null, so the result always carries a value.
        // For example, a source address without a number yields "numero": 0 in the JSON, and the
        // postal code below uses the same fallback.
        result.setNumber(address.getNumero() != null ? Integer.valueOf(address.getNumero()) : 0);
        result.setFloor(address.getPiso());
        result.setDoor(address.getPuerta());
        result.setStair(address.getEscalera());
        result.setPostalCode(address.getCodigoPostal() != null ? Integer.valueOf(address.getCodigoPostal()) : 0);
        result.setTown(address.getPoblacion());
        result.setProvince(address.getProvincia());
        result.setCountry(address.getPais());
        return result;
    }

    public String getCountry() {
        return country;
    }

    public String getDoor() {
        return door;
    }

    public String getFloor() {
        return floor;
    }

    public Integer getNumber() {
        return number;
    }

    public Integer getPostalCode() {
        return postalCode;
    }

    public String getProvince() {
        return province;
    }

    public String getStair() {
        return stair;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetType() {
        return streetType;
    }

    public String getTown() {
        return town;
    }

    public String getType() {
        return type;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDoor(String door) {
        this.door = door;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public void setPostalCode(Integer postalCode) {
        this.postalCode = postalCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStair(String stair) {
        this.stair = stair;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetType(String streetType) {
        this.streetType = streetType;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "UnifiedRegistrationAddress{" +
                "type='" + type + '\'' +
                ", street='" + street + '\'' +
                ", streetType='" + streetType + '\'' +
                ", number=" + number +
                ", floor='" + floor + '\'' +
                ", door='" + door + '\'' +
                ", stair='" + stair + '\'' +
                ", postalCode=" + postalCode +
                ", town='" + town + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                '}';
    }

    /**
     * The parameters follow field declaration order. Unlike buildFromAddress, this constructor
     * keeps a null number or postal code as null.
     */
    public UnifiedRegistrationAddress(String type, String street, String streetType, Integer number, String floor, String door, String stair, Integer postalCode, String town, String province, String country) {
        this.type = type;
        this.street = street;
        this.streetType = streetType;
        this.number = number;
        this.floor = floor;
        this.door = door;
        this.stair = stair;
        this.postalCode = postalCode;
        this.town = town;
        this.province = province;
        this.country = country;
    }
}
