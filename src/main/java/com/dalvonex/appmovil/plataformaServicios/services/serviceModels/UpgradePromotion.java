/*
 * Holds one upgrade plan offer as Gson reads it from JSON: a plan code, four cost amounts, a list
 * of services and several display texts. Three static helpers turn the plan code into a title
 * string, a subtitle string and an icon resource. Each helper does an exact match against the
 * three code constants. Each returns null or 0 for a null promotion or an unmatched code. Equality
 * and hashing look only at the code, the four amounts and the services, so two offers that differ
 * just in texts, image URL or scope count as equal.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import android.content.Context;

import com.dalvonex.appmovil.R;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class UpgradePromotion {

    /**
     * Exact, case-sensitive codes matched against getCode() in the three static helpers below; a
     * code that differs in any character falls through to the default branch.
     */
    public static final String FREQUENT_USE_ID = "105D7412-1AAE-E511-942A-005056B21773";
    public static final String OCASSIONAL_USE_ID = "66823227-7D9F-E711-810A-005056B011BB";
    public static final String PAY_ID = "PAY";

    /**
     * Gson fills each field from the JSON key named in its annotation, so renaming a Java field
     * keeps parsing intact, but changing an annotation value stops that key from being read.
     */
    @SerializedName("alcancePlan")
    private String alcance;
    @SerializedName("codigoPlan")
    private String code;
    @SerializedName("costePlan")
    private ComplexAmount amount;
    @SerializedName("costeServicio")
    private ComplexAmount serviceAmount;
    @SerializedName("costeDispositivo")
    private ComplexAmount deviceAmount;
    @SerializedName("costeEnvio")
    private ComplexAmount deliveryAmount;
    @SerializedName("servicios")
    private List<AppConfiguration.StatedService> services;
    @SerializedName("urlImagen")
    private String urlImagen;
    @SerializedName("nombrePlan")
    private String nombrePlan;
    @SerializedName("txtBrevePlan")
    private String txtBrevePlan;
    @SerializedName("txtPlan")
    private String txtPlan;
    @SerializedName("ventajasPlan")
    private String ventajasPlan;
    @SerializedName("unidadCostePlan")
    private String unidadCostePlan;


    /**
     * Gson uses this no-argument constructor to create an instance before it sets fields; every
     * field starts null.
     */
    public UpgradePromotion() {
    }

    /**
     * Returns the localized subtitle for the promotion's code, or null when the promotion is null
     * or its code matches none of the three constants. A null code is replaced before the switch
     * because switching on a null String throws NullPointerException, and it then lands in the
     * default branch. The context is read only when a case matches.
     */
    public static String getPromotionDescriptionText(Context context, UpgradePromotion promotion) {
        if (promotion == null) return null;
        String promotionCode = promotion.getCode() != null ? promotion.getCode() : "";
        String promotionDescriptionText;
        switch (promotionCode) {
            case UpgradePromotion.FREQUENT_USE_ID:
                promotionDescriptionText = context.getString(R.string.upgrade_promotion_frequent_use_subtitle_text);
                break;
            case UpgradePromotion.OCASSIONAL_USE_ID:
                promotionDescriptionText = context.getString(R.string.upgrade_promotion_occasional_use_subtitle_text);
                break;
            case PAY_ID:
                promotionDescriptionText = context.getString(R.string.upgrade_promotion_pay_subtitle_text);
                break;
            default:
                promotionDescriptionText = null;
        }
        return promotionDescriptionText;
    }

    /**
     * Maps the code to a drawable: both usage-plan codes share one icon and the pay code has its
     * own. Returns 0 for a null promotion, a null code or any other code; 0 is never a valid
     * Android resource ID, so it marks the absence of an icon.
     */
    public static int getPromotionIconId(UpgradePromotion promotion) {
        if (promotion == null) return 0;
        String promotionCode = promotion.getCode() != null ? promotion.getCode() : "";
        int promotionIconId;
        switch (promotionCode) {
            case UpgradePromotion.FREQUENT_USE_ID:
            case UpgradePromotion.OCASSIONAL_USE_ID:
                promotionIconId = R.drawable.via_t_app_icon;
                break;
            case PAY_ID:
                promotionIconId = R.drawable.mobile_icon;
                break;
            default:
                promotionIconId = 0;
        }
        return promotionIconId;
    }

    /**
     * Works like getPromotionDescriptionText but picks each plan's title string; the null-code
     * guard is there for the same reason.
     */
    public static String getPromotionTitleText(Context context, UpgradePromotion promotion) {
        if (promotion == null) return null;
        String promotionCode = promotion.getCode() != null ? promotion.getCode() : "";
        String promotionTitleText;
        switch (promotionCode) {
            case UpgradePromotion.FREQUENT_USE_ID:
                promotionTitleText = context.getString(R.string.upgrade_promotion_frequent_use_title_text);
                break;
            case UpgradePromotion.OCASSIONAL_USE_ID:
                promotionTitleText = context.getString(R.string.upgrade_promotion_occasional_use_title_text);
                break;
            case PAY_ID:
                promotionTitleText = context.getString(R.string.upgrade_promotion_pay_title_text);
                break;
            default:
                promotionTitleText = null;
        }
        return promotionTitleText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass() rather than instanceof means an instance of a subclass is never equal
        // to a plain UpgradePromotion, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        UpgradePromotion that = (UpgradePromotion) o;
        // Only six fields take part; alcance, urlImagen, nombrePlan, the text fields and
        // unidadCostePlan are ignored. The services lists are compared element by element, in
        // order, through List.equals.
        return
                Objects.equals(getCode(), that.getCode()) &&
                        Objects.equals(getAmount(), that.getAmount()) &&
                        Objects.equals(getServiceAmount(), that.getServiceAmount()) &&
                        Objects.equals(getDeviceAmount(), that.getDeviceAmount()) &&
                        Objects.equals(getDeliveryAmount(), that.getDeliveryAmount()) &&
                        Objects.equals(getServices(), that.getServices());
    }

    public String getAlcance() {
        return alcance;
    }

    public void setAlcance(String alcance) {
        this.alcance = alcance;
    }

    public ComplexAmount getAmount() {
        return amount;
    }

    public void setAmount(ComplexAmount amount) {
        this.amount = amount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ComplexAmount getDeliveryAmount() {
        return deliveryAmount;
    }

    public void setDeliveryAmount(ComplexAmount deliveryAmount) {
        this.deliveryAmount = deliveryAmount;
    }

    public ComplexAmount getDeviceAmount() {
        return deviceAmount;
    }

    public void setDeviceAmount(ComplexAmount deviceAmount) {
        this.deviceAmount = deviceAmount;
    }

    public String getNombrePlan() {
        return nombrePlan;
    }

    public void setNombrePlan(String nombrePlan) {
        this.nombrePlan = nombrePlan;
    }

    public ComplexAmount getServiceAmount() {
        return serviceAmount;
    }

    public void setServiceAmount(ComplexAmount serviceAmount) {
        this.serviceAmount = serviceAmount;
    }

    public List<AppConfiguration.StatedService> getServices() {
        return services;
    }

    public void setServices(List<AppConfiguration.StatedService> services) {
        this.services = services;
    }

    public String getTxtBrevePlan() {
        return txtBrevePlan;
    }

    public void setTxtBrevePlan(String txtBrevePlan) {
        this.txtBrevePlan = txtBrevePlan;
    }

    public String getTxtPlan() {
        return txtPlan;
    }

    public void setTxtPlan(String txtPlan) {
        this.txtPlan = txtPlan;
    }

    public String getUnidadCostePlan() {
        return unidadCostePlan;
    }

    public void setUnidadCostePlan(String unidadCostePlan) {
        this.unidadCostePlan = unidadCostePlan;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public String getVentajasPlan() {
        return ventajasPlan;
    }

    public void setVentajasPlan(String ventajasPlan) {
        this.ventajasPlan = ventajasPlan;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the six fields that equals compares, so equal offers always get equal
        // hash codes; a change to either method's field set must be mirrored in the other.
        return Objects.hash(getCode(), getAmount(), getServiceAmount(), getDeviceAmount(), getDeliveryAmount(), getServices());
    }

    @Override
    public String toString() {
        return "UpgradePromotion{" +
                "alcance='" + alcance + '\'' +
                ", code='" + code + '\'' +
                ", amount=" + amount +
                ", serviceAmount=" + serviceAmount +
                ", deviceAmount=" + deviceAmount +
                ", deliveryAmount=" + deliveryAmount +
                ", services=" + services +
                ", urlImagen='" + urlImagen + '\'' +
                ", nombrePlan='" + nombrePlan + '\'' +
                ", txtBrevePlan='" + txtBrevePlan + '\'' +
                ", txtPlan='" + txtPlan + '\'' +
                ", ventajasPlan='" + ventajasPlan + '\'' +
                ", unidadCostePlan='" + unidadCostePlan + '\'' +
                '}';
    }

    /**
     * Sets only the six fields used by equals and hashCode; the scope, image URL, name, texts and
     * cost unit stay null until set.
     */
    public UpgradePromotion(String code, ComplexAmount amount, ComplexAmount serviceAmount, ComplexAmount deviceAmount, ComplexAmount deliveryAmount, List<AppConfiguration.StatedService> services) {
        this.code = code;
        this.amount = amount;
        this.serviceAmount = serviceAmount;
        this.deviceAmount = deviceAmount;
        this.deliveryAmount = deliveryAmount;
        this.services = services;
    }
}
