package com.dortaro.moca.proximity.interfaces;

/**
 * A named group of regions: it is inside while any of them is.
 */
public interface MOCARegionGroup extends MOCARegion {
    Iterable<MOCARegion> getRegions();
}
