package com.dortaro.moca.proximity;

/**
 * The device's state toward a region. JustWentOutside marks an exit that a trigger has already
 * seen.
 */
public enum MOCARegionState {
    Unknown, Inside, Outside, JustWentOutside
}
