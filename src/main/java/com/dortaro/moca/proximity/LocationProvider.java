package com.dortaro.moca.proximity;

import org.json.JSONObject;

/**
 * The indoor location provider of a place: which kind of location it gives and the key that opens
 * it.
 */
public class LocationProvider {

    public enum LocationType { IndoorLocation, Proximity }

    private final LocationType locationType;
    private final String accessKey;

    public LocationProvider(LocationType locationType, String accessKey) {
        this.locationType = locationType;
        this.accessKey = accessKey;
    }

    /** {"type": "IndoorLocation"|"Proximity", "accessKey": "..."}; null without an object. */
    public static LocationProvider fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        LocationType type = "Proximity".equalsIgnoreCase(json.optString("type"))
                ? LocationType.Proximity : LocationType.IndoorLocation;
        String key = json.optString("accessKey", null);
        return new LocationProvider(type, key);
    }

    public LocationType getLocationType() {
        return locationType;
    }

    public String getAccessKey() {
        return accessKey;
    }
}
