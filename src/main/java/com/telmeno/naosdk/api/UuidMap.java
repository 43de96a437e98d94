/*
 * Groups two string-keyed maps: uuids to TSENSORBLEUUID categories, and options from string to
 * string.
 */
package com.telmeno.naosdk.api;

import java.util.HashMap;

public final class UuidMap {
    public final HashMap<String, TSENSORBLEUUID> uuids;
    public final HashMap<String, String> options;

    /**
     * Keeps the caller's HashMaps themselves, not copies; the getters return those same maps, so
     * changes made through either side are shared.
     */
    public UuidMap(
            HashMap<String, TSENSORBLEUUID> uuids,
            HashMap<String, String> options) {
        this.uuids = uuids;
        this.options = options;
    }

    public HashMap<String, TSENSORBLEUUID> getUuids() {
        return this.uuids;
    }

    public HashMap<String, String> getOptions() {
        return this.options;
    }

    @Override public String toString() {
        return "UuidMap{" +
                "uuids=" + this.uuids +
                "," + "options=" + this.options + "}";
    }
}
