/*
 * Stores named properties in a map as msgpack Values, encoding every write through
 * PropertyCodec.objectToValue and decoding every read through valueToObject, so the typed getters
 * test the decoded Java object. Most typed getters return null, or a supplied default, when the
 * decoded object has the wrong type, while getContainerProperty throws MOCAException instead.
 * Dimension overloads resolve dim.getName() and use the same map as the String versions. Two
 * constructors adopt an existing map rather than allocating one, so containers built that way
 * share state with their source.
 */
package com.dortaro.moca.core;

import com.dortaro.moca.MOCAException;
import com.dortaro.moca.utils.PropertyCodec;
import com.dortaro.moca.utils.logger.MLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.type.Value;

/**
 * Container to store properties.
 */
public class PropertyContainer implements MOCAPropertyContainer, Serializable {
    /**
     * Keeps the given map itself rather than a copy, so writes through this container change the
     * caller's map and the reverse, and concurrency behaviour is whatever that map provides.
     */
    public PropertyContainer(Map<String, Value> mapToCopy) {
        _properties = mapToCopy;
    }

    /**
     * Create an empty property container
     */
    public PropertyContainer() {
        // ConcurrentHashMap allows concurrent reads and writes but rejects null keys, so a null
        // name makes get, put and containsKey throw NullPointerException.
        _properties = new ConcurrentHashMap<String, Value>();
    }

    /**
     * Create an empty property container with reserved capacity.
     *
     * @param count Number of properties to reserve capacity for
     */
    public PropertyContainer(int count) {
        _properties = new ConcurrentHashMap<String, Value>(count);
    }

    /**
     * Create a container sharing the properties of another container
     */
    public PropertyContainer(PropertyContainer pc) {
        // Shares pc's backing map, so each container sees the other's changes and the two compare
        // equal.
        _properties = pc._properties;
    }

    public static PropertyContainer fromObjectMap(Map<String, Object> o) {
        // Sized to the source map; each value goes through setProperty, so it is encoded like any
        // other write.
        PropertyContainer result = new PropertyContainer(o.size());
        for (Map.Entry<String, Object> item : o.entrySet()) {
            result.setProperty(item.getKey(), item.getValue());
        }

        return result;
    }

    @Override
    public Boolean getBoolProperty(String name) {
        Object value = getProperty(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else {
            return null;
        }
    }

    public Double getDoubleProperty(Dimension dim) {
        return getDoubleProperty(dim.getName());
    }

    @Override
    public Double getDoubleProperty(String name) {
        Object value = getProperty(name);
        // Any Number is converted, e.g. a decoded Integer 5 gives 5.0; a String such as "5" is not
        // parsed and gives null.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else {
            return null;
        }
    }

    @Override
    public Float getFloatProperty(String name) {
        Object value = getProperty(name);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        } else {
            return null;
        }
    }

    public Long getLongProperty(Dimension dim) {
        Object value = getProperty(dim.getName());
        if (value == null) {
            return null;
        } else if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else {
            return null;
        }
    }

    @Override
    public Long getLongProperty(String name) {
        Object value = getProperty(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else {
            return null;
        }
    }

    @Override
    public Integer getIntegerProperty(String name) {
        Object value = getProperty(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        } else {
            return null;
        }
    }

    public long getLongProperty(String name, long defaultValue) {
        Object value = getProperty(name);

        // Same Long/Integer rule as the Dimension overload, so a decoded 3.7 yields defaultValue
        // rather than 3.
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Integer) {
            return Long.valueOf(((Integer) value).intValue());
        } else {
            return defaultValue;
        }
    }

    public long getLongProperty(Dimension dim, long defaultValue) {
        return getLongProperty(dim.getName(), defaultValue);
    }

    @Override
    public String getStringProperty(String name) {
        Object value = getProperty(name);
        // Any non-null decoded object is rendered with toString, e.g. a decoded Integer 42 returns
        // "42".
        if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }

    public String getStringProperty(String name, String defaultValue) {
        Object value = getProperty(name);
        if (value != null) {
            return value.toString();
        } else {
            return defaultValue;
        }
    }

    public String getStringProperty(Dimension dim) {
        String strDimension = dim.getName();
        return getStringProperty(strDimension);
    }

    public PropertyContainer getContainerProperty(String name) {
        Object value = getProperty(name);
        // The result is a new container built by re-encoding each map entry through fromObjectMap,
        // so writes to it are not stored back under name.
        if (value instanceof Map) {
            //cast unchecked
            Map<String, Object> r = (Map<String, Object>) value;

            return fromObjectMap(r);
        } else {
            // Unlike the other getters, a value that does not decode to a Map throws rather than
            // returning null.
            throw new MOCAException(MOCAException.ErrorCode.InvalidDataType, "Expected property container for key " + name);
        }
    }

    @Override
    public Object[] getArrayProperty(String name) {
        Object value = getProperty(name);
        if (value != null && value.getClass().isArray()) {
            return (Object[]) value;
        } else {
            return null;
        }
    }

    @Override
    public String[] getStringArrayProperty(String name) {
        Object value = getProperty(name);
        if (value != null && value.getClass().isArray()) {
            Object[] array = (Object[]) value;
            // Copies into a new String[]; Arrays.copyOf throws ArrayStoreException if any element
            // is not a String, e.g. an array holding a number.
            return Arrays.copyOf(array, array.length, String[].class);
        } else {
            return null;
        }
    }

    public Map<String, Object> getMapProperty(String name) {
        Object value = getProperty(name);
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            return map;
        } else {
            return null;
        }
    }

    @Override
    public boolean containsProperty(String name) {
        // Checks the raw map without decoding, so a name counts as present whatever its stored
        // Value is.
        return _properties.containsKey(name);
    }

    public boolean containsProperty(Dimension property) {
        String dimensionName = property.getName();
        return _properties.containsKey(dimensionName);
    }

    @Override
    public Set<String> propertySet() {
        // Returns the map's live key view, so later additions and removals show up in it, and
        // removing a key from it removes that property.
        return _properties.keySet();
    }

    @Override
    public void setProperty(String name, Object value) {
        // Keeps the map holding only encoded Values; put replaces any earlier value under the same
        // name.
        Value converted = PropertyCodec.objectToValue(value);
        _properties.put(name, converted);
    }

    @Override
    public Object getProperty(String name) {
        Value value = _properties.get(name);
        // Decodes on each call, so callers get the codec's Java representation rather than the
        // stored Value.
        return PropertyCodec.valueToObject(value);
    }

    public Object getProperty(Dimension property) {
        String strDimension = property.getName();
        return getProperty(strDimension);
    }

    public void setProperty(Dimension property, Object value) {
        Value converted = PropertyCodec.objectToValue(value);
        _properties.put(property.getName(), converted);
    }

    public Date getDateProperty(Dimension dim, Date defaultValue) {
        Object value = getProperty(dim.getName());
        if (value == null) {
            return defaultValue;
        } else if (value instanceof Long) {
            // A Long is read as milliseconds since the epoch, e.g. 86400000 gives one day after
            // it; an Integer or any other type falls back to defaultValue.
            return new Date((Long) value);
        } else if (value instanceof Date) {
            return (Date) value;
        } else {
            return defaultValue;
        }
    }

    public void putAll(PropertyContainer toCopy) {
        // Copies the already encoded Values as they are, without passing them through
        // PropertyCodec, and overwrites names present in both.
        _properties.putAll(toCopy._properties);
    }

    public void putAll(Map<String, Object> src) {
        for (Map.Entry<String, Object> entry : src.entrySet()) {
            // Encodes each entry through setProperty, unlike the PropertyContainer overload, which
            // copies Values directly.
            setProperty(entry.getKey(), entry.getValue());
        }
    }

    public Map<String, Value> asValueMap() {
        // Exposes the backing map itself; changes made through it bypass PropertyCodec, and
        // entries must already be Values.
        return _properties;
    }

    public int size() {
        return _properties.size();
    }

    private JSONObject asJsonObjectSafe() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Value> entry : _properties.entrySet()) {
            final String key = entry.getKey();
            final Value value = entry.getValue();
            // Each entry is written as the Value's toString text, so numbers and nested maps
            // become JSON strings rather than native JSON types.
            json.put(key, value.toString());
        }
        return json;
    }

    public JSONObject asJsonObject() {
        try {
            return asJsonObjectSafe();
        } catch (JSONException e) {
            MLog.e("Error while serializing property container to JSON: " + e.getMessage());
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder("{\n");
        for (String key : _properties.keySet()) {
            // Looks each key up again and prints its encoded Value, giving one "name = value" line
            // per property inside braces.
            buf.append(key).append(" = ").append(_properties.get(key)).append("\n");
        }
        buf.append("}\n");
        return buf.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PropertyContainer)) return false;

        PropertyContainer that = (PropertyContainer) o;

        // Equality, like hashCode, depends only on the backing map's contents, so containers
        // holding the same encoded entries are equal even when built separately.
        if (_properties != null ? !_properties.equals(that._properties) : that._properties != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return _properties != null ? _properties.hashCode() : 0;
    }

    /**
     * Assigned once in a constructor; whether it is a new ConcurrentHashMap or a map shared with a
     * caller or another container depends on which constructor ran.
     */
    private Map<String, Value> _properties;
}
