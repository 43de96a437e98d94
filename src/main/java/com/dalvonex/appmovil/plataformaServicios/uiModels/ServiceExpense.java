/*
 * A plain value holder that pairs a string id with an expense amount and a saving amount, plus
 * public TYPE_ code constants. Nothing in the class checks the id against those constants.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

public class ServiceExpense {

    /**
     * Public string codes used as they are; the class itself never reads them.
     */
    public static final String TYPE_CHARGE_POINT = "CHA";
    public static final String TYPE_CHARGE_POINT_REEL = "REEL";
    public static final String TYPE_EESS = "EESS";
    public static final String TYPE_GAS = "GAS";
    public static final String TYPE_HIGHWAY = "TRA";
    public static final String TYPE_ITV = "ITV";
    public static final String TYPE_PARKING = "PAR";
    public static final String TYPE_PARKINGMETER = "ORA";
    public static final String TYPE_SERVICE_AREAS = "REST";
    public static final String TYPE_WASH = "LVD";

    public static final String TYPE_PAY_PROMO = "PAY_PROMO";

    private String id;
    /**
     * Both amounts are doubles with no rounding or sign checks, so callers must format and
     * validate them.
     */
    private double expense;
    private double saving;

    /**
     * Gives a non-null id and zero amounts, so toString and the getters have values before any
     * setter runs.
     */
    public ServiceExpense() {
        this.id = "";
        this.expense = 0;
        this.saving = 0;
    }

    public double getExpense() {
        return expense;
    }

    public String getId() {
        return id;
    }

    public double getSaving() {
        return saving;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSaving(double saving) {
        this.saving = saving;
    }

    @Override
    public String toString() {
        return "ServiceExpense{" +
                "id='" + id + '\'' +
                ", expense=" + expense +
                ", saving=" + saving +
                '}';
    }

    public ServiceExpense(String id, double expense, double saving) {
        this.id = id;
        this.expense = expense;
        this.saving = saving;
    }
}
