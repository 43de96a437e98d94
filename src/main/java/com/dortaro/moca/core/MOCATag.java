/*
 * Exposes a named tag's numeric value and its creation and modification timestamps.
 */
package com.dortaro.moca.core;

public interface MOCATag {
    String getName();

    double getValue();

    long getModifiedAt();

    long getCreatedAt();
}
