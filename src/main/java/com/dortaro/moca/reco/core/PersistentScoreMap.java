/*
 * Keeps item scores in memory, loaded once from the store under its key, and writes the whole map
 * back after every add and every clear, and after each remove that finds its id.
 */
package com.dortaro.moca.reco.core;

import com.dortaro.moca.reco.rules.ScoreMap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A score map saved in the reco store under a key on every change.
 */
public class PersistentScoreMap implements ScoreMap {
    private final RecoStore store;
    private final String key;
    private final Map<String, Double> scores;

    public PersistentScoreMap(RecoStore store, String key) {
        this.store = store;
        this.key = key;
        Map<String, Double> saved = store.getScoreMap(key);
        this.scores = saved == null ? new LinkedHashMap<String, Double>() : new LinkedHashMap<>(saved);
    }

    private void save() {
        store.setScoreMap(key, scores);
    }

    @Override
    public boolean contains(String id) { return scores.containsKey(id); }

    /**
     * Writes even when the id already had this score; adding an id again replaces its score but
     * keeps its place in the iteration order.
     */
    @Override
    public void add(String id, double score) { scores.put(id, score); save(); }

    @Override
    public Double get(String id) { return scores.get(id); }

    @Override
    public boolean remove(String id) {
        // True only when the id had a non-null score; otherwise nothing is written.
        boolean removed = scores.remove(id) != null;
        if (removed) save();
        return removed;
    }

    @Override
    public int size() { return scores.size(); }

    @Override
    public void clear() { scores.clear(); save(); }

    @Override
    public Iterator<String> iterator() { return new LinkedHashMap<>(scores).keySet().iterator(); }
}
