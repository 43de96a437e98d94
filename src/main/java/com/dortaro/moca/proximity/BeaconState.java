/*
 * Holds one immutable beacon reading assembled through Builder, whose defaults fill what the
 * caller leaves unset: accuracy -1, Unknown proximity, rssi 0 and Inside region state. Telemetry
 * fields are gathered loose in the builder and packed into an EddyStoneTLM only when a TLM version
 * was given. EddyStoneTLM then converts the raw frame values into Celsius and milliseconds on
 * read.
 */
package com.dortaro.moca.proximity;

/**
 * One reading of a beacon: its key, distance, proximity, signal strength, region state and the
 * Eddystone telemetry it sent, if any. A reading is Inside unless built otherwise.
 */
public class BeaconState {

    private final String key;
    private final double accuracy;
    private final MOCAProximity proximity;
    private final int rssi;
    private final MOCARegionState regionState;
    private final EddyStoneTLM eddystoneTlmData;

    private BeaconState(Builder b) {
        this.key = b.key;
        this.accuracy = b.accuracy;
        this.proximity = b.proximity;
        this.rssi = b.rssi;
        this.regionState = b.regionState;
        // Without a version no telemetry object exists, so getEddystoneTlmData returns null even
        // when battery or temperature were set.
        this.eddystoneTlmData = b.tlmVersion == null ? null
                : new EddyStoneTLM(b.tlmVersion, b.batteryMilliVolts, b.temperature, b.pduCount, b.uptimeDs);
    }

    public String getKey() {
        return key;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public MOCAProximity getProximity() {
        return proximity;
    }

    public int getRssi() {
        return rssi;
    }

    public MOCARegionState getRegionState() {
        return regionState;
    }

    public EddyStoneTLM getEddystoneTlmData() {
        return eddystoneTlmData;
    }

    /**
     * Eddystone telemetry frame: version, battery in mV, temperature (8.8 fixed point), packets
     * sent and uptime in tenths of a second.
     */
    public static class EddyStoneTLM {
        private final long version;
        private final long batteryMilliVolts;
        private final long temperature;
        private final long pduCount;
        private final long uptimeDs;

        EddyStoneTLM(Long version, Long batteryMilliVolts, Long temperature, Long pduCount, Long uptimeDs) {
            this.version = version;
            // Missing telemetry fields become 0, so a frame with no battery reading fails
            // isDataValid.
            this.batteryMilliVolts = batteryMilliVolts == null ? 0 : batteryMilliVolts;
            this.temperature = temperature == null ? 0 : temperature;
            this.pduCount = pduCount == null ? 0 : pduCount;
            this.uptimeDs = uptimeDs == null ? 0 : uptimeDs;
        }

        /** Unencrypted telemetry (version 0) with a battery reading. */
        public boolean isDataValid() {
            return version == 0 && batteryMilliVolts > 0;
        }

        public double getVersion() {
            return version;
        }

        public int getBatteryMilliVolts() {
            // A plain cast narrows the long to int; values above Integer.MAX_VALUE wrap around.
            return (int) batteryMilliVolts;
        }

        public double getTempCelsius() {
            // The low 16 bits are read as signed 8.8 fixed point: 0x1880 (6272) gives 24.5, and
            // 0xFF80 becomes short -128 and gives -0.5.
            return ((short) temperature) / 256.0;
        }

        public int getPduCount() {
            return (int) pduCount;
        }

        public long getUptimeMs() {
            // The uptime is counted in tenths of a second, so it is multiplied by 100: 12345 ds
            // gives 1234500 ms.
            return uptimeDs * 100;
        }

        @Override
        public String toString() {
            return "TLM{version=" + version + ", battery=" + batteryMilliVolts + "mV, temp=" + getTempCelsius()
                    + "C, pdu=" + pduCount + ", uptime=" + getUptimeMs() + "ms}";
        }
    }

    public static class Builder {
        private String key;
        /**
         * -1 marks an unknown distance; accuracy(null) resets the value to -1 as well.
         */
        private double accuracy = -1;
        private MOCAProximity proximity = MOCAProximity.Unknown;
        private int rssi;
        /**
         * Readings are Inside by default; unknownState and BeaconRegion's exit handling set a
         * different state explicitly.
         */
        private MOCARegionState regionState = MOCARegionState.Inside;
        private Long tlmVersion;
        private Long batteryMilliVolts;
        private Long temperature;
        private Long pduCount;
        private Long uptimeDs;

        public Builder key(String key) { this.key = key; return this; }

        public Builder accuracy(Double accuracy) { this.accuracy = accuracy == null ? -1 : accuracy; return this; }

        public Builder proximity(MOCAProximity proximity) { this.proximity = proximity; return this; }

        public Builder rssi(int rssi) { this.rssi = rssi; return this; }

        public Builder regionState(MOCARegionState regionState) { this.regionState = regionState; return this; }

        public Builder tlmVersion(Long v) { this.tlmVersion = v; return this; }

        public Builder batteryMilliVolts(Long v) { this.batteryMilliVolts = v; return this; }

        /**
         * Takes the raw fixed-point value, not degrees; getTempCelsius divides it by 256.
         */
        public Builder temperatureCelsius(Long v) { this.temperature = v; return this; }

        public Builder pduCount(Long v) { this.pduCount = v; return this; }

        public Builder uptimeDs(Long v) { this.uptimeDs = v; return this; }

        /** A reading that puts the beacon back to an unknown state. */
        public static BeaconState unknownState(String key) {
            return new Builder().key(key).regionState(MOCARegionState.Unknown).build();
        }

        public BeaconState build() {
            return new BeaconState(this);
        }
    }
}
