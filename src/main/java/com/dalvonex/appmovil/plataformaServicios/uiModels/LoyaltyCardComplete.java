/*
 * Pairs a loyalty card's details with its card type and can tell whether two cards are of the same
 * kind.
 */
package com.dalvonex.appmovil.plataformaServicios.uiModels;

import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardDetails;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.LoyaltyCardType;

public class LoyaltyCardComplete {
    private LoyaltyCardDetails cardDetails;
    private LoyaltyCardType cardType;

    public LoyaltyCardComplete() {}

    public LoyaltyCardComplete(LoyaltyCardDetails cardDetails, LoyaltyCardType cardType) {
        this.cardDetails = cardDetails;
        this.cardType = cardType;
    }

    public LoyaltyCardDetails getCardDetails() {
        return this.cardDetails;
    }

    public LoyaltyCardType getCardType() {
        return this.cardType;
    }

    /**
     * Compares the type text inside each card's details, ignoring case, so "GOLD" and "gold"
     * match. It returns false if either details object or either type text is null, and it does
     * not look at the cardType field. The argument itself must not be null.
     */
    public boolean hasEqualCardType(LoyaltyCardComplete card) {
        return (this.cardDetails != null && this.cardDetails.getType() != null
                && card.getCardDetails() != null && card.getCardDetails().getType() != null
                && this.cardDetails.getType().equalsIgnoreCase(card.getCardDetails().getType()));
    }

    public void setCardDetails(LoyaltyCardDetails cardDetails) {
        this.cardDetails = cardDetails;
    }

    public void setCardType(LoyaltyCardType cardType) {
        this.cardType = cardType;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("LoyaltyCardComplete{cardDetails=");
        stringBuilder.append(this.cardDetails);
        stringBuilder.append(", cardType=");
        stringBuilder.append(this.cardType);
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
