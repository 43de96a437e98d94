package com.dortaro.moca.reco.rules;

import java.util.Iterator;

/**
 * Manages items that should be boosted/down-graded or somehow promoted in search results.
 */
public class BoostList implements Iterable<String> {

    /**
     * All state lives in the ScoreMap. Iteration yields item ids only; boost factors come from
     * get.
     */
    private ScoreMap inner;

    public BoostList(final ScoreMap inner) {
        this.inner = inner;
    }

    public boolean isEmpty() { return inner.size() == 0; }

    public boolean contains(final String id) { return inner.contains(id) ; }

    /**
     * Add item to list with the given boost factor.
     * @param id item id.
     * @param boostFactor the boost factor.
     */
    public void add(final String id, final double boostFactor) {
        // Delegates to inner, so what a repeated id does depends on the ScoreMap.
        inner.add(id, boostFactor);
    }

    /**
     * Returns the boost factor associated with the given item Id.
     * @param id the item id to fetch the boost factor info for.
     * @return the boost factor associated with the given item Id.
     */
    public Double get(final String id) { return inner.get(id); }

    public boolean remove(final String id) {
        return inner.remove(id);
    }

    public int size() {
        return inner.size();
    }

    public void clear() {
        inner.clear();
    }

    @Override
    public Iterator<String> iterator() {
        return inner.iterator();
    }
}
