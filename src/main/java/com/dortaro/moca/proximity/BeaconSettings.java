/*
 * Wraps the key/value map that JsonUtils.toMap builds from a JSON object. The private constructor
 * means instances come only from fromJson, and the map is exposed only through toString.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.utils.JsonUtils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Per-beacon settings sent with the campaign data.
 */
public class BeaconSettings {
    private final Map<String, Object> values;

    private BeaconSettings(Map<String, Object> values) {
        this.values = values;
    }

    public static BeaconSettings fromJson(JSONObject json) {
        return new BeaconSettings(JsonUtils.toMap(json));
    }

    @Override
    public String toString() {
        return "BeaconSettings" + values;
    }
}
