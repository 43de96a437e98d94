package com.dortaro.moca.proximity;

import com.dortaro.moca.core.Region;

/**
 * The proximity service the app can switch on and off.
 */
public interface MOCAProximityService {

    /** Told when a region group is entered or left, with the member region that caused it. */
    interface LocationGroupListener {
        void didEnterGroup(RegionGroup group, Region lastKnownRegion);

        void didExitGroup(RegionGroup group, Region lastKnownRegion);
    }

    boolean getEnabled();

    void setEnabled(boolean enabled);
}
