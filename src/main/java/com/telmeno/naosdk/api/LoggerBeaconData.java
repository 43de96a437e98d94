/*
 * Immutable record of one beacon reading: a long timestamp, a long bssid and an int rssi, all
 * final primitives.
 */
package com.telmeno.naosdk.api;

public final class LoggerBeaconData {
    public final long timestamp;
    public final long bssid;
    public final int rssi;

    public LoggerBeaconData(
            long timestamp,
            long bssid,
            int rssi) {
        this.timestamp = timestamp;
        this.bssid = bssid;
        this.rssi = rssi;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getBssid() {
        return this.bssid;
    }

    public int getRssi() {
        return this.rssi;
    }

    /**
     * For example, timestamp 10, bssid 42 and rssi -70 print as
     * LoggerBeaconData{timestamp=10,bssid=42,rssi=-70}; bssid is printed in decimal.
     */
    @Override public String toString() {
        return "LoggerBeaconData{" +
                "timestamp=" + this.timestamp +
                "," + "bssid=" + this.bssid +
                "," + "rssi=" + this.rssi + "}";
    }
}
