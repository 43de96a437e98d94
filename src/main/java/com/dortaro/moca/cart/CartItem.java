/*
 * Holds the fixed identity and price of a product placed in a cart: id, optional category, unit
 * price and currency code. The static create factory builds one from raw values, the copy
 * constructor from any MOCAItem, and the PropertyContainer constructor rebuilds one from what
 * serialize wrote, so those key names must stay in step. All fields are final, so an instance
 * never changes after construction.
 */
package com.dortaro.moca.cart;

import com.dortaro.moca.core.MOCAItem;
import com.dortaro.moca.core.PropertyContainer;

import java.util.Objects;

/**
 * Cart item is a simple class holding the properties of an item.
 */
public class CartItem implements MOCAItem {
    private final String itemId;
    private final String category;
    private final double unitPrice;
    private final String currency;

    private CartItem(String id, String category, double unitPrice, String currency) {
        this.itemId = id;
        this.category = category;
        this.unitPrice = unitPrice;
        this.currency = currency;
    }

    /**
     * Create new cart item.
     * @param id item identifier
     * @param category optional -- category of the item
     * @param unitPrice set price of a single unit of an item
     * @param currency currency code, ex. USD; it is stored in upper case
     */
    public static MOCAItem create(String id, String category, double unitPrice, String currency) {
        // A null currency passes through unchanged; otherwise "usd" becomes "USD". Only this
        // factory normalizes case; the two public constructors keep the currency exactly as given.
        String upperCurrency = currency != null ? currency.toUpperCase(): currency;
        return new CartItem(id, category, unitPrice, upperCurrency);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CartItem cartItem = (CartItem) o;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(cartItem.unitPrice, unitPrice) == 0 &&
                Objects.equals(itemId, cartItem.itemId) &&
                Objects.equals(currency, cartItem.currency) &&
                Objects.equals(category, cartItem.category);
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public double getUnitPrice() {
        return unitPrice;
    }

    @Override
    public int hashCode() {
        // Only itemId is hashed, which still agrees with equals because equal items always share
        // an itemId; items with the same id but a different price land in the same bucket yet stay
        // unequal.
        return Objects.hash(itemId);
    }

    /**
     * The four keys written here are the ones read back by the PropertyContainer constructor
     * below.
     */
    public PropertyContainer serialize() {
        final PropertyContainer p = new PropertyContainer();
        p.setProperty("itemId", itemId);
        p.setProperty("category", category);
        p.setProperty("unitPrice", unitPrice);
        p.setProperty("currency", currency);
        return p;
    }

    @Override
    public String toString() {
        return "CartItem{" +
                "itemId='" + itemId + '\'' +
                ", unitPrice=" + unitPrice +
                ", currency='" + currency + '\'' +
                ", category='" + category + '\'' +
                '}';
    }

    public CartItem(final MOCAItem source) {
        this.itemId = source.getItemId();
        this.category = source.getCategory();
        this.unitPrice = source.getUnitPrice();
        this.currency = source.getCurrency();
    }

    /**
     * unitPrice is read with getDoubleProperty, matching the double stored by serialize.
     */
    public CartItem(final PropertyContainer p) {
        this.itemId = p.getStringProperty("itemId");
        this.category = p.getStringProperty("category");
        this.unitPrice = p.getDoubleProperty("unitPrice");
        this.currency = p.getStringProperty("currency");
    }
}
