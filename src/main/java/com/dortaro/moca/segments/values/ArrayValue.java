/*
 * Wraps an array of Values so that arrays can be compared element by element and searched for a
 * member; each test relies on the elements' own isEqualTo.
 */
package com.dortaro.moca.segments.values;

import com.dortaro.moca.segments.evaluation.EvaluationException;

import java.util.Arrays;

public class ArrayValue extends Value {

    private final Value[] values;

    public ArrayValue(Value[] value) {
        super(Type.Array);
        this.values = value;
    }

    /**
     * Returns TRUE as soon as any element's isEqualTo yields the shared TRUE constant by identity;
     * an empty array gives FALSE.
     */
    @Override
    public Value contains(Value arg) throws EvaluationException {
        for(Value value : values) {
            Value ret = value.isEqualTo(arg);
            if(ret == Value.TRUE) {
                return Value.TRUE;
            }
        }

        return Value.FALSE;
    }

    public Value[] getValues() {
        return values;
    }

    @Override
    public Value isEqualTo(Value arg) throws EvaluationException {
        if(!(arg instanceof ArrayValue)) {
            return Value.FALSE;
        }

        ArrayValue aval = (ArrayValue) arg;
        Value[] otherValues = aval.values;

        if(values.length != otherValues.length) {
            return Value.FALSE;
        }

        // Only a result identical to FALSE ends the loop; any other result counts as a match, and
        // two empty arrays are equal.
        for (int i = 0; i < values.length; i++) {
            Value ret = values[i].isEqualTo(otherValues[i]);
            if (ret == Value.FALSE) {
                return Value.FALSE;
            }
        }

        return Value.TRUE;
    }

    @Override
    public Value isNotEqualTo(Value arg) throws EvaluationException {
        Value val = isEqualTo(arg);
        return (val == Value.TRUE)? Value.FALSE : Value.TRUE;
    }

    @Override
    public Object toObject() {
        // Converts each element in turn, so nested arrays become nested Object arrays.
        Object[] val = new Object[values.length];
        for(int i = 0; i < val.length; i++) {
            val[i] = values[i].toObject();
        }

        return val;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
