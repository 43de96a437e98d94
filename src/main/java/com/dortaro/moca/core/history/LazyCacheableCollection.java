/*
 * Fronts a storage-held collection named by collectionId with per-instance caches: found items,
 * keys known to be absent, the item count, and sums keyed by query. Reads go through getItem,
 * which asks storage only on a cache miss and records either the item or the absence. upsert
 * writes through to storage asynchronously, updates the item cache at once, clears the absence
 * mark and drops the count and sums so the next call requeries storage. Cached entries change only
 * through upsert on this instance.
 */
package com.dortaro.moca.core.history;

import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.core.StorageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LazyCacheableCollection {

    private final String collectionId;
    private final StorageManager storage;

    /**
     * Null means the count is unknown and size must ask storage.
     */
    private Long cachedSize;
    private Map<Object, PropertyContainer> cache = new HashMap<>();
    private Map<String, Double> cachedSums = new HashMap<>();
    /**
     * Keys storage returned null for, so contains answers false without another lookup until
     * upsert adds the key.
     */
    private Set<Object> missCache = new HashSet<>();


    public LazyCacheableCollection(StorageManager storage, String collectionId) {
        this.storage = storage;
        this.collectionId = collectionId;
    }

    public boolean contains(Object key) {
        boolean cached = cache.containsKey(key);
        if (cached) {
            return true;
        }
        else {
            if (missCache.contains(key)) {
                return false;
            }
            else {
                // Falls back to getItem, which caches the outcome either way, so each unknown key
                // costs at most one storage lookup.
                PropertyContainer item = getItem(key);
                return item != null;
            }
        }
    }

    /** True if given collection is this one, has the same id, or storage reports it as contained */
    public boolean containsLazySet(LazyCacheableCollection other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Matching ids count as containment without asking storage.
        if (other.collectionId.equals(collectionId)) {
            return true;
        }

        // else, ask the storage
        return storage.containsCollection(this.collectionId, other.collectionId);
    }


    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof LazyCacheableCollection)) {
            return false;
        }
        if (other == this) {
            return true;
        }

        LazyCacheableCollection otherSet = (LazyCacheableCollection)other;

        if (otherSet.collectionId.equals(collectionId)) {
            return true;
        }

        // Both size calls may query storage on first use; differing counts rule out equality
        // before the storage check.
        if (otherSet.size() != size()) {
            return false;
        }

        // else, ask the storage
        return storage.containsCollection(this.collectionId, otherSet.collectionId);

    }

    @Override
    public int hashCode() {
        // Uses only collectionId.
        return collectionId.hashCode();
    }

    public PropertyContainer getItem(Object key) {
        PropertyContainer item = cache.get(key);

        if (item == null) {
            // Storage is addressed by key.toString(), so keys 1 and "1" reach the same stored
            // object but get separate cache entries.
            item = storage.getCollectionObject(collectionId, key.toString());
            if (item != null) {
                cache.put(key, item);
            }
            else {
                missCache.add(key);
            }
        }

        return item;
    }

    public long size() {
        if (cachedSize == null) {
            cachedSize = storage.countCollection(collectionId);
        }
        return cachedSize;
    }

    public Double sum(final String groupByField, final String filterField, final String filterValue) {
        // For example sum("value", "currency", "EUR") caches under "value.currency.EUR"; a null
        // argument is formatted as "null".
        final String key = String.format("%s.%s.%s", groupByField, filterField, filterValue);

        Double sum = cachedSums.get(key);
        if (sum == null) {
            sum = storage.sumCollectionItems(collectionId, groupByField, filterField, filterValue);
            // A null result is stored, but get then returns null again, so such a query reaches
            // storage on every call.
            cachedSums.put(key, sum);
        }

        return sum;
    }

    @Override
    public String toString() {
        return "LazyCollection: " + collectionId;
    }

    public void upsert(Object key, PropertyContainer item) {
        // The write is asynchronous while the cache updates immediately, so reads here see the new
        // item before storage may have it.
        storage.upsertCollectionObjectAsync(collectionId, key.toString(), item);
        cache.put(key, item);
        missCache.remove(key);
        cachedSize = null;
        cachedSums.clear();
    }

}
