/*
 * Models one Obe record that Gson reads from JSON, with dates kept as strings, status and type as
 * identifier strings, and the allowed vehicles as a list. Identity rests only on id: equals
 * compares ids ignoring case, and hashCode folds case the same way, so instances behave
 * consistently as keys in hash sets and maps. The static getIdValue turns a status identifier into
 * a label from Android string resources. Three constructors cover an empty object for Gson, a new
 * object for a promotion, and a fully populated one.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class Obe {

    /**
     * Type assigned by Obe(String). Only the constructors and setType set type.
     */
    public static final String DEFAULT_OBE_TYPE = "7bf64db5-f14a-e411-9409-005056b21773";
    /**
     * Status identifiers that getIdValue's switch compares exactly, including case; the status
     * field on an instance is never checked against them.
     */
    public static final String STATUS_ACTIVE = "782ee8f0-e44a-e411-9409-005056b21773";
    public static final String STATUS_INACTIVE = "7a2ee8f0-e44a-e411-9409-005056b21773";
    public static final String STATUS_PROVISIONAL = "7c2ee8f0-e44a-e411-9409-005056b21773";
    public static final String STATUS_RENEWAL = "0a899791-dbec-e811-810f-005056b011bb";

    @SerializedName("id")
    private String id;
    @SerializedName("tipoObe")
    private String type;
    @SerializedName("pan")
    private String pan;
    @SerializedName("fechaAlta")
    private String creationDate;
    @SerializedName("fechaCaducidad")
    private String expireDate;
    @SerializedName("fechaEntrega")
    private String deliveryDate;
    @SerializedName("fechaEstadoLogistico")
    private String logisticStateDate;
    @SerializedName("estado")
    private String status;
    /**
     * prepaidBalance and number are doubles, so a missing key reads as 0.0.
     */
    @SerializedName("saldoPrepago")
    private double prepaidBalance;
    @SerializedName("numero")
    private double number;
    @SerializedName("idPromocion")
    private String promotionId;
    @SerializedName("nombrePromocion")
    private String promotionName;
    @SerializedName("descripcionPromocion")
    private String promotionDescription;
    @SerializedName("alias")
    private String alias;
    @SerializedName("estadoLogistico")
    private String logisticState;
    /**
     * Defaults to false when the key is missing.
     */
    @SerializedName("permiteVehiculo")
    private boolean vehiclesAllowed;
    /**
     * Stored by reference, so getVehicles and setVehicles share the list with callers.
     */
    @SerializedName("vehiculos")
    private List<Vehicle> vehicles;

    /**
     * Sets only promotionId, and sets type to DEFAULT_OBE_TYPE. id stays null, so any two objects
     * built this way are equal under equals and both hash to 0.
     */
    public Obe(String promotionId) {
        this.promotionId = promotionId;
        this.type = DEFAULT_OBE_TYPE;
    }

    /**
     * Assigns every field, including type.
     */
    public Obe(String id, String type, String pan, String creationDate, String expireDate, String deliveryDate,
               String logisticStateDate, String status, double prepaidBalance, double number,
               String promotionId, String promotionName, String promotionDescription, String alias,
               String logisticState, boolean vehiclesAllowed, List<Vehicle> vehicles) {
        this.id = id;
        this.type = type;
        this.pan = pan;
        this.creationDate = creationDate;
        this.expireDate = expireDate;
        this.deliveryDate = deliveryDate;
        this.logisticStateDate = logisticStateDate;
        this.status = status;
        this.prepaidBalance = prepaidBalance;
        this.number = number;
        this.promotionId = promotionId;
        this.promotionName = promotionName;
        this.promotionDescription = promotionDescription;
        this.alias = alias;
        this.logisticState = logisticState;
        this.vehiclesAllowed = vehiclesAllowed;
        this.vehicles = vehicles;
    }

    /**
     * Gson uses this constructor, so a parsed Obe takes type from tipoObe, or null when that key
     * is absent, rather than from DEFAULT_OBE_TYPE.
     */
    public Obe() {
    }

    /**
     * A null id becomes the empty string first, because switching on a null String throws
     * NullPointerException. Matching is exact and case-sensitive, unlike equals. An unknown or
     * null id returns the empty string, and context is used only when one of the four statuses
     * matches.
     */
    public static String getIdValue(final Context context, String id) {
        if (id == null) {
            id = "";
        }
        switch (id) {
            case STATUS_ACTIVE:
                return context.getString(R.string.obe_status_active);
            case STATUS_RENEWAL:
                return context.getString(R.string.obe_status_renewal);
            case STATUS_INACTIVE:
                return context.getString(R.string.obe_status_inactive);
            case STATUS_PROVISIONAL:
                return context.getString(R.string.obe_status_provisional);
            default:
                return "";
        }
    }

    /**
     * Two Obe objects are equal when both ids are null or when the ids match ignoring case. A
     * non-Obe argument or null gives false. All other fields, including status and type, are
     * ignored.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Obe)) {
            return false;
        }
        Obe otherObe = (Obe) other;
        // When this id is non-null and the other's is null, equalsIgnoreCase returns false rather
        // than throwing.
        return ((this.id == null) ? otherObe.getId() == null : this.id.equalsIgnoreCase(otherObe.getId()));
    }

    /**
     * Hashes the id with case folded per code point, so objects that are equal above hash alike.
     */
    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating all null-id objects as equal.
        if (this.id == null) {
            return 0;
        }
        int h = 0;
        // Steps by code point so that a surrogate pair counts as one character: i advances by 2
        // for such a pair and by 1 otherwise.
        for (int i = 0; i < this.id.length(); ) {
            int cp = this.id.codePointAt(i);
            // Upper-casing and then lower-casing maps letters that differ only in case to one
            // value, so AbC and abc give the same h: 31*(31*97+98)+99 = 96354.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    public String getAlias() {
        return this.alias;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public String getDeliveryDate() {
        return this.deliveryDate;
    }

    public String getExpireDate() {
        return this.expireDate;
    }

    public String getId() {
        return this.id;
    }

    public String getLogisticState() {
        return this.logisticState;
    }

    public String getLogisticStateDate() {
        return this.logisticStateDate;
    }

    public double getNumber() {
        return this.number;
    }

    public String getPan() {
        return this.pan;
    }

    public double getPrepaidBalance() {
        return this.prepaidBalance;
    }

    public String getPromotionDescription() {
        return this.promotionDescription;
    }

    public String getPromotionId() {
        return this.promotionId;
    }

    public String getPromotionName() {
        return this.promotionName;
    }

    public String getStatus() {
        return this.status;
    }

    public String getType() {
        return this.type;
    }

    public List<Vehicle> getVehicles() {
        return this.vehicles;
    }

    public boolean isVehiclesAllowed() {
        return this.vehiclesAllowed;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLogisticState(String logisticState) {
        this.logisticState = logisticState;
    }

    public void setLogisticStateDate(String logisticStateDate) {
        this.logisticStateDate = logisticStateDate;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setPrepaidBalance(double prepaidBalance) {
        this.prepaidBalance = prepaidBalance;
    }

    public void setPromotionDescription(String promotionDescription) {
        this.promotionDescription = promotionDescription;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The parameter is named tipoObe, but it is assigned to the type field.
     */
    public void setType(String tipoObe) {
        this.type = tipoObe;
    }

    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
    }

    public void setVehiclesAllowed(boolean vehiclesAllowed) {
        this.vehiclesAllowed = vehiclesAllowed;
    }

    /**
     * Prints every field except type.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Obe{");
        sb.append("id='").append(id).append('\'');
        sb.append(", pan='").append(pan).append('\'');
        sb.append(", creationDate='").append(creationDate).append('\'');
        sb.append(", expireDate='").append(expireDate).append('\'');
        sb.append(", deliveryDate='").append(deliveryDate).append('\'');
        sb.append(", logisticStateDate='").append(logisticStateDate).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", prepaidBalance=").append(prepaidBalance);
        sb.append(", number=").append(number);
        sb.append(", promotionId='").append(promotionId).append('\'');
        sb.append(", promotionName='").append(promotionName).append('\'');
        sb.append(", promotionDescription='").append(promotionDescription).append('\'');
        sb.append(", alias='").append(alias).append('\'');
        sb.append(", logisticState='").append(logisticState).append('\'');
        sb.append(", vehiclesAllowed=").append(vehiclesAllowed);
        sb.append(", vehicles=").append(vehicles);
        sb.append('}');
        return sb.toString();
    }
}
