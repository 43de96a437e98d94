package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Clase modelo para las facturas.
 */
public class Invoice {
    /**
     * Pattern for reading the fechaFactura value. It has year, month and day only, with no time
     * part.
     */
    private static final String dateFormat = "yyyy-MM-dd";
    /**
     * Display pattern: the full month name, then the year. The month text depends on the locale
     * passed to getOutDateFormat.
     */
    private static final String outDateFormat = "MMMM yyyy";
    // Tipos de factura
    public static final String INVOICE_TYPE_UNDEFINED = "0";
    /**
     * Invoice types are kept as strings and compared against invoiceType, which is a String too.
     * INVOICE_TYPE_UNDEFINED uses "0".
     */
    public static final String INVOICE_TYPE_PROFESSIONAL = "1";
    public static final String INVOICE_TYPE_PERSONAL = "2";

    @SerializedName("idFactura")
    private String id = null;
    @SerializedName("codCliente")
    private String userId = null;
    @SerializedName("fechaFactura")
    private String date = null;
    /**
     * Amounts are primitives that start at zero. When Gson builds the object through the
     * no-argument constructor, a key missing from the JSON reads as 0.0, not null.
     */
    @SerializedName("importeTotal")
    private double amount = 0.00D;
    @SerializedName("baseImponible")
    private double baseAmount = 0.00D;
    @SerializedName("impuestos")
    private double taxes = 0.00D;
    @SerializedName("estadoPago")
    private String paymentStatus = null;
    @SerializedName("tipoFacturacion")
    private String invoiceType = null;
    @SerializedName("ahorroTotal")
    private double saving = 0.00D;
    @SerializedName("importeBolsaRedimido")
    private double redeemedAmount = 0.00D;

    /**
     * Returns a new formatter on each call. SimpleDateFormat is not thread-safe, so one instance
     * should not be shared between threads. lang goes straight to Locale, e.g. "es".
     */
    public static SimpleDateFormat getDateFormat(String lang) {
        return new SimpleDateFormat(Invoice.dateFormat, new Locale(lang));
    }

    /**
     * Works like getDateFormat but is meant for display. With lang "es" the month is written out
     * as a Spanish month name.
     */
    public static SimpleDateFormat getOutDateFormat (String lang) {
        return new SimpleDateFormat(Invoice.outDateFormat, new Locale(lang));
    }

    /**
     * Constructor.
     */
    public Invoice() {}

    /**
     * Constructor.
     */
    public Invoice(String id, String userId, String date, double amount, double baseAmount,
                   double taxes, String paymentStatus, String invoiceType, double saving, double redeemedAmount) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.amount = amount;
        this.baseAmount = baseAmount;
        this.taxes = taxes;
        this.paymentStatus = paymentStatus;
        this.invoiceType = invoiceType;
        this.saving = saving;
        this.redeemedAmount = redeemedAmount;
    }

    /**
     * Getter para amount
     * @return El campo amount
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Getter para baseAmount
     * @return El campo baseAmount
     */
    public double getBaseAmount() {
        return baseAmount;
    }

    /**
     * Getter para date
     * @return El campo date
     */
    public String getDate() {
        return date;
    }

    /**
     * Getter para id
     * @return El campo id
     */
    public String getId() {
        return id;
    }

    /**
     * Getter para invoiceType
     * @return El campo invoiceType
     */
    public String getInvoiceType() {
        return invoiceType;
    }

    /**
     * Getter para paymentStatus
     * @return El campo paymentStatus
     */
    public String getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Getter para redeemedAmount
     * @return El campo redeemedAmount
     */
    public double getRedeemedAmount() {
        return redeemedAmount;
    }

    /**
     * Getter para saving
     * @return El campo saving
     */
    public double getSaving() {
        return saving;
    }

    /**
     * Getter para taxes
     * @return El campo taxes
     */
    public double getTaxes() {
        return taxes;
    }

    /**
     * Getter para userId
     * @return El campo userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Setter para amount
     * @param amount El valor para amount
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Setter para baseAmount
     * @param baseAmount El valor para baseAmount
     */
    public void setBaseAmount(double baseAmount) {
        this.baseAmount = baseAmount;
    }

    /**
     * Setter para date
     * @param date El valor para date
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Setter para id
     * @param id El valor para id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Setter para invoiceType
     * @param invoiceType El valor para invoiceType
     */
    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    /**
     * Setter para paymentStatus
     * @param paymentStatus El valor para paymentStatus
     */
    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * Setter para redeemedAmount
     * @param redeemedAmount El valor para redeemedAmount
     */
    public void setRedeemedAmount(double redeemedAmount) {
        this.redeemedAmount = redeemedAmount;
    }

    /**
     * Setter para saving
     * @param saving El valor para saving
     */
    public void setSaving(double saving) {
        this.saving = saving;
    }

    /**
     * Setter para taxes
     * @param taxes El valor para taxes
     */
    public void setTaxes(double taxes) {
        this.taxes = taxes;
    }

    /**
     * Setter para UserId
     * @param userId El valor para userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Método toString
     */
    @Override
    public String toString() {
        return "Invoice{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", date='" + date + '\'' +
                ", amount=" + amount +
                ", baseAmount=" + baseAmount +
                ", taxes=" + taxes +
                ", paymentStatus='" + paymentStatus + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", saving=" + saving +
                ", redeemedAmount=" + redeemedAmount +
                '}';
    }
}
