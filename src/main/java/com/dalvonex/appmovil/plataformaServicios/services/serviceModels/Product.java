/*
 * Holds one product entry as Gson reads it from JSON, mapping the key named in each SerializedName
 * onto a field. Gson creates it through the no-argument constructor, so any key absent from the
 * JSON leaves its field null. The eight-argument constructor takes its values in field declaration
 * order. Accessors only read and replace fields, and toString quotes the string fields but prints
 * price and saving bare.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("producto")
    private String product;
    /**
     * Boxed Double rather than double, so a missing price stays null instead of becoming 0.0; code
     * that unboxes it must check for null first.
     */
    @SerializedName("precio")
    private Double price;
    @SerializedName("comercio")
    private String establishmentId;
    /**
     * Also a boxed Double, with the same null rule as price.
     */
    @SerializedName("ahorro")
    private Double saving;
    @SerializedName("vehiculo")
    private String vehiculo;
    @SerializedName("combustible")
    private String fuelType;
    /**
     * Held as a String while price is a Double; nothing in this class converts between the two or
     * checks that they agree.
     */
    @SerializedName("precioOriginal")
    private String precioOriginal;
    @SerializedName("comercioexterno")
    private String comercioexterno;

    public Product() {
    }

    /**
     * Every argument may be null, since all eight fields are reference types.
     */
    public Product(String product, Double price, String establishmentId, Double saving, String vehiculo, String fuelType, String precioOriginal, String comercioexterno) {
        this.product = product;
        this.price = price;
        this.establishmentId = establishmentId;
        this.saving = saving;
        this.vehiculo = vehiculo;
        this.fuelType = fuelType;
        this.precioOriginal = precioOriginal;
        this.comercioexterno = comercioexterno;
    }

    public String getComercioexterno() {
        return comercioexterno;
    }

    public String getEstablishmentId() {
        return establishmentId;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getPrecioOriginal() {
        return precioOriginal;
    }

    public Double getPrice() {
        return price;
    }

    public String getProduct() {
        return product;
    }

    public Double getSaving() {
        return saving;
    }

    public String getVehiculo() {
        return vehiculo;
    }

    public void setComercioexterno(String comercioexterno) {
        this.comercioexterno = comercioexterno;
    }

    public void setEstablishmentId(String establishmentId) {
        this.establishmentId = establishmentId;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setPrecioOriginal(String precioOriginal) {
        this.precioOriginal = precioOriginal;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setSaving(Double saving) {
        this.saving = saving;
    }

    public void setVehiculo(String vehiculo) {
        this.vehiculo = vehiculo;
    }

    @Override
    public String toString() {
        return "Product{" +
                "product='" + product + '\'' +
                ", price=" + price +
                ", establishmentId='" + establishmentId + '\'' +
                ", saving=" + saving +
                ", vehiculo='" + vehiculo + '\'' +
                ", fuelType='" + fuelType + '\'' +
                ", precioOriginal='" + precioOriginal + '\'' +
                ", comercioexterno='" + comercioexterno + '\'' +
                '}';
    }
}
