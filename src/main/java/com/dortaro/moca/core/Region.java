/*
 * Abstract base for proximity regions that are also property containers, so each region carries
 * encoded properties alongside its identity. Subclasses supply name, type, groups, state and the
 * validity check, while the base keeps only the public _id and derives a resource key from type
 * and id.
 */
package com.dortaro.moca.core;

import com.dortaro.moca.proximity.MOCARegionState;
import com.dortaro.moca.proximity.RegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.proximity.interfaces.MOCARegionGroup;

public abstract class Region extends PropertyContainer implements MOCARegion {
    public enum RegionProviders {
        IBEACON,
        NAO,
        NAOMICRO,
        WIFIBEACON,
        MOCA
    }

    public enum Type {
        Beacon, Zone, Place, Group
    }

    @Override
    public String getId() {
        return _id;
    }

    public String _id;

    @Override
    public abstract String getName();

    @Override
    public abstract Type getType();

    @Override
    public String getResourceKey() {
        // Joins type and id with a colon, e.g. type Beacon and id "b1" give "Beacon:b1".
        return getType().toString() + ":" + getId();
    }

    public abstract void addedToGroup(RegionGroup group);

    @Override
    public abstract Iterable<MOCARegionGroup> getGroups();

    @Override
    public abstract boolean isRegionDataValid();

    @Override
    public abstract MOCARegionState getState();
}
