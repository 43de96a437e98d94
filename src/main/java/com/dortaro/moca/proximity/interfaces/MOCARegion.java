package com.dortaro.moca.proximity.interfaces;

import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.proximity.MOCARegionState;

/**
 * A region the device can be inside or outside of: a place, a zone, a beacon or a group.
 */
public interface MOCARegion extends MOCAResource {

    /**
     * Told when the device enters or leaves any region.
     */
    interface RegionEventsObserver {
        void onEnterRegion(MOCARegion region);

        void onExitRegion(MOCARegion region);
    }

    String getName();

    Region.Type getType();

    Iterable<MOCARegionGroup> getGroups();

    boolean isRegionDataValid();

    MOCARegionState getState();
}
