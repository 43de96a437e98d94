/*
 * Carries a promotion id, an obes number and an Address, which Gson maps to the keys idPromocion,
 * numero_obes and direccion. The no-argument constructor leaves all three null for setters or Gson
 * to fill. The three-argument constructor stores the given Address reference itself, so later
 * changes to that Address show here, and toString prints it through Address.toString.
 */
package com.dalvonex.appmovil.model;

import com.google.gson.annotations.SerializedName;

public class AcquirePromotion {
    
    @SerializedName("idPromocion")
    private String promotionId;
    
    @SerializedName("numero_obes")
    private String obesNumber;
    
    @SerializedName("direccion")
    private Address address;

    public AcquirePromotion() {
    }

    public Address getAddress() {
        return address;
    }

    public String getObesNumber() {
        return obesNumber;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setObesNumber(String obesNumber) {
        this.obesNumber = obesNumber;
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    @Override
    public String toString() {
        return "AcquirePromotion{" +
                "promotionId='" + promotionId + '\'' +
                ", obesNumber='" + obesNumber + '\'' +
                ", address=" + address +
                '}';
    }

    public AcquirePromotion(String promotionId, String obesNumber, Address address) {
        this.promotionId = promotionId;
        this.obesNumber = obesNumber;
        this.address = address;
    }
}
