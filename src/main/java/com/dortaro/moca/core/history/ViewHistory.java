/*
 * Records how often each item was viewed, as a total count and a count of recommendation-driven
 * views, in a LazyCacheableCollection keyed by item id. append reads the stored record, bumps its
 * counters, writes it back, refreshes the history timestamps in storage, and reports the view to
 * the EventTracker. Each view is reported as either a recommendation view or a search view. Every
 * read rebuilds a fresh ViewItem from the stored properties, so a changed item has to be upserted
 * again for the change to stick.
 */
package com.dortaro.moca.core.history;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.core.Verb;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.logger.MLog;

public class ViewHistory {
    private final static String MODIFIED_AT = "modified_at";
    private final static String CREATED_AT = "created_at";

    private final LazyCacheableCollection lazySet;
    private long modifiedAt;
    private long createdAt;
    private final StorageManager storage;
    private final String collectionId;
    private final EventTracker tracker;

    /**
     * Both timestamps are written on every change, so createdAt reaches storage together with the
     * first append.
     */
    private void markUpdated() {
        modifiedAt = System.currentTimeMillis();
        storage.setPropertyAsync(collectionId, MODIFIED_AT, modifiedAt);
        storage.setPropertyAsync(collectionId, CREATED_AT, createdAt);
    }

    public ViewHistory(String id, MOCA.LibContext libContext) {
        this.collectionId = id;
        this.storage = libContext.getStorageManager();
        this.tracker = libContext.getEventTracker();

        // These are placeholders until loadOrEmpty replaces them with stored values; if loading
        // fails, the constructor times remain.
        modifiedAt = createdAt = System.currentTimeMillis();

        this.lazySet = new LazyCacheableCollection(storage, collectionId);
    }

    public void append(String item, String source, boolean isReco) {
        // On an item's first view, firstAt is now and both counters are 0. After incCounter the
        // counter is 1, and for a recommendation, recommended is 1 as well.
        ViewItem old = getItem(item);
        if (old == null) {
            old = new ViewItem(item);
        }
        old.incCounter(isReco);

        lazySet.upsert(item, old.serialize());

        markUpdated();

        // The isReco flag picks the verb, so the tracker can separate recommendation views from
        // search views for the same item.
        Verb action = isReco ? Verb.RECO_VIEW : Verb.SEARCH_VIEW;
        tracker.trackCustom(action, source, item);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public ViewItem getItem(String item) {
        PropertyContainer obj = lazySet.getItem(item);

        ViewItem result = null;

        if (obj != null) {
            result = new ViewItem(obj);
        }

        return result;
    }

    public long getItemCount(String item) {
        final ViewItem vi = getItem(item);
        // An item never viewed counts as 0, while getItemTimestamp returns null for it.
        return vi != null ? vi.getCounter() : 0;
    }

    public LazyCacheableCollection getItemIds() {
        return lazySet;
    }

    public Long getItemTimestamp(String item) {
        final ViewItem vi = getItem(item);
        return vi != null ? vi.getLastAt() : null;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void loadOrEmpty() {
        try {
            PropertyContainer c = storage.loadProperties(collectionId);
            // A missing property falls back to the current time, so a history with nothing stored
            // reads as created now.
            this.createdAt = c.getLongProperty(CREATED_AT, System.currentTimeMillis());
            this.modifiedAt = c.getLongProperty(MODIFIED_AT, System.currentTimeMillis());
        } catch (Exception e) {
            MLog.e("Loading view history failed. Assuming empty.");
        }
    }

    public long size() {
        return lazySet.size();
    }

    /**
     * Holds one item's view record; serialize and the PropertyContainer constructor use the same
     * five keys, so records round-trip through storage.
     */
    public static class ViewItem {
        private String itemId;
        private long counter;
        private long recommended;
        private long firstAt;
        private long lastAt;

        public ViewItem(String itemId) {
            super();
            this.itemId = itemId;
            // lastAt stays 0 until the first incCounter call.
            this.firstAt = System.currentTimeMillis();
        }

        public ViewItem(PropertyContainer container) {
            super();
            this.itemId = container.getStringProperty("itemId");
            this.counter = container.getLongProperty("counter");
            this.recommended = container.getLongProperty("recommended");
            this.firstAt = container.getLongProperty("firstAt");
            this.lastAt = container.getLongProperty("lastAt");
        }

        public long getCounter() {
            return counter;
        }

        public long getFirstAt() {
            return firstAt;
        }

        public long getLastAt() {
            return lastAt;
        }

        public long getRecoCounter() {
            return recommended;
        }

        public void incCounter(boolean isReco) {
            // Every call counts a view and updates lastAt, but only recommendation views add to
            // recommended; three views with one from a recommendation give counter 3 and
            // recommended 1.
            this.counter += 1;
            if (isReco) {
                this.recommended += 1;
            }
            this.lastAt = System.currentTimeMillis();
        }

        public PropertyContainer serialize() {
            PropertyContainer result = new PropertyContainer();
            result.setProperty("itemId", this.itemId);
            result.setProperty("counter", this.counter);
            result.setProperty("recommended", this.recommended);
            result.setProperty("firstAt", this.firstAt);
            result.setProperty("lastAt", this.lastAt);
            return result;
        }
    }
}
