package com.dortaro.moca.reco.core;

import com.dortaro.moca.reco.rules.Filters;

/**
 * The filters of a reco client, kept in the reco store under a key.
 */
public class PersistentFilters implements Filters {
    private final RecoStore store;
    private final String key;

    public PersistentFilters(RecoStore store, String key) {
        this.store = store;
        this.key = key;
    }
}
