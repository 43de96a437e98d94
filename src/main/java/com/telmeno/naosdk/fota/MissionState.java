package com.telmeno.naosdk.fota;

/**
 * State of a mission
 */
public enum MissionState {
    /**
     * Mission lifecycle values reported through onMissionStateChanged.
     */
    NON_EXECUTED,
    IN_PROGRESS,
    STOPPED,
    COMPLETED
}
