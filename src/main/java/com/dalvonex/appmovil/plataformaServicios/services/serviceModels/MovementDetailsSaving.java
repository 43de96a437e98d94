/*
 * Describes the saving attached to a movement detail: a saving type, a numeric bonus, an amount
 * and a unit, which Gson reads from keys tipoAhorro, bonificacion, importe and unidad. The
 * constants give known values for type and unit, but nothing in the class checks type or unit
 * against them.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class MovementDetailsSaving {

    public static final String TYPE_DIRECT = "Directo";
    public static final String TYPE_BAG = "Bolsa";
    public static final String UNIT_LITRES = "L";

    @SerializedName("tipoAhorro")
    private String type;
    /**
     * A primitive double, so a missing bonificacion key leaves 0.0 rather than null, and a zero
     * bonus looks the same as an absent one.
     */
    @SerializedName("bonificacion")
    private double saving;
    @SerializedName("importe")
    private ComplexAmount amount;
    @SerializedName("unidad")
    private String unit;

    public MovementDetailsSaving() {
    }

    /**
     * Assigns all four fields exactly as given.
     */
    public MovementDetailsSaving(String type, double saving, ComplexAmount amount, String unit) {
        this.type = type;
        this.saving = saving;
        this.amount = amount;
        this.unit = unit;
    }

    public ComplexAmount getAmount() {
        return this.amount;
    }

    public double getSaving() {
        return this.saving;
    }

    public String getType() {
        return this.type;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setAmount(ComplexAmount amount) {
        this.amount = amount;
    }

    public void setSaving(double saving) {
        this.saving = saving;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MovementDetailsSaving{");
        sb.append("type='").append(type).append('\'');
        sb.append(", saving=").append(saving);
        sb.append(", amount=").append(amount);
        sb.append(", unit='").append(unit).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
