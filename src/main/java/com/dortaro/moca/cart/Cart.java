package com.dortaro.moca.cart;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.Dimension;
import com.dortaro.moca.core.MOCAItem;
import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.core.Verb;
import com.dortaro.moca.core.history.PurchaseHistory;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.UUIDs;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Implementation of MOCA cart object, which maintains a set of items added to a cart and tracks relevant events for analytical use.
 */
public class Cart implements MOCACart {
    /**
     * Lines are keyed by item id, so the cart holds at most one line per item, and add merges
     * quantities into an existing line.
     */
    private final Map<String, CartLine> cartItems = new HashMap<>();
    private final MOCA.LibContext context;
    private final StorageManager storage;
    private final EventTracker tracker;
    private final String cartId;
    private String txId;
    /**
     * Wall-clock milliseconds of the last change. loadOrEmpty only ever raises it, to the newest
     * stored line timestamp.
     */
    private long modifiedAt;


    /**
     * Counts lines, not units, per exact currency code. Example: two USD lines of quantity 3 and 1
     * plus one EUR line give {USD=2, EUR=1}.
     */
    private Map<String, Integer> getItemCountByCurrency() {
        Map<String, Integer> count = new HashMap<>();
        for (CartLine line : cartItems.values()) {
            Integer c = count.get(line.getCurrency());
            c = c == null ? 1: c+1;
            count.put(line.getCurrency(), c);
        }
        return count;
    }

    /**
     * construct empty cart. On the creation it generates new transaction id.
     */
    public Cart(String id, MOCA.LibContext context) {
        this.context = context;
        this.cartId = id;
        this.storage = context.getStorageManager();
        this.tracker = context.getEventTracker();
        modifiedAt = System.currentTimeMillis();
        txId = UUIDs.newUUIDAsStringBase64();
    }

    private void markUpdated() {
        modifiedAt = System.currentTimeMillis();
    }

    /**
     * These storage calls are asynchronous; the in-memory map is changed without waiting for their
     * result.
     */
    private void persistClear() {
        storage.removeCollectionAsync(cartId);
    }

    private void persistLine(CartLine line) {
        storage.upsertCollectionObjectAsync(cartId, line.getItemId(), line.serialize());
    }

    private void removeLine(CartLine line) {
        storage.removeCollectionObjectAsync(cartId, line.getItemId());
    }

    /**
     * A fresh id separates events after a clear or completed checkout from the emptied cart's
     * events. It is also stored as a cart property so loadOrEmpty can restore it.
     */
    private void updateTx() {
        txId = UUIDs.newUUIDAsStringBase64();
        PropertyContainer p = new PropertyContainer();
        p.setProperty(Dimension.TX_ID, txId);
        storage.setPropertiesAsync(cartId, p);
    }

    /**
     * Add new line to cart. If an item is already in the cart, then it's quantity is updated.
     * This method tracks an add-to-cart event.
     * @param item item object to add
     * @param quantity quantity of given item to add
     */
    @Override
    public void add(final MOCAItem item, final int quantity) {
        // The event's VALUE is the quantity added by this call, not the line's new total.
        CartLine line = cartItems.get(item.getItemId());
        if (line != null) {
            line.setQuantity(line.getQuantity() + quantity);
        } else {
            line = new CartLine(this, item, quantity);
            cartItems.put(item.getItemId(), line);
        }
        // The whole line is upserted under its item id, replacing any earlier stored state for
        // that item.
        persistLine(line);
        markUpdated();
        final EventTracker.CustomTrackBuilder builder = tracker.custom(Verb.ADD_TO_CART)
                .addProperty(Dimension.ITEM, line.getItemId())
                .addProperty(Dimension.VALUE, quantity)
                .addProperty(Dimension.VALUE_2, line.getUnitPrice())
                .addProperty(Dimension.CURRENCY, line.getCurrency())
                .addProperty(Dimension.TX_ID, txId);
        if (line.getCategory() != null) {
            builder.addProperty(Dimension.CATEGORY, line.getCategory());
        }
        builder.track();
    }

    /**
     * Mark beginning a checkout process. Empty cart cannot be checked out.
     * @return true if cart is not empty and transaction has been properly started
     */
    @Override
    public boolean beginCheckout() {
        if (cartItems.isEmpty()) {
            return false;
        }

        // One START_CHECKOUT event per currency, because totals in different currencies cannot be
        // summed. VALUE is the number of lines in that currency.
        for(Map.Entry<String, Integer> e: getItemCountByCurrency().entrySet()) {
            final int properties = e.getValue();
            final String currency = e.getKey();
            tracker.custom(Verb.START_CHECKOUT)
                    .addProperty(Dimension.VALUE, properties)
                    .addProperty(Dimension.VALUE_2, getTotalPrice(currency))
                    .addProperty(Dimension.CURRENCY, currency)
                    .addProperty(Dimension.TX_ID, txId)
                    .track();
        }
        markUpdated();

        return true;
    }

    /**
     * Clear all items from cart.
     */
    @Override
    public void clear() {
        // An empty cart causes no storage call, no new txId, no event and no change to modifiedAt.
        if (cartItems.isEmpty()) {
            return;
        }

        persistClear();
        cartItems.clear();
        // The CLEAR_CART event is built after updateTx, so it carries the new txId, not the one
        // used by the cleared lines.
        updateTx();
        markUpdated();

        tracker.custom(Verb.CLEAR_CART)
                .addProperty(Dimension.TX_ID, txId)
                .track();
    }

    /**
     * Complete checkout transaction and empty cart.
     * The cart lines are appended to the purchase history of the profile.
     * @return true if cart is not empty and transaction has been completed
     */
    @Override
    public boolean completeCheckout() {
        if (cartItems.isEmpty()) {
            return false;
        }

        // The history is appended while the lines are still in the map.
        final PurchaseHistory ph = context.getProfile().getPurchaseHistory();
        for (final CartLine l : cartItems.values()) {
            ph.append(l);
        }

        // Totals are computed from the lines still present, so this must run before
        // cartItems.clear(); afterwards every total would be 0.
        for(Map.Entry<String, Integer> e: getItemCountByCurrency().entrySet()) {
            final int properties = e.getValue();
            final String currency = e.getKey();
            tracker.custom(Verb.COMPLETE_CHECKOUT)
                    .addProperty(Dimension.VALUE, properties)
                    .addProperty(Dimension.VALUE_2, getTotalPrice(currency))
                    .addProperty(Dimension.CURRENCY, currency)
                    .addProperty(Dimension.TX_ID, txId)
                    .track();
        }

        // COMPLETE_CHECKOUT events above carry the old txId; only later events use the new one.
        persistClear();
        cartItems.clear();
        updateTx();
        markUpdated();

        return true;
    }

    /**
     * Equal carts share cartId, so hashing on cartId alone stays consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Cart cart = (Cart) o;
        return Objects.equals(cartId, cart.cartId) &&
                Objects.equals(cartItems, cart.cartItems);
    }

    public Set<String> getItemIds() {
        // A copy, so callers cannot change the map through the returned set.
        return new HashSet<>(cartItems.keySet());
    }

    @Override
    public MOCACartLine getLine(final String itemId) {
        // Returns the line held by the cart itself, or null when the item is absent.
        return cartItems.get(itemId);
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    /**
     * Sums quantity × unit price over lines whose currency matches ignoring case. Example: 2 × 9.5
     * "USD" + 1 × 3 "usd" gives 22.0 for "USD"; 0 when nothing matches.
     */
    public double getTotalPrice(final String currencyCode) {
        double total = 0;
        for (CartLine line : cartItems.values()) {
            if (line.getCurrency().equalsIgnoreCase(currencyCode)) {
                total += line.getTotalPrice();
            }
        }

        return total;
    }

    /**
     * get current transaction id
     * @return transaction id as string
     */
    public String getTxId() {
        return txId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cartId);
    }

    @Override
    public Collection<MOCACartLine> lines() {
        // A new list, but the line objects in it are the cart's own.
        ArrayList<MOCACartLine> list = new ArrayList<>(cartItems.size());
        list.addAll(cartItems.values());
        return list;
    }

    /**
     * Replaces the in-memory lines with the stored collection. On any exception the lines are
     * emptied, while txId and modifiedAt keep whatever values they had reached.
     */
    public void loadOrEmpty() {
        try {
            cartItems.clear();
            Map<String, PropertyContainer> objects = storage.loadCollection(cartId);
            if (objects != null) {
                for (PropertyContainer p : objects.values()) {
                    CartLine line = new CartLine(this, p);
                    cartItems.put(line.getItemId(), line);
                    if (line.getModifiedAt() > modifiedAt) {
                        modifiedAt = line.getModifiedAt();
                    }
                }
            }
            PropertyContainer properties = storage.loadProperties(cartId);
            // Keeps the current txId when no stored property exists.
            txId = properties.getStringProperty(Dimension.TX_ID.name(), txId);
        } catch (Exception e) {
            MLog.e("Loading user cart failed. Restoring to empty.");
            cartItems.clear();
        }
    }

    public boolean remove(final MOCAItem item) {
        return remove(item.getItemId());
    }

    /**
     * Remove line for given item from cart
     * @param itemId item id object to remove
     * @return true if item has been removed
     */
    @Override
    public boolean remove(final String itemId) {
        final CartLine line = cartItems.get(itemId);
        if (line == null) {
            return false;
        }

        // The line leaves memory and storage before the event, which reports the line's full
        // quantity.
        cartItems.remove(line.getItemId());
        removeLine(line);
        markUpdated();

        final EventTracker.CustomTrackBuilder builder = tracker.custom(Verb.REMOVE_FROM_CART)
                .addProperty(Dimension.ITEM, line.getItemId())
                .addProperty(Dimension.VALUE, line.getQuantity())
                .addProperty(Dimension.VALUE_2, line.getUnitPrice())
                .addProperty(Dimension.CURRENCY, line.getCurrency())
                .addProperty(Dimension.TX_ID, txId);
        if (line.getCategory() != null) {
            builder.addProperty(Dimension.CATEGORY, line.getCategory());
        }
        builder.track();

        return true;
    }

    @Override
    public int size() {
        return cartItems.size();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Cart {\n");
        for (MOCACartLine l : cartItems.values()) {
            buffer.append(l.toString());
            buffer.append("\n");
        }
        buffer.append("}\n");
        return buffer.toString();
    }

    /**
     * Change quantity of a line for given item. If quantity goes below 1, the item is removed from cart.
     * This method tracks an add-to-cart or remove-from-cart event, depending on added or removed items.
     * @param itemId item id
     * @param quantity new quantity of given item
     * @return true if item has been found in cart and update was properly made
     */
    @Override
    public boolean update(final String itemId, int quantity) {
        CartLine line = cartItems.get(itemId);
        if (line == null) {
            return false;
        }

        // Quantities below 1 delegate to remove, which tracks REMOVE_FROM_CART with the line's
        // last quantity.
        if (quantity < 1) {
            remove(itemId);
            return true;
        }

        final MOCAItem item = line.getItem();
        final int diff = quantity - line.getQuantity();
        // An increase goes through add, which changes the quantity, persists and tracks
        // ADD_TO_CART with the difference. Example: 2 to 5 adds 3.
        if (diff > 0) {
            add(item, diff);
        } else {
            // Here VALUE is diff, which is zero or negative. Example: 5 to 2 reports -3.
            line.setQuantity(quantity);
            final EventTracker.CustomTrackBuilder builder = tracker.custom(Verb.REMOVE_FROM_CART)
                    .addProperty(Dimension.ITEM, item.getItemId())
                    .addProperty(Dimension.VALUE, diff)
                    .addProperty(Dimension.VALUE_2, line.getUnitPrice())
                    .addProperty(Dimension.CURRENCY, line.getCurrency())
                    .addProperty(Dimension.TX_ID, txId);
            if (line.getCategory() != null) {
                builder.addProperty(Dimension.CATEGORY, line.getCategory());
            }
            builder.track();
        }
        // On the increase path add has already persisted the line, so it is written a second time.
        persistLine(line);

        return true;
    }
}
