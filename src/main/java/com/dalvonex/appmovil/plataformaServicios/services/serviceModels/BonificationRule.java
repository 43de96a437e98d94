/*
 * Holds one savings-rule record read from JSON with Gson: an int tier code, an amount range with a
 * minimum, a unit code and two display texts. The static constants give the values that the type
 * and unit fields are expected to carry, so callers compare getType() against TYPE_* and getUnit()
 * against UNIT_*. Every field has a public getter and setter, and no value is checked.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

public class BonificationRule {

    /**
     * Tier codes for tipoAhorro. The four values 1 to 4 are distinct, and any other int from the
     * server is stored unchanged.
     */
    public static final int TYPE_GOLD = 1;
    public static final int TYPE_SILVER = 2;
    public static final int TYPE_BRONZE = 3;
    public static final int TYPE_PLATINO = 4;
    /**
     * Unit codes for unidad are compared as strings, so use equals rather than ==, since a string
     * parsed from JSON is a different object from these literals.
     */
    public static final String UNIT_PERCENTAGE = "P";
    public static final String UNIT_LITRES = "L";
    public static final String UNIT_GENERIC = "U";

    @SerializedName("tipoAhorro")
    private int type;
    /**
     * The three amounts are boxed Doubles, so a key missing from the JSON leaves them null, and
     * unboxing one into a double then throws NullPointerException.
     */
    @SerializedName("importeDesde")
    private Double amountFrom;
    @SerializedName("importeHasta")
    private Double amountTo;
    @SerializedName("importeMinimo")
    private Double amountMin;
    @SerializedName("unidad")
    private String unit;

    @SerializedName("texto_titulo")
    private String texto_titulo;

    @SerializedName("texto_subtitulo")
    private String texto_subtitulo;

    public BonificationRule(int type, Double amountFrom, Double amountTo, Double amountMin, String unit, String texto_titulo, String texto_subtitulo) {
        this.type = type;
        this.amountFrom = amountFrom;
        this.amountTo = amountTo;
        this.amountMin = amountMin;
        this.unit = unit;
        this.texto_titulo = texto_titulo;
        this.texto_subtitulo = texto_subtitulo;
    }

    public Double getAmountFrom() {
        return amountFrom;
    }

    public Double getAmountMin() {
        return amountMin;
    }

    public Double getAmountTo() {
        return amountTo;
    }

    public int getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public void setAmountFrom(Double amountFrom) {
        this.amountFrom = amountFrom;
    }

    public void setAmountMin(Double amountMin) {
        this.amountMin = amountMin;
    }

    public void setAmountTo(Double amountTo) {
        this.amountTo = amountTo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
    public String getTexto_subtitulo() {
        return texto_subtitulo;
    }

    public void setTexto_subtitulo(String texto_subtitulo) {
        this.texto_subtitulo = texto_subtitulo;
    }

    public String getTexto_titulo() {
        return texto_titulo;
    }

    public void setTexto_titulo(String texto_titulo) {
        this.texto_titulo = texto_titulo;
    }

    /**
     * Prints every field, with a null amount or text shown as the word null.
     */
    @Override
    public String toString() {
        return "BonificationRule{" +
                "type=" + type +
                ", amountFrom=" + amountFrom +
                ", amountTo=" + amountTo +
                ", amountMin=" + amountMin +
                ", unit='" + unit + '\'' +
                ", texto_titulo='" + texto_titulo + '\'' +
                ", texto_subtitulo='" + texto_subtitulo + '\'' +
                '}';
    }
}
