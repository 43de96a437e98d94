/*
 * Turns the operands of segment expressions into typed values: create converts plain Java, JSON,
 * location and lazy collection objects into Value subclasses, recursing into arrays and
 * collections element by element. The base class answers every operator and conversion with an
 * EvaluationException that names the operation and the value's type, so any operator a subclass
 * does not override fails instead of giving a result. By default, the truth, null and type tests
 * describe a non-null, non-bool value that counts as true.
 */
package com.dortaro.moca.segments.values;

import android.location.Location;

import com.dortaro.moca.core.history.LazyCacheableCollection;
import com.dortaro.moca.location.geojson.GeoJsonObject;
import com.dortaro.moca.segments.evaluation.EvaluationException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;

/**
 * A typed value of a segment expression. Each subclass implements the operators that make sense
 * for its type; any other operator fails with an EvaluationException.
 */
public abstract class Value {

    /**
     * The tag stored in each value and quoted in unsupported-operation messages.
     */
    public enum Type { Null, Bool, Long, Double, String, Array, LazySet, Spatial }

    /**
     * Shared instances: create returns these for booleans and null instead of building new
     * objects.
     */
    public static final Value TRUE = new BoolValue(true);
    public static final Value FALSE = new BoolValue(false);
    public static final Value NULL = new NullValue();

    private final Type type;

    protected Value(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    /**
     * Wraps a Java value: null gives NULL, booleans, whole numbers, other numbers and text their
     * own types, a date its milliseconds, arrays and collections an ArrayValue, a location or
     * GeoJSON object a SpatialValue and a lazy collection a LazyCollectionValue.
     */
    public static Value create(Object o) throws EvaluationException {
        // JSONObject.NULL, the JSON library's null marker, maps to NULL too, so a null element of
        // a JSONArray becomes NULL.
        if (o == null || o == JSONObject.NULL) {
            return NULL;
        } else if (o instanceof Value) {
            return (Value) o;
        } else if (o instanceof Boolean) {
            return ((Boolean) o) ? TRUE : FALSE;
        } else if (o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte) {
            // Whole-number boxes are tested before the general Number case; e.g. Integer 5 gives
            // LongValue 5, while Float 1.5f falls through to DoubleValue 1.5.
            return new LongValue(((Number) o).longValue());
        } else if (o instanceof Number) {
            return new DoubleValue(((Number) o).doubleValue());
        } else if (o instanceof String) {
            return new StringValue((String) o);
        } else if (o instanceof Date) {
            return new LongValue(((Date) o).getTime());
        } else if (o instanceof Value[]) {
            // This test must come before the Object[] test, since a Value[] is also an Object[];
            // the array goes to ArrayValue with no conversion of its elements.
            return new ArrayValue((Value[]) o);
        } else if (o instanceof Object[]) {
            // Other arrays go through the Collection branch below; e.g. {1, "a"} becomes an
            // ArrayValue of LongValue 1 and StringValue "a".
            return create(java.util.Arrays.asList((Object[]) o));
        } else if (o instanceof Collection) {
            Collection<?> items = (Collection<?>) o;
            // The array is sized from size() up front and filled in iteration order, each element
            // converted by a recursive create, so nested lists become nested ArrayValues.
            Value[] values = new Value[items.size()];
            int i = 0;
            for (Object item : items) {
                values[i++] = create(item);
            }
            return new ArrayValue(values);
        } else if (o instanceof JSONArray) {
            JSONArray array = (JSONArray) o;
            Value[] values = new Value[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = create(array.opt(i));
            }
            return new ArrayValue(values);
        } else if (o instanceof LazyCacheableCollection) {
            return new LazyCollectionValue((LazyCacheableCollection) o);
        } else if (o instanceof Location) {
            return new SpatialValue((Location) o);
        } else if (o instanceof GeoJsonObject) {
            return new SpatialValue((GeoJsonObject) o);
        }
        // Reached for any other class; o cannot be null here because null already returned at the
        // top.
        throw new EvaluationException("Unsupported value type " + o.getClass().getName());
    }

    public static Value create(Value[] values) {
        return new ArrayValue(values);
    }

    /**
     * Builds the exception without throwing it, so callers write throw unsupported(...); e.g. type
     * Long and operation within give "Operation within is not supported for Long".
     */
    private EvaluationException unsupported(String operation) {
        return new EvaluationException("Operation " + operation + " is not supported for " + type);
    }

    public abstract Object toObject();

    /** Every value but null, false, zero and falsy text is true. */
    public boolean isTrue() {
        // The base default is true for any value; isFalse below derives from this, so overriding
        // isTrue alone changes both.
        return true;
    }

    public boolean isFalse() throws EvaluationException {
        return !isTrue();
    }

    public boolean isNull() {
        return false;
    }

    public boolean isBool() {
        return false;
    }

    public boolean isLong() {
        return false;
    }

    public boolean isSpatial() {
        return false;
    }

    public double asDouble() throws EvaluationException {
        throw unsupported("asDouble");
    }

    public long asLong() throws EvaluationException {
        throw unsupported("asLong");
    }

    public GeoJsonObject asSpatial() throws EvaluationException {
        // Resolved by an instanceof check here instead of an override, so only a SpatialValue
        // yields its GeoJSON object.
        if (this instanceof SpatialValue) {
            return ((SpatialValue) this).getValue();
        }
        throw unsupported("asSpatial");
    }

    public Value add(Value arg) throws EvaluationException {
        throw unsupported("add");
    }

    public Value subtract(Value arg) throws EvaluationException {
        throw unsupported("subtract");
    }

    public Value multBy(Value arg) throws EvaluationException {
        throw unsupported("multBy");
    }

    public Value divideBy(Value arg) throws EvaluationException {
        throw unsupported("divideBy");
    }

    public Value isEqualTo(Value arg) throws EvaluationException {
        throw unsupported("isEqualTo");
    }

    public Value isNotEqualTo(Value arg) throws EvaluationException {
        throw unsupported("isNotEqualTo");
    }

    public Value isLessThan(Value arg) throws EvaluationException {
        throw unsupported("isLessThan");
    }

    public Value isLessOrEqualTo(Value arg) throws EvaluationException {
        throw unsupported("isLessOrEqualTo");
    }

    public Value isGreaterThan(Value arg) throws EvaluationException {
        throw unsupported("isGreaterThan");
    }

    public Value isGreaterOrEqualTo(Value arg) throws EvaluationException {
        throw unsupported("isGreaterOrEqualTo");
    }

    public Value isLike(Value arg) throws EvaluationException {
        throw unsupported("isLike");
    }

    public Value matches(Value arg) throws EvaluationException {
        throw unsupported("matches");
    }

    public Value startsWith(Value arg) throws EvaluationException {
        throw unsupported("startsWith");
    }

    public Value endsWith(Value arg) throws EvaluationException {
        throw unsupported("endsWith");
    }

    public Value contains(Value arg) throws EvaluationException {
        throw unsupported("contains");
    }

    public Value within(Value arg) throws EvaluationException {
        throw unsupported("within");
    }

    public Value intersects(Value arg) throws EvaluationException {
        throw unsupported("intersects");
    }

    public Value disjoint(Value arg) throws EvaluationException {
        throw unsupported("disjoint");
    }
}
