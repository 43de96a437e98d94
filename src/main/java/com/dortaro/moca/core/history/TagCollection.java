/*
 * Keeps an in-memory map of tags keyed by name for one stored collection and mirrors each change
 * to the StorageManager through asynchronous upserts or removals. Every change also passes through
 * markUpdated, which stamps the collection's own modifiedAt and sets createdAt once. Adding or
 * updating a tag reports the new value and its delta to the EventTracker, and value updates also
 * publish a bus event. loadOrEmpty is the step that fills the map and the timestamps from storage.
 */
package com.dortaro.moca.core.history;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.MOCAAction;
import com.dortaro.moca.core.MOCATag;
import com.dortaro.moca.core.MOCATags;
import com.dortaro.moca.core.PropertyContainer;
import com.dortaro.moca.core.StorageManager;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.msgpack.type.Value;

public class TagCollection implements MOCATags {
    private final EventTracker tracker;
    private final String collectionId;
    private final StorageManager storage;
    private final Map<String, Tag> map = new HashMap<String, Tag>();
    private final String CREATED_AT_KEY = "createdAt";
    private final String MODIFIED_AT_KEY = "modifiedAt";

    /**
     * Stays null until loadOrEmpty or the first change; the boxed type lets markUpdated tell that
     * createdAt was never set.
     */
    private Long modifiedAt;
    private Long createdAt;

    private void markUpdated() {
        markUpdated(System.currentTimeMillis());
    }

    private void markUpdated(long now) {
        modifiedAt = now;
        storage.setPropertyAsync(collectionId, MODIFIED_AT_KEY, modifiedAt);
        // createdAt is written only the first time, so later updates keep the original creation
        // time.
        if (createdAt == null) {
            createdAt = modifiedAt;
            storage.setPropertyAsync(collectionId, CREATED_AT_KEY, createdAt);
        }
    }

    /**
     * Subscribers receive an event named after the tag, such as "Profile:tags.visits", with the
     * delta as text and the tag itself attached.
     */
    private void notifyEventBus(final Tag t, final double delta) {
        BusEvent ev = new BusEvent("Profile:tags." + t.getName());
        ev.addProp("delta", String.valueOf(delta));
        ev.setEventObject(t);
        MOCAEventBus.publish(ev);
    }

    private void persistTag(Tag t) {
        storage.upsertCollectionObjectAsync(collectionId, t.getName(), t.serialize());
        markUpdated();
    }

    private void removeTag(Tag t) {
        storage.removeCollectionObjectAsync(collectionId, t.getName());
        markUpdated();
    }

    /**
     * Keys each entry by tag name, the same object key persistTag uses, so replaceWith stores tags
     * exactly where single upserts would.
     */
    private Map<String, PropertyContainer> serialize() {
        final Map<String, PropertyContainer> result = new HashMap<String, PropertyContainer>();
        for(Tag t: map.values()) {
            result.put(t.getName(), t.serialize());
        }
        return result;
    }

    public TagCollection(String collectionId, MOCA.LibContext libContext) {
        this.collectionId = collectionId;
        this.storage = libContext.getStorageManager();
        this.tracker = libContext.getEventTracker();
    }

    @Override
    public void add(String tag) {
        // Does nothing when the tag already exists. A new tag starts at value 0 with its own
        // modifiedAt left at 0, and is tracked with value and delta both 0.
        long now = System.currentTimeMillis();

        Tag t = map.get(tag);
        if (t == null) {
            t = new Tag();
            t.setCreatedAt(now);
            t.setName(tag);
            map.put(tag, t);
            persistTag(t);
            tracker.trackTag(tag, null, t.getValue(), t.getValue());
        }
    }

    @Override
    public void add(String tag, String update) {
        add(tag, update, null);
    }

    public void add(String tag, String update, MOCAAction ownerAction) {
        // A new tag is stored and reported even when the update text does not parse; an absent tag
        // with "abc" is stored at 0 with delta 0.
        long now = System.currentTimeMillis();

        Tag t = map.get(tag);
        boolean isNew;
        double oldValue;
        if (t == null) {
            isNew = true;
            t = new Tag();
            t.setCreatedAt(now);
            t.setModifiedAt(now);
            t.setName(tag);
            map.put(tag, t);
            oldValue = t.getValue();
        } else {
            isNew = false;
            oldValue = t.getValue();
            t.setModifiedAt(now);
        }

        // updateValue runs in both cases; an existing value of 3 with "+2" becomes 5, and the
        // reported delta is 2.
        final boolean updated = t.updateValue(update) | isNew;

        if (updated) {
            double delta = t.getValue() - oldValue;
            persistTag(t);
            tracker.trackTag(tag, ownerAction, t.getValue(), delta);
            notifyEventBus(t, delta);
        }
    }

    public Set<String> asKeySet() {
        return map.keySet();
    }

    public Set<MOCATag> asSet() {
        // Copies the values, so the returned set does not follow later changes, unlike asKeySet,
        // which returns the map's live key view.
        return new HashSet<MOCATag>(map.values());
    }

    public Map<String, Value> asValueMap() {
        PropertyContainer c = new PropertyContainer(map.size());
        for(Tag t: map.values()) {
            c.setProperty(t.getName(), t.serialize().asValueMap());
        }
        return c.asValueMap();
    }

    @Override
    public boolean contains(String tag) {
        return map.containsKey(tag);
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns modifiedAt, or 0 while it is still null before loadOrEmpty or the first change.
     */
    @Override
    public long getModifiedAt() {
        return modifiedAt != null ? modifiedAt : 0L;
    }

    public Tag getTag(String tag) {
        return map.get(tag);
    }

    @Override
    public Double getValue(String tag) {
        Tag t = map.get(tag);
        // An absent tag reads as 0.0 rather than null.
        return t != null ? t.getValue() : 0;
    }

    @Override
    public Iterator<MOCATag> iterator() {
        // Iterates over a snapshot copy, so callers can add or remove tags during the loop without
        // disturbing it.
        ArrayList<MOCATag> at = new ArrayList<MOCATag>(map.size());
        at.addAll(map.values());
        return at.iterator();
    }

    public void loadOrEmpty() {
        try {
            // Clearing first means a null load leaves an empty map rather than stale tags.
            map.clear();
            final Map<String, PropertyContainer> loaded = storage.loadCollection(collectionId);
            if (loaded != null) {
                for (PropertyContainer tc: loaded.values()) {
                    Tag t = new Tag(tc);
                    map.put(t.getName(), t);
                }
            }
            PropertyContainer settings = storage.loadProperties(collectionId);
            // Absent timestamps fall back to the current time. If an exception is thrown, the map
            // is emptied but the timestamps keep their previous values.
            modifiedAt = settings.getLongProperty(MODIFIED_AT_KEY, System.currentTimeMillis());
            createdAt = settings.getLongProperty(CREATED_AT_KEY, System.currentTimeMillis());
        } catch (Exception e) {
            MLog.e("Loading tags failed. Restoring to empty.");
            map.clear();
        }
    }

    @Override
    public boolean remove(String tag) {
        Tag t = map.get(tag);

        if (t == null) {
            return false;
        } else {
            removeTag(t);
            map.remove(tag);
            // Removing a tag with value 4 reports value 0 and delta -4. A tag at 0 is removed
            // without tracking, and removal never publishes a bus event.
            double delta = -(t.getValue());
            if (delta != 0) {
                tracker.trackTag(tag, null, 0, delta);
            }

            return true;
        }
    }

    public void replaceWith(List<Tag> tags) {
        // Drops the whole stored collection and rewrites it from the given list; when several tags
        // share a name, only the last one is kept.
        storage.removeCollectionAsync(collectionId);
        map.clear();
        for(Tag tc: tags) {
            map.put(tc.getName(), tc);
        }
        storage.upsertCollectionObjectsAsync(collectionId, serialize());
        markUpdated();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{\n");
        for (final Tag t: map.values()) {
            sb.append("\t");
            sb.append(t.toString());
            sb.append("\n");
        }
        sb.append("}\n");
        return sb.toString();
    }
}
