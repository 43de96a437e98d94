package com.dortaro.moca.proximity;

import java.util.List;

/**
 * The beacons that share one scanning region (one iBeacon UUID or Eddystone namespace). Ranged
 * readings go to the beacon they belong to; a beacon missing from a scan is told it may be out of
 * range.
 */
public class BeaconRegion {
    private final String id;
    private final List<Beacon> beacons;
    private MOCARegionState state = MOCARegionState.Unknown;

    public BeaconRegion(String id, List<Beacon> beacons) {
        this.id = id;
        this.beacons = beacons;
    }

    public void setState(MOCARegionState state) {
        this.state = state;
    }

    public void didEnterRegion() {
        setState(MOCARegionState.Inside);
    }

    public void didExitRegion() {
        setState(MOCARegionState.Outside);
        for (Beacon beacon : beacons) {
            beacon.updateState(new BeaconState.Builder().regionState(MOCARegionState.Outside).build());
        }
    }

    public void didStopRangingAndMonitoring() {
        didExitRegion();
        setState(MOCARegionState.Unknown);
    }

    public void justWentOutOfRange() {
        for (Beacon beacon : beacons) {
            beacon.outOfRangeSignal();
        }
    }

    public void didRangeBeacons(BeaconState[] states) {
        setState(MOCARegionState.Inside);
        for (Beacon beacon : beacons) {
            BeaconState match = null;
            for (BeaconState state : states) {
                if (state.getKey() != null && beacon.getFacades().contains(state.getKey())) {
                    match = state;
                    break;
                }
            }
            if (match != null) {
                beacon.updateState(match);
            } else {
                beacon.outOfRangeSignal();
            }
        }
    }

    @Override
    public String toString() {
        return "BeaconRegion{" + id + ", " + state + ", " + beacons.size() + " beacons}";
    }
}
