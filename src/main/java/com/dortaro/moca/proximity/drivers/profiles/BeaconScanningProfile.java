/*
 * Fixed sets of beacon scan timing. The constructor takes the foreground wait between scans, the
 * foreground scan length, the background wait and the background scan length, in that order and in
 * milliseconds.
 */
package com.dortaro.moca.proximity.drivers.profiles;

/**
 * Beacon scan timing, in milliseconds: how long each scan lasts and how long the driver waits
 * between scans, in the foreground and in the background.
 */
public enum BeaconScanningProfile {
    /**
     * Scans of 1100 ms back to back in the foreground, and in the background a 10 s scan after
     * each 60 s wait.
     */
    LowLatency(0, 1100, 60000, 10000),
    /**
     * Same as LowLatency in the foreground, but the background wait is 300000 ms, which is 5
     * minutes.
     */
    Balanced(0, 1100, 300000, 10000),
    /**
     * Waits 5000 ms between foreground scans. In the background the wait is 900000 ms, which is 15
     * minutes.
     */
    LowPower(5000, 1100, 900000, 10000);

    private final long foregroundTimeBetweenScans;
    private final long foregroundScanDuration;
    private final long backgroundTimeBetweenScans;
    private final long backgroundScanDuration;

    BeaconScanningProfile(long foregroundTimeBetweenScans, long foregroundScanDuration,
                          long backgroundTimeBetweenScans, long backgroundScanDuration) {
        this.foregroundTimeBetweenScans = foregroundTimeBetweenScans;
        this.foregroundScanDuration = foregroundScanDuration;
        this.backgroundTimeBetweenScans = backgroundTimeBetweenScans;
        this.backgroundScanDuration = backgroundScanDuration;
    }

    public String getName() {
        return name();
    }

    public long getForegroundTimeBetweenScans() {
        return foregroundTimeBetweenScans;
    }

    public long getForegroundScanDuration() {
        return foregroundScanDuration;
    }

    public long getBackgroundTimeBetweenScans() {
        return backgroundTimeBetweenScans;
    }

    public long getBackgroundScanDuration() {
        return backgroundScanDuration;
    }
}
