/*
 * Pairs a snapshot of one item with a quantity and a last-modified timestamp, with a
 * back-reference to its owning Cart. Lines are made either fresh, copying the item and stamping
 * the current time, or from the container produced by serialize, which nests the item's own
 * container under "item". Cart reads modifiedAt when loading to advance its own timestamp.
 */
package com.dortaro.moca.cart;

import com.dortaro.moca.core.MOCAItem;
import com.dortaro.moca.core.PropertyContainer;

import java.util.Objects;

public class CartLine implements MOCACartLine {
    private final CartItem item;
    private int quantity;
    private long modifiedAt;
    private final Cart cart;

    public CartLine(Cart cart, final MOCAItem item, int quantity) {
        this.cart = cart;
        // The line keeps its own CartItem built from the source's getters rather than holding the
        // caller's object.
        this.item = new CartItem(item);
        this.quantity = quantity;
        this.modifiedAt = System.currentTimeMillis();
    }

    public CartLine(Cart cart, final PropertyContainer p) {
        this.cart = cart;
        // Reads the nested item container and keys exactly as serialize writes them.
        this.item = new CartItem(p.getContainerProperty("item"));
        this.quantity = p.getIntegerProperty("quantity");
        this.modifiedAt = p.getLongProperty("modifiedAt");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final CartLine cartLine = (CartLine) o;
        return quantity == cartLine.quantity &&
                Objects.equals(cart, cartLine.cart) &&
                Objects.equals(item, cartLine.item);
    }

    public String getCategory() {
        return item.getCategory();
    }

    public String getCurrency() {
        return item.getCurrency();
    }

    public MOCAItem getItem() {
        return item;
    }

    public String getItemId() {
        return item.getItemId();
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getTotalPrice() {
        // For example, quantity 3 at unit price 2.5 gives 7.5.
        return quantity*item.getUnitPrice();
    }

    public double getUnitPrice() {
        return item.getUnitPrice();
    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }

    public void markUpdated() {
        this.modifiedAt = System.currentTimeMillis();
    }

    public PropertyContainer serialize() {
        item.serialize();
        PropertyContainer p = new PropertyContainer();
        p.setProperty("item", item.serialize().asValueMap());
        p.setProperty("quantity", quantity);
        p.setProperty("modifiedAt", modifiedAt);
        return p;
    }

    /**
     * The value is stored without checks, and every call refreshes modifiedAt to now.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        markUpdated();
    }

    @Override
    public String toString() {
        return "CartLine{" +
                "cart=" + cart.getTxId() +
                ", item=" + item +
                ", quantity=" + quantity +
                ", modifiedAt=" + modifiedAt +
                '}';
    }
}
