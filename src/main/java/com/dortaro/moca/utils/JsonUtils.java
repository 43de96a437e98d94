/*
 * Flattens org.json objects and arrays into HashMap, ArrayList and LinkedHashSet values that
 * callers can use without the org.json types. toMap and toJava call each other to walk nested
 * objects and arrays to any depth, turning JSONObject.NULL into Java null. The other methods read
 * a single level.
 */
package com.dortaro.moca.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts JSON values into plain Java maps, lists and sets.
 */
public final class JsonUtils {

    private JsonUtils() { }

    /** Nested objects become maps and arrays become lists; JSON null becomes null. */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // A null object gives an empty map, not null, unlike toStringStringMap, which returns
        // null.
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(json.opt(key)));
        }
        return map;
    }

    /**
     * Gives the same result as toMap.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        return toMap(json);
    }

    private static Object toJava(Object value) {
        // JSONObject.NULL is a sentinel object, not Java null, so both are checked; a key holding
        // JSON null stays in the map with a null value.
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.opt(i)));
            }
            return list;
        }
        // Strings, booleans and numbers pass through unchanged.
        return value;
    }

    /** Every value as text; null for a null object. */
    public static Map<String, String> toStringStringMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into text: a number becomes its decimal text and a nested
            // object its JSON text.
            map.put(key, json.optString(key));
        }
        return map;
    }

    public static Set<String> toStringSet(JSONArray array) {
        // LinkedHashSet keeps the array's order and drops repeats: ["a","b","a"] gives a, b.
        Set<String> set = new LinkedHashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optString(i));
            }
        }
        return set;
    }

    /** The integer under the key, or the default when it is missing or not a number. */
    public static Integer parseInteger(JSONObject json, String key, Integer defaultValue) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Number) {
            // intValue truncates a fractional number: 3.9 gives 3.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Text such as "42" parses to 42, while "4.2" or "abc" fail and fall through to
                // the default.
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }
}
