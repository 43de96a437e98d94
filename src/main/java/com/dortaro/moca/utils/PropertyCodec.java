/*
 * Translates property values between plain Java objects and msgpack Value trees in both
 * directions. objectToValue dispatches on the runtime type and recurses through arrayToValue and
 * mapToValue for containers, falling back to the object's toString. valueToObject walks a Value
 * back the same way, so a round trip loses the original Java types.
 */
package com.dortaro.moca.utils;

import com.dortaro.moca.core.PropertyContainer;

import org.msgpack.type.Value;
import org.msgpack.type.ValueFactory;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts property values to and from MessagePack values. Integers come back as Long, other
 * numbers as Double, arrays and collections as Object[], maps as Map, and a date as its
 * milliseconds.
 */
public final class PropertyCodec {

    private PropertyCodec() { }

    public static Value objectToValue(Object o) {
        if (o == null) {
            return ValueFactory.createNilValue();
        } else if (o instanceof Value) {
            return (Value) o;
        } else if (o instanceof String) {
            return ValueFactory.createRawValue((String) o);
        } else if (o instanceof Boolean) {
            return ValueFactory.createBooleanValue((Boolean) o);
        } else if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return ValueFactory.createIntegerValue(((Number) o).longValue());
        } else if (o instanceof Number) {
            return ValueFactory.createFloatValue(((Number) o).doubleValue());
        } else if (o instanceof Date) {
            // A date is stored as plain epoch milliseconds, so decoding cannot tell it from any
            // other integer.
            return ValueFactory.createIntegerValue(((Date) o).getTime());
        } else if (o instanceof byte[]) {
            return ValueFactory.createRawValue((byte[]) o);
        } else if (o instanceof PropertyContainer) {
            return mapToValue(((PropertyContainer) o).asValueMap());
        } else if (o instanceof Map) {
            return mapToValue((Map<?, ?>) o);
        } else if (o instanceof Collection) {
            return arrayToValue(((Collection<?>) o).toArray());
        } else if (o.getClass().isArray()) {
            Object[] items = new Object[Array.getLength(o)];
            for (int i = 0; i < items.length; i++) {
                items[i] = Array.get(o, i);
            }
            return arrayToValue(items);
        }
        return ValueFactory.createRawValue(o.toString());
    }

    private static Value arrayToValue(Object[] items) {
        Value[] values = new Value[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = objectToValue(items[i]);
        }
        return ValueFactory.createArrayValue(values);
    }

    private static Value mapToValue(Map<?, ?> map) {
        // Keys and values alternate in one flat array (key0, value0, key1, value1), so the array
        // is twice the entry count.
        Value[] kvs = new Value[map.size() * 2];
        int i = 0;
        for (Map.Entry<?, ?> e : map.entrySet()) {
            // Every key becomes text through String.valueOf, so the integer key 5 and the string
            // "5" encode the same.
            kvs[i++] = ValueFactory.createRawValue(String.valueOf(e.getKey()));
            kvs[i++] = objectToValue(e.getValue());
        }
        return ValueFactory.createMapValue(kvs);
    }

    public static Object valueToObject(Value v) {
        if (v == null || v.isNilValue()) {
            return null;
        } else if (v.isBooleanValue()) {
            return v.asBooleanValue().getBoolean();
        } else if (v.isIntegerValue()) {
            return v.asIntegerValue().getLong();
        } else if (v.isFloatValue()) {
            return v.asFloatValue().getDouble();
        } else if (v.isRawValue()) {
            // Raw values are always decoded as strings, so a byte[] encoded above comes back as a
            // String.
            return v.asRawValue().getString();
        } else if (v.isArrayValue()) {
            List<Value> list = v.asArrayValue();
            Object[] items = new Object[list.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = valueToObject(list.get(i));
            }
            return items;
        } else {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<Value, Value> e : v.asMapValue().entrySet()) {
                map.put(String.valueOf(valueToObject(e.getKey())), valueToObject(e.getValue()));
            }
            return map;
        }
    }
}
