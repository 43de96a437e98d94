/*
 * Keeps a set of item ids in memory, loaded once from the store under its key, and writes the
 * whole set back after each call that changes it; ids keep the order in which they were first
 * added.
 */
package com.dortaro.moca.reco.core;

import com.dortaro.moca.reco.rules.IdList;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An id list saved in the reco store under a key on every change.
 */
public class PersistentIdList implements IdList {
    private final RecoStore store;
    private final String key;
    private final Set<String> ids;

    public PersistentIdList(RecoStore store, String key) {
        this.store = store;
        this.key = key;
        Set<String> saved = store.getStringSet(key);
        // The saved set is copied into a fresh LinkedHashSet, so later changes never alter the set
        // the store returned; no saved set gives an empty list.
        this.ids = saved == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(saved);
    }

    /**
     * Writes only when changed is true and passes the flag back, so adding a present id or
     * removing an absent one returns false with no store write.
     */
    private boolean save(boolean changed) {
        if (changed) {
            store.setStringSet(key, ids);
        }
        return changed;
    }

    @Override
    public boolean contains(String id) { return ids.contains(id); }

    @Override
    public boolean add(String id) { return save(ids.add(id)); }

    @Override
    public boolean remove(String id) { return save(ids.remove(id)); }

    @Override
    public int size() { return ids.size(); }

    @Override
    public void clear() {
        if (!ids.isEmpty()) {
            ids.clear();
            save(true);
        }
    }

    /**
     * Iterates a snapshot, so add or remove during the loop does not throw, and the iterator's
     * remove leaves this list unchanged.
     */
    @Override
    public Iterator<String> iterator() { return new LinkedHashSet<>(ids).iterator(); }
}
