package com.dortaro.moca.reco.rules;

/**
 * Filters a recommendation client applies to its results.
 */
public interface Filters {
}
