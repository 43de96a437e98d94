/*
 * Carries the full detail of one movement as Gson reads it from JSON, adding to the list data an
 * operation id, a merchant id, an image, a card number, an optional route and an item breakdown.
 * Fields map to Spanish keys by @SerializedName. The no-argument constructor lets Gson fill them,
 * and the full constructor sets all seventeen at once. Accessors read and write fields directly
 * with no validation, and toString prints each field, nested objects through their own toString.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MovementDetails {

    @SerializedName("idMovimiento")
    private String id;
    /**
     * idOperacion is the same key that MovementRating maps to its id field.
     */
    @SerializedName("idOperacion")
    private String operationId;
    /**
     * idComercio is the same key that MovementRating maps to establishmentId.
     */
    @SerializedName("idComercio")
    private String establishmentId;
    @SerializedName("tipoMovimiento")
    private String serviceType;
    @SerializedName("titulo")
    private String title;
    @SerializedName("detalle")
    private String detail;
    @SerializedName("fecha")
    private String date;
    @SerializedName("hora")
    private String hour;
    /**
     * professional is a String here, while Movement maps the same key to a boolean, so code that
     * reads both must handle the two types.
     */
    @SerializedName("profesional")
    private String professional;
    @SerializedName("movible")
    private boolean movable;
    @SerializedName("importe")
    private ComplexAmount amount;
    @SerializedName("imagen")
    private String image;
    @SerializedName("tarjetaOfuscada")
    private String cardNumber;
    /**
     * route is null whenever the JSON has no trayecto object, so readers must check it before
     * calling getEnter or getExit.
     */
    @SerializedName("trayecto")
    private MovementRoute route;
    /**
     * Key idPan, the same one Movement stores in its pan field.
     */
    @SerializedName("idPan")
    private String panId;
    /**
     * Breakdown list: null if desglose is missing, empty if it is an empty array.
     */
    @SerializedName("desglose")
    private List<ExpenseItem> items;
    /**
     * Uses MovementDetailsSaving, not the ExpenseSaving that Movement uses for the same key.
     */
    @SerializedName("ahorro")
    private MovementDetailsSaving saving;

    /**
     * Leaves all references null and movable false until Gson or the setters fill them.
     */
    public MovementDetails() {
    }

    /**
     * Stores each argument as passed. The items list is kept by reference, so later changes to the
     * caller's list show through getItems.
     */
    public MovementDetails(String id, String operationId, String establishmentId, String serviceType,
                           String title, String detail, String date, String hour, String professional,
                           boolean movable, ComplexAmount amount, String image, String cardNumber,
                           MovementRoute route, String panId, List<ExpenseItem> items, MovementDetailsSaving saving) {
        this.id = id;
        this.operationId = operationId;
        this.establishmentId = establishmentId;
        this.serviceType = serviceType;
        this.title = title;
        this.detail = detail;
        this.date = date;
        this.hour = hour;
        this.professional = professional;
        this.movable = movable;
        this.amount = amount;
        this.image = image;
        this.cardNumber = cardNumber;
        this.route = route;
        this.panId = panId;
        this.items = items;
        this.saving = saving;
    }

    public ComplexAmount getAmount() {
        return this.amount;
    }

    public String getCardNumber() {
        return this.cardNumber;
    }

    public String getDate() {
        return this.date;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getEstablishmentId() {
        return this.establishmentId;
    }

    public String getHour() {
        return this.hour;
    }

    public String getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object.
     */
    public List<ExpenseItem> getItems() {
        return this.items;
    }

    public String getOperationId() {
        return this.operationId;
    }

    public String getPanId() {
        return this.panId;
    }

    public String getProfessional() {
        return this.professional;
    }

    public MovementRoute getRoute() {
        return this.route;
    }

    public MovementDetailsSaving getSaving() {
        return this.saving;
    }

    public String getServiceType() {
        return this.serviceType;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isMovable() {
        return this.movable;
    }

    public void setAmount(ComplexAmount amount) {
        this.amount = amount;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEstablishmentId(String establishmentId) {
        this.establishmentId = establishmentId;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Keeps the caller's list rather than a copy.
     */
    public void setItems(List<ExpenseItem> items) {
        this.items = items;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public void setPanId(String panId) {
        this.panId = panId;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public void setRoute(MovementRoute route) {
        this.route = route;
    }

    public void setSaving(MovementDetailsSaving saving) {
        this.saving = saving;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Prints items through the list's own toString, which calls toString on each ExpenseItem.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MovementDetails{");
        sb.append("id='").append(id).append('\'');
        sb.append(", operationId='").append(operationId).append('\'');
        sb.append(", establishmentId='").append(establishmentId).append('\'');
        sb.append(", serviceType='").append(serviceType).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", detail='").append(detail).append('\'');
        sb.append(", date='").append(date).append('\'');
        sb.append(", hour='").append(hour).append('\'');
        sb.append(", professional='").append(professional).append('\'');
        sb.append(", movable=").append(movable);
        sb.append(", amount=").append(amount);
        sb.append(", image='").append(image).append('\'');
        sb.append(", cardNumber='").append(cardNumber).append('\'');
        sb.append(", route=").append(route);
        sb.append(", panId='").append(panId).append('\'');
        sb.append(", items=").append(items);
        sb.append(", saving=").append(saving);
        sb.append('}');
        return sb.toString();
    }
}
