/*
 * Carries a client's move from one group to another, with an optional promotion and a list of
 * payment methods, as a Gson request body whose keys mix lowercase and capitalised names. Values
 * are set through the constructor or the setters and read back unchanged.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * {@link Object} serializado por Gson con los datos de un cambio de agrupación del cliente: agrupación actual,
 * agrupación final, promoción y medios de pago.
 */

public class UpgradeBody
{
    //*******     ATTRIBUTES       *******//
    @SerializedName("agrupacionActual")
    private String currentColective;
    @SerializedName("agrupacionFinal")
    private String finalColective;
    /**
     * The capitalised keys Promocion and MedioPago must stay exactly as written, because Gson uses
     * the SerializedName text as the JSON key.
     */
    @SerializedName("Promocion")
    private String promotionId;
    @SerializedName("MedioPago")
    private List<PaymentMethod> paymentMethods;

    //*******     CONSTRUCTORS     *******//
    public UpgradeBody() {}
    /**
     * Stores the caller's list itself, not a copy, so later changes made to that list also appear
     * in the serialized body.
     */
    public UpgradeBody(String currentColective, String finalColective, String promotionId, List<PaymentMethod> paymentMethods) {
        this.currentColective = currentColective;
        this.finalColective = finalColective;
        this.promotionId = promotionId;
        this.paymentMethods = paymentMethods;
    }

    //*******     GETTERS & SETTERS     *******//
    public String getCurrentColective() {
        return currentColective;
    }
    public String getFinalColective() {
        return finalColective;
    }
    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }
    public String getPromotionId() {
        return promotionId;
    }
    public void setCurrentColective(String currentColective) {
        this.currentColective = currentColective;
    }
    public void setFinalColective(String finalColective) {
        this.finalColective = finalColective;
    }
    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }
    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    //*******     OVERRIDDEN METHODS    *******//
    @Override
    public String toString() {
        // promotionId is printed without quotes, and the list uses List.toString, which calls each
        // PaymentMethod's toString, while a missing list prints as null.
        return "UpgradeBody{" +
                "currentColective='" + currentColective + '\'' +
                ", finalColective='" + finalColective + '\'' +
                ", promotionId=" + promotionId +
                ", paymentMethods=" + paymentMethods +
                '}';
    }
}
