/*
 * Pairs an id with an optional Promotion; the one-argument constructor leaves the promotion null.
 * equals looks only at the ids, ignoring case, and never at the promotion, which is how
 * PurchaseBag finds the item to replace.
 */
package com.dalvonex.appmovil.plataformaServicios.services.serviceModels;

public class PurchaseBagItem {

    private String obeId;
    private Promotion promotion;

    public PurchaseBagItem(String obeId) {
        this(obeId, null);
    }

    public PurchaseBagItem(String obeId, Promotion promotion) {
        this.obeId = obeId;
        this.promotion = promotion;
    }

    @Override
    public boolean equals(Object obj) {
        // A null id here is compared as "", and equalsIgnoreCase(null) is false, so two items that
        // both lack an id are never equal.
        if (!(obj instanceof PurchaseBagItem))
            return false;
        else
            return (obeId == null ? "" : obeId).equalsIgnoreCase(((PurchaseBagItem) obj).getObeId());
    }

    public String getObeId() {
        return obeId;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setObeId(String obeId) {
        this.obeId = obeId;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    @Override
    public String toString() {
        return "PurchaseBagItem{" +
                "obeId='" + obeId + '\'' +
                ", promotion=" + promotion +
                '}';
    }
}
