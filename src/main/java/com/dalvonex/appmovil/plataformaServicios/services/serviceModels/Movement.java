/*
 * Holds one movement as Gson maps it from JSON, each private field tied to a Spanish key by
 * @SerializedName. Instances come from the no-argument constructor, which Gson or a caller fills
 * field by field, or from the full constructor. Getters and setters only read and write fields,
 * with no checks, and toString prints every field for logging.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

/**
 * The fields stay non-final because Gson and the setters assign them after construction.
 */
@SuppressWarnings({"CanBeFinal", "ConstantConditions"})
public class Movement {

    // Codes for movement types. No member of this class compares serviceType with them, so
    // serviceType holds whatever text the JSON or a setter supplies.
    public static final String TYPE_CHARGE_POINT = "CHA";
    public static final String TYPE_CHARGE_POINT_REEL = "REEL";
    public static final String TYPE_DISCOUNT = "DES";
    public static final String TYPE_EESS = "EESS";
    public static final String TYPE_HIGHWAY = "TRA";
    public static final String TYPE_ITV = "ITV";
    public static final String TYPE_PARKING = "PAR";
    public static final String TYPE_PARKINGMETER = "ORA";
    public static final String TYPE_SERVICE_AREAS = "REST";
    public static final String TYPE_WASH = "LVD";
    public static final String ORIGEN_MODIFICACION_APP = "App";

    //Facturación profesional
    public static final int FACTURACION_SIN_CATEGORIA = 0;
    // Integer billing categories that sit beside the boolean professional field; this class never
    // converts between the two.
    public static final int FACTURACION_PROFESIONAL = 1;
    public static final int FACTURACION_PERSONAL = 2;

    // Kept as text so its leading zeros survive, which an integer value would drop.
    public static final String EESS_PAN = "000487";

    @SerializedName("idMovimiento")
    private String id;
    @SerializedName("idPan")
    private String pan;
    @SerializedName("tipoMovimiento")
    private String serviceType;
    @SerializedName("titulo")
    private String title;
    @SerializedName("fecha")
    private String date;
    @SerializedName("hora")
    private String hour;
    // saving is an ExpenseSaving here, while MovementDetails maps the same key ahorro to
    // MovementDetailsSaving.
    @SerializedName("ahorro")
    private ExpenseSaving saving;
    @SerializedName("movible")
    private boolean movable;
    // professional is a boolean here, while MovementDetails maps the same key profesional to a
    // String.
    @SerializedName("profesional")
    private boolean professional;
    // amount is public, so callers can change it directly as well as through setAmount; getAmount
    // returns this same object, not a copy.
    @SerializedName("importe")
    public ComplexAmount amount;
    @SerializedName("detalle")
    private String details;

    // Stores every argument as given, without null checks or copying.
    public Movement(String id, String pan, String serviceType, String title, String date, String hour,
                    ExpenseSaving saving, boolean movable, boolean professional, ComplexAmount amount, String details) {
        this.id = id;
        this.pan = pan;
        this.serviceType = serviceType;
        this.title = title;
        this.date = date;
        this.hour = hour;
        this.saving = saving;
        this.movable = movable;
        this.professional = professional;
        this.amount = amount;
        this.details = details;
    }

    // Leaves every reference null and both booleans false; Gson fills the fields after creating
    // the object with this constructor.
    public Movement() {
    }

    public ComplexAmount getAmount() {
        return this.amount;
    }

    public String getDate() {
        return this.date;
    }

    public String getDetails() {
        return this.details;
    }

    public String getHour() {
        return this.hour;
    }

    public String getId() {
        return this.id;
    }

    public String getPan() {
        return this.pan;
    }

    public boolean getProfessional() {
        return this.professional;
    }

    public ExpenseSaving getSaving() {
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

    public void setDate(String date) {
        this.date = date;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setProfessional(boolean professional) {
        this.professional = professional;
    }

    public void setSaving(ExpenseSaving saving) {
        this.saving = saving;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Null fields print as the text null, and saving and amount print through their own toString.
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Movement{");
        sb.append("id='").append(id).append('\'');
        sb.append(", pan='").append(pan).append('\'');
        sb.append(", serviceType='").append(serviceType).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", date='").append(date).append('\'');
        sb.append(", hour='").append(hour).append('\'');
        sb.append(", saving=").append(saving);
        sb.append(", movable=").append(movable);
        sb.append(", professional=").append(professional);
        sb.append(", amount=").append(amount);
        sb.append(", details='").append(details).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
