package com.dortaro.moca.proximity;

import java.util.UUID;

/**
 * The iBeacon identity of a beacon. Its key is "uuid;major;minor;" in lower case, the form the
 * beacon driver builds from a scanned beacon.
 */
public class IBeaconData {
    private final UUID uuid;
    private final int major;
    private final int minor;

    private IBeaconData(UUID uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getKey() {
        return String.valueOf(uuid).toLowerCase() + ";" + major + ";" + minor + ";";
    }

    public static class Builder {
        private UUID uuid;
        private int major = -1;
        private int minor = -1;

        /** An empty or malformed UUID leaves it null. */
        public Builder uuid(String uuid) {
            try {
                this.uuid = UUID.fromString(uuid);
            } catch (Exception e) {
                this.uuid = null;
            }
            return this;
        }

        public Builder major(int major) { this.major = major; return this; }

        public Builder minor(int minor) { this.minor = minor; return this; }

        public IBeaconData build() {
            return new IBeaconData(uuid, major, minor);
        }
    }
}
