/*
 * Read-only view of a cart line's item, quantity, timestamp and total.
 */
package com.dortaro.moca.cart;

import com.dortaro.moca.core.MOCAItem;

public interface MOCACartLine {
    MOCAItem getItem();
    long getModifiedAt();
    int getQuantity();
    double getTotalPrice();
}
