/*
 * Describes one wash purchase as Gson reads it from JSON, with Spanish keys mapped onto English
 * field names: identifiers, the washed vehicle, price and saving amounts, the wash centre, the
 * bought wash products, a numeric status, a duration and two dates. All values pass through
 * unchanged, with no checks or conversion, so any key missing from the JSON leaves its field null.
 * The no-argument constructor lets Gson create the object before it fills the fields; the full
 * constructor builds the same state by hand.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels.wash;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.ComplexAmount;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Vehicle;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.pois.ByDPoiWash;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchaseWash {

    @SerializedName("id")
    private String id;

    /**
     * Filled from the JSON key idExterno, kept apart from id and operationId; the three are
     * separate values and none is derived from another.
     */
    @SerializedName("idExterno")
    private String externalId;

    @SerializedName("idOperacion")
    private String operationId;

    /**
     * Mapped from vehiculoLavado, the vehicle this purchase was made for.
     */
    @SerializedName("vehiculoLavado")
    private Vehicle vehicle;

    /**
     * Price and saving share the ComplexAmount type; nothing here computes one from the other, so
     * both come straight from the JSON.
     */
    @SerializedName("precio")
    private ComplexAmount price;

    @SerializedName("ahorro")
    private ComplexAmount saving;

    @SerializedName("centroLavado")
    private ByDPoiWash poi;

    /**
     * Each entry may carry its own extra services (see WashProduct), so the products in one
     * purchase can form a nested list.
     */
    @SerializedName("serviciosLavado")
    private List<WashProduct> washProducts;

    /**
     * Boxed Integer, so a missing estado key gives null rather than 0; callers comparing the
     * status must handle null first.
     */
    @SerializedName("estado")
    private Integer status;

    /**
     * Public, unlike the other fields, so it can be read or written without the accessor; Gson
     * maps it from duracion just the same.
     */
    @SerializedName("duracion")
    public Integer washDuration;

    /**
     * Both dates stay as the raw strings from the JSON; no format is parsed or checked here, so
     * any date arithmetic must parse them first.
     */
    @SerializedName("fechaCompra")
    private String purchaseDate;

    @SerializedName("fechaConsumo")
    private String useDate;

    @SerializedName("ticketId")
    private String ticketId;

    public PurchaseWash() {
    }

    public String getExternalId() {
        return externalId;
    }

    public String getId() {
        return id;
    }

    public String getOperationId() {
        return operationId;
    }

    public ByDPoiWash getPoi() {
        return poi;
    }

    public ComplexAmount getPrice() {
        return price;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public ComplexAmount getSaving() {
        return saving;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getUseDate() {
        return useDate;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public Integer getWashDuration() {
        return washDuration;
    }

    public List<WashProduct> getWashProducts() {
        return washProducts;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public void setPoi(ByDPoiWash poi) {
        this.poi = poi;
    }

    public void setPrice(ComplexAmount price) {
        this.price = price;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setSaving(ComplexAmount saving) {
        this.saving = saving;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setUseDate(String useDate) {
        this.useDate = useDate;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public void setWashDuration(Integer washDuration) {
        this.washDuration = washDuration;
    }

    public void setWashProducts(List<WashProduct> washProducts) {
        this.washProducts = washProducts;
    }

    /**
     * Quotes the string fields and prints nested objects through their own toString, so a null
     * string shows as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "PurchaseWash{" +
                "id='" + id + '\'' +
                ", externalId='" + externalId + '\'' +
                ", operationId='" + operationId + '\'' +
                ", vehicle=" + vehicle +
                ", price=" + price +
                ", saving=" + saving +
                ", poi=" + poi +
                ", washProducts=" + washProducts +
                ", status=" + status +
                ", washDuration=" + washDuration +
                ", purchaseDate='" + purchaseDate + '\'' +
                ", useDate='" + useDate + '\'' +
                ", ticketId='" + ticketId + '\'' +
                '}';
    }

    /**
     * Parameters are positional and several share a type, two ComplexAmount values in a row and
     * three Strings at the end, so swapping price with saving or two dates compiles without error;
     * keep callers in this order.
     */
    public PurchaseWash(String id, String externalId, String operationId, Vehicle vehicle, ComplexAmount price,
                        ComplexAmount saving, ByDPoiWash poi, List<WashProduct> washProducts, Integer status,
                        Integer washDuration, String purchaseDate, String useDate, String ticketId) {
        this.id = id;
        this.externalId = externalId;
        this.operationId = operationId;
        this.vehicle = vehicle;
        this.price = price;
        this.saving = saving;
        this.poi = poi;
        this.washProducts = washProducts;
        this.status = status;
        this.washDuration = washDuration;
        this.purchaseDate = purchaseDate;
        this.useDate = useDate;
        this.ticketId = ticketId;
    }
}
