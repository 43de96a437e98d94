/*
 * Carries a client code, a promotion id and an obe type, which Gson maps to codigo_cliente,
 * id_promocion and tipo_obe.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

public class CreationObe {
    @SerializedName("codigo_cliente")
    private String clientId;

    @SerializedName("id_promocion")
    private String promotionId;

    @SerializedName("tipo_obe")
    private String obeType;

    /**
     * Sets the promotion id and a fixed obe type string; clientId stays null until setClientId is
     * called.
     */
    public CreationObe (String id)
    {
        promotionId = id;

        obeType = "7bf64db5-f14a-e411-9409-005056b21773"; // Hardcoded
    }
    public String getClientId() {
        return clientId;
    }

    public String getObeType() {
        return obeType;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setObeType(String obeType) {
        this.obeType = obeType;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    /**
     * Unlike the one-argument constructor, this one takes the obe type from the caller; the
     * parameter order puts the obe type before the promotion id.
     */
    public CreationObe(String clientId, String obeType, String promotionId) {
        this.clientId = clientId;
        this.obeType = obeType;
        this.promotionId = promotionId;
    }
}
