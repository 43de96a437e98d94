package com.dortaro.moca.cart;

import com.dortaro.moca.core.MOCAItem;

import java.util.Collection;

/**
 * Cart implements this with one line per item id, so size counts distinct items, not units. It
 * emits checkout events per currency and matches getTotalPrice currencies ignoring case.
 */
public interface MOCACart {

    /**
     * Add new line to cart. If an item is already in the cart, then it's quantity is updated.
     * This method tracks an add-to-cart event.
     * @param item item object to add
     * @param quantity quantity of given item to add
     */
    void add(MOCAItem item, int quantity);

    /**
     * Mark beginning a checkout process. Empty cart cannot be checked out.
     * @return true if cart is not empty and transaction has been properly started
     */
    boolean beginCheckout();

    /**
     * Clear all items from cart.
     */
    void clear();

    /**
     * Complete checkout transaction and empty cart.
     * @return true if cart is not empty and transaction has been completed
     */
    boolean completeCheckout();

    /**
     * get line in cart for item id
     * @param itemId item identifier
     * @return line for given item id, or null if not found
     */
    MOCACartLine getLine(String itemId);

    /**
     * get information when cart has been modified
     * @return timestamp as long value
     */
    long getModifiedAt();

    /**
     * get total price of items added to cart in the given currency
     * @return price as double value
     */
    double getTotalPrice(String currencyCode);

    /**
     * get collection of lines
     * @return collection of cart lines
     */
    Collection<MOCACartLine> lines();

    /**
     * Remove line for given item from cart
     * @param itemId item id object to remove
     * @return true if item has been removed
     */
    boolean remove(String itemId);

    /**
     * get number of items in cart
     * @return int number of items
     */
    int size();

    /**
     * Change quantity of a line for given item. If quantity goes below 1, the item is removed from cart.
     * This method tracks an add-to-cart or remove-from-cart event, depending on added or removed items.
     * @param itemId item id
     * @param quantity new quantity of given item
     * @return true if item has been found in cart and update was properly made
     */
    boolean update(String itemId, int quantity);
}
