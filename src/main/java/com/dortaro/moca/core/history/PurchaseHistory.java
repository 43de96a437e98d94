/*
 * Records purchases for one collection id in three stores: per-item totals in a
 * LazyCacheableCollection keyed by item id, running lifetime value per currency in memory mirrored
 * to a separate collection named by getCltvKey, and created and modified times kept as properties
 * of the collection. append resolves the item, creates or extends its PurchaseItem, upserts it,
 * adds the line value to the currency total, marks the history modified and then reports a
 * PURCHASE event. getValue reads only the in-memory map, so totals stored in earlier sessions
 * appear only after loadOrEmpty. Storage writes go through the async methods.
 */
package com.dortaro.moca.core.history;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.cart.MOCACartLine;
import com.dortaro.moca.core.MOCAItem;
import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.core.Verb;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PurchaseHistory {

    private static final String ITEM_ID = "itemId";
    private static final String CURRENCY = "currency";
    private static final String TOTAL_QUANTITY = "totalQuantity";
    private static final String TOTAL_VALUE = "totalValue";
    private static final String FIRST_AT = "firstAt";
    private static final String LAST_AT = "lastAt";

    private final LazyCacheableCollection lazySet;

    /**
     * Keys are upper-cased currency codes; values are sums of unitPrice * quantity over all
     * purchases in that currency.
     */
    private Map<String, Double> lifeTimeValueCurrencyMap = new HashMap<>();

    /**
     * Running totals for one item; totalValue adds each line at its own unit price, so it is not
     * quantity times the latest price.
     */
    public static class PurchaseItem {

        private final String itemId;
        private final String currency;
        private long totalQuantity;
        private double totalValue;
        private final long firstAt;
        private long lastAt;

        public PurchaseItem(PropertyContainer pc) {
            itemId = pc.getStringProperty(ITEM_ID);
            currency = pc.getStringProperty(CURRENCY);
            totalQuantity = pc.getLongProperty(TOTAL_QUANTITY);
            totalValue = pc.getDoubleProperty(TOTAL_VALUE);
            firstAt = pc.getLongProperty(FIRST_AT);
            lastAt = pc.getLongProperty(LAST_AT);
        }

        /**
         * Example: unit price 2.5 and quantity 4 give totalQuantity 4 and totalValue 10.0.
         */
        public PurchaseItem(String itemId, double unitPrice, String currency, int quantity) {
            this.itemId = itemId;
            this.currency = currency;
            this.totalQuantity = quantity;
            this.totalValue = unitPrice * quantity;
            this.firstAt = lastAt = System.currentTimeMillis();
        }

        /**
         * Continuing the example, append(2, 3.0) gives totalQuantity 6 and totalValue 16.0;
         * firstAt stays fixed.
         */
        public void append(int quantity, double unitPrice) {
            totalQuantity += quantity;
            totalValue += quantity * unitPrice;
            lastAt = System.currentTimeMillis();
        }

        public long getFirstAt() {
            return firstAt;
        }

        public long getLastAt() {
            return lastAt;
        }

        public long getTotalQuantity() {
            return totalQuantity;
        }

        public double getTotalValue() {
            return totalValue;
        }

        /**
         * Keys must match those read by the PropertyContainer constructor.
         */
        public PropertyContainer serialize() {
            PropertyContainer pc = new PropertyContainer();
            pc.setProperty(ITEM_ID, itemId);
            pc.setProperty(CURRENCY, currency);
            pc.setProperty(TOTAL_QUANTITY, totalQuantity);
            pc.setProperty(TOTAL_VALUE, totalValue);
            pc.setProperty(FIRST_AT, firstAt);
            pc.setProperty(LAST_AT, lastAt);
            return pc;
        }

    }


    private final String collectionId;
    private final StorageManager storage;
    private final EventTracker tracker;
    private long createdAt;
    private static final String CREATED_AT = "createdAt";
    private long modifiedAt;
    private static final String MODIFIED_AT = "modifiedAt";

    /**
     * Each stored object is keyed by currency and holds one property named after that same
     * currency, the shape persistCLTV writes. A null collection leaves the map as it is.
     */
    private void loadCLTVs() throws IOException {
        Map<String, PropertyContainer> cltvs = storage.loadCollection(getCltvKey());
        if (cltvs == null) {
            return;
        }

        for(String curr : cltvs.keySet()) {
            PropertyContainer ps = cltvs.get(curr);

            Double cltv = ps.getDoubleProperty(curr);
            lifeTimeValueCurrencyMap.put(curr, cltv);
        }
    }

    /**
     * Updates the in-memory time and queues the same value to storage.
     */
    private void markUpdated() {
        long now = System.currentTimeMillis();
        modifiedAt = now;

        storage.setPropertyAsync(collectionId, MODIFIED_AT, now);
    }

    /**
     * The stored value is the new running total, not the increment. Example: EUR at 10.0 plus 5.0
     * stores 15.0 under "EUR"; upper-casing lets "eur" and "EUR" share one total.
     */
    private void persistCLTV(String currency, double value) {
        currency = currency.toUpperCase();

        Double currentValue = lifeTimeValueCurrencyMap.get(currency);
        if (currentValue != null) {
            value += currentValue;
        }
        lifeTimeValueCurrencyMap.put(currency, value);

        PropertyContainer pc = new PropertyContainer();
        pc.setProperty(currency, value);

        storage.upsertCollectionObjectAsync(getCltvKey(), currency, pc);
    }


    /**
     * Starts with both times at now and empty currency totals; nothing is read from storage until
     * loadOrEmpty runs.
     */
    public PurchaseHistory(final String collectionId, MOCA.LibContext libContext) {
        this.collectionId = collectionId;
        this.storage = libContext.getStorageManager();
        this.tracker = libContext.getEventTracker();
        this.createdAt = this.modifiedAt = System.currentTimeMillis();

        this.lazySet = new LazyCacheableCollection(storage, collectionId);
    }

    public void append(MOCACartLine cartLine) {
        MOCAItem i = cartLine.getItem();
        append(i, cartLine.getQuantity());
    }

    /**
     * The prefix puts the currency totals in a collection apart from the item collection.
     */
    public String getCltvKey() {
        return "CLTV-" + collectionId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public LazyCacheableCollection getItemIds() {
        return this.lazySet;
    }

    /**
     * Null when the item has no stored purchase.
     */
    public Long getLastPurchaseTimestamp(String itemId) {
        PurchaseItem purchase = getPurchaseItem(itemId);
        if (purchase != null) {
            return purchase.getLastAt();
        }
        return null;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    /**
     * Builds a new PurchaseItem on each call from the cached container; changes to it persist only
     * if serialized and upserted again.
     */
    public PurchaseItem getPurchaseItem(String itemId) {
        PropertyContainer pc = lazySet.getItem(itemId);
        if (pc != null) {
            return new PurchaseItem(pc);
        }
        return null;
    }

    /**
     * With a null currency the default locale's currency is used; Currency.getInstance throws
     * IllegalArgumentException for a locale without a country. Unknown currencies give 0.
     */
    public double getValue(String currency) {
        if (currency == null) {
            currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        }
        currency = currency.toUpperCase();

        Double result = lifeTimeValueCurrencyMap.get(currency);
        if (result == null) {
            return 0;
        }
        else {
            return result;
        }
    }

    public void loadOrEmpty() {

        try {
            PropertyContainer propertiesContainer = storage.loadProperties(collectionId);

            // A missing createdAt defaults to now and is written back, so the first load stores
            // it.
            this.createdAt = propertiesContainer.getLongProperty(CREATED_AT, System.currentTimeMillis());
            storage.setPropertyAsync(collectionId, CREATED_AT, this.createdAt);
            this.modifiedAt = propertiesContainer.getLongProperty(MODIFIED_AT, System.currentTimeMillis());

            // Any exception here or above is only logged; fields already assigned keep their
            // loaded values and the rest keep their constructor values.
            loadCLTVs();
        } catch (Exception ex) {
            // First assume, we have no history yet.
            MLog.e("Loading view history failed. Assuming empty.");
        }
    }

    /**
     * Delegates to the lazy collection, whose count is cached until the next upsert.
     */
    public long size() {
        return lazySet.size();
    }


    public void append(MOCAItem item, int quantity) {
        append(item.getItemId(), item.getCategory(), item.getUnitPrice(), item.getCurrency(), quantity);
    }

    public void append(String itemId, String category, double unitPrice, String currency, int quantity) {
        // Upper-cased before the item is built, so stored items and currency totals use the same
        // form; currency must be non-null.
        currency = currency.toUpperCase();

        PurchaseItem itemData = getPurchaseItem(itemId);
        if (itemData == null) {
            itemData = new PurchaseItem(itemId, unitPrice, currency, quantity);
        } else {
            itemData.append(quantity, unitPrice);
        }
        // The upsert also clears the lazy collection's cached count and sums.
        lazySet.upsert(itemId, itemData.serialize());

        // The line value is added even when the item already existed, so the currency total grows
        // with every purchase.
        persistCLTV(currency, unitPrice * quantity);

        markUpdated();

        // The event is tracked after the storage calls have been made.
        tracker.trackCustom(Verb.PURCHASE, category, itemId, quantity, unitPrice, currency);
    }


}
