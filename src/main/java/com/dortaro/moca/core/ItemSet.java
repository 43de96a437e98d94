/*
 * Keeps a wish list or favourite list of item ids in memory and mirrors each change into the
 * storage collection named by collectionId through async writes. Every change also stamps a
 * modified_at property. Each mutation writes storage, updates the in-memory set, calls
 * markUpdated, then reports a verb chosen by list type to the event tracker. Construction starts
 * empty, so loadOrEmpty must be called to restore stored items.
 */
package com.dortaro.moca.core;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.trackers.EventTracker;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ItemSet implements MOCAItemSet {

  /**
   * One shared empty container is stored as each item's value; only the item keys carry data.
   */
  private static final PropertyContainer EMPTY = new PropertyContainer();
  private static final String MODIFIED_AT = "modified_at";

  private final String collectionId;
  private final Set<String> items;
  private final ListType listType;

  private final StorageManager storage;
  private final EventTracker tracker;

  private long modifiedAt;

  public ItemSet(final ListType listType, final String collectionId, final MOCA.LibContext context) {
    this.listType = listType;
    this.collectionId = collectionId;
    this.items = new HashSet<>();
    this.storage = context.getStorageManager();
    this.tracker = context.getEventTracker();
    modifiedAt = System.currentTimeMillis();
  }

  private void markUpdated(){
    modifiedAt = System.currentTimeMillis();
    storage.setPropertyAsync(collectionId, MODIFIED_AT, modifiedAt);
  }

  private void persistClear() {
    storage.removeCollectionAsync(collectionId);
  }

  private void persistItem(final String item) {
    storage.upsertCollectionObjectAsync(collectionId, item, EMPTY);
  }

  private void persistItems(final Collection<String> items) {
    final Map<String, PropertyContainer> containers = new HashMap<>(items.size());
    for (String item : items) {
      containers.put(item, EMPTY);
    }
    storage.upsertCollectionObjectsAsync(collectionId, containers);
  }

  private void removeItem(final String item) {
    storage.removeCollectionObjectAsync(collectionId, item);
  }

  @Override
  public boolean add(final String i) {
    // An id already present returns false with no storage write, timestamp change or tracking.
    if (items.contains(i)) {
      return false;
    }
    items.add(i);
    persistItem(i);
    markUpdated();
    final Verb verb = listType == ListType.WishList ? Verb.ADD_TO_WISHLIST : Verb.ADD_TO_FAVLIST;
    tracker.trackCustom(verb, i);
    return true;
  }

  @Override
  public boolean addAll(final Collection<String> collection) {
    // An empty collection, or one holding only known ids, returns false with nothing persisted or
    // tracked.
    if (items.containsAll(collection)) {
      return false;
    }
    final List<String> modifiedItems = new LinkedList<>();
    for (String item : collection) {//guarantee uniqueness of the item
      // The contains check on the list also drops repeats inside the argument: [a, a, b] with b
      // already stored adds and tracks only a.
      if (!items.contains(item) && !modifiedItems.contains(item)) {
        modifiedItems.add(item);
      }
    }
    persistItems(modifiedItems);
    items.addAll(modifiedItems);
    markUpdated();

    final Verb verb = listType == ListType.WishList ? Verb.ADD_TO_WISHLIST : Verb.ADD_TO_FAVLIST;
    for (String i : modifiedItems) {
      tracker.trackCustom(verb, i);
    }

    return true;
  }

  /**
   * Returns the live backing set; changes made through it skip storage, markUpdated and tracking.
   */
  public Set<String> asSet() {
    return items;
  }

  @Override
  public void clear() {
    if (items.isEmpty()) {
      return;
    }
    persistClear();
    items.clear();
    markUpdated();
    final Verb verb = listType == ListType.WishList ? Verb.CLEAR_WISHLIST : Verb.CLEAR_FAVLIST;
    tracker.trackCustom(verb);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ItemSet itemSet = (ItemSet) o;
    return listType == itemSet.listType && Objects.equals(collectionId, itemSet.collectionId)
        && Objects.equals(items, itemSet.items);
  }

  public long getModifiedAt() {
    return modifiedAt;
  }

  public ListType getType() {
    return listType;
  }

  @Override
  public int hashCode() {
    // Hashes only type and collection id; sets equal under equals always share both, so equals and
    // hashCode agree.
    return Objects.hash(listType, collectionId);
  }

  @Override
  public Iterable<String> items() {
    return items;
  }

  /**
   * A null collection leaves the current items as they are, and a missing MODIFIED_AT falls back
   * to the current time. Any exception clears the items but keeps the earlier modifiedAt.
   */
  public void loadOrEmpty() {
    try {
      final Map<String, PropertyContainer> loaded = storage.loadCollection(collectionId);
      if (loaded != null) {
        items.clear();
        items.addAll(loaded.keySet());
      }
      PropertyContainer p = storage.loadProperties(collectionId);
      modifiedAt = p.getLongProperty(MODIFIED_AT, System.currentTimeMillis());
    } catch (Exception e) {
      MLog.e("Loading " + getType() +" failed. Restoring to empty.");
      items.clear();
    }
  }

  @Override
  public boolean remove(final String i) {
    if (!items.contains(i)) {
      return false;
    }
    removeItem(i);
    items.remove(i);
    markUpdated();
    final Verb verb = listType == ListType.WishList ? Verb.REMOVE_FROM_WISHLIST : Verb.REMOVE_FROM_FAVLIST;
    tracker.trackCustom(verb, i);
    return true;
  }

  @Override
  public int size() {
    return items.size();
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append(listType);
    builder.append(" { collectionId: ");
    builder.append(collectionId);
    builder.append("; items: ");
    int c = 0;
    for (String item : items) {
      if (c > 0) {
        builder.append(", ");
      }
      builder.append(item);
      c++;
    }
    builder.append(" }");
    return builder.toString();
  }

  public enum ListType {
    WishList,
    FavList,
  }
}
