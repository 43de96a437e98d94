/*
 * All callbacks are abstract, so a listener must subclass this and implement each one; missions
 * and beacons are identified by integer ids, with the state, version or signal value passed
 * alongside.
 */
package com.telmeno.naosdk.fota;

import java.util.ArrayList;

/**
 * Progress of the beacon configuration missions.
 */
public abstract class IBeaconConfListener {
    public abstract void onMissionsFound(ArrayList<BeaconConfMission> missions);

    public abstract void onMissionStateChanged(int missionId, MissionState state);

    public abstract void onBeaconVersionFound(int beaconId, BluespotVersion version);

    public abstract void onBeaconStateChanged(int beaconId, BeaconState state);

    public abstract void onBeaconFlashLostDetected(int beaconId);

    public abstract void onBeaconRSSIChanged(int beaconId, int rssi);

    public abstract void onBeaconsSeen(int beaconsSeenCount);
}
