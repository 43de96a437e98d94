package com.dortaro.moca.reco.rules;

/**
 * Item ids with a score each.
 */
public interface ScoreMap extends Iterable<String> {
    boolean contains(String id);

    void add(String id, double score);

    Double get(String id);

    boolean remove(String id);

    int size();

    void clear();
}
