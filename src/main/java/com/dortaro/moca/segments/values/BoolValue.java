/*
 * Holds a boolean that acts as 1 or 0 in arithmetic with other values, while arithmetic between
 * two bools stays logical: add acts as OR, multBy as AND and subtract as "this and not arg".
 * Comparisons go through the argument's isTrue and isFalse.
 */
package com.dortaro.moca.segments.values;

import com.dortaro.moca.segments.evaluation.EvaluationException;

public class BoolValue extends Value {

    private final boolean value;

    public BoolValue(boolean val) {
        super(Type.Bool);
        this.value = val;
    }

    public static Value of(boolean val) {
        return new BoolValue(val);
    }

    @Override
    public Value add(Value arg) throws EvaluationException {
        if(arg instanceof BoolValue) {
            return (this.value || ((BoolValue)arg).value) ? Value.TRUE : Value.FALSE;
        }

        // Any other argument is turned into a double, e.g. true + LongValue 2 gives DoubleValue
        // 3.0; a StringValue that is not a number throws NumberFormatException here.
        return new DoubleValue(this.asDouble() + arg.asDouble());
    }

    @Override
    public double asDouble() {
        return value? 1. : 0.;
    }

    @Override
    public long asLong() {
        return value? 1 : 0;
    }

    @Override
    public Value divideBy(Value arg) throws EvaluationException {
        // Always numeric, even for two bools: true / false gives 1.0 / 0.0, which is Infinity.
        return new DoubleValue(this.asDouble() / arg.asDouble());
    }

    @Override
    public Value isEqualTo(Value arg) throws EvaluationException {
        // Equality follows truthiness, so true equals LongValue 5 or StringValue "yes", and false
        // equals a NullValue, whose isFalse is true.
        return (value && arg.isTrue() || (!value && arg.isFalse())) ? Value.TRUE : Value.FALSE;
    }

    @Override
    public boolean isFalse() {
        return !value;
    }

    @Override
    public Value isNotEqualTo(Value arg) throws EvaluationException {
        return (value && arg.isFalse() || (!value && arg.isTrue())) ? Value.TRUE : Value.FALSE;
    }

    @Override
    public boolean isTrue() {
        return value;
    }

    public boolean isValue() {
        return value;
    }

    @Override
    public Value multBy(Value arg) throws EvaluationException {
        if(arg instanceof BoolValue) {
            return (this.value && ((BoolValue)arg).value)? Value.TRUE : Value.FALSE;
        }

        return new DoubleValue(this.asDouble() * arg.asDouble());
    }

    @Override
    public Value subtract(Value arg) throws EvaluationException {
        if(arg instanceof BoolValue) {
            // E.g. true - false gives TRUE, while true - true and false - anything give FALSE.
            return (this.value && !((BoolValue)arg).value)? Value.TRUE : Value.FALSE;
        }

        return new DoubleValue(this.asDouble() - arg.asDouble());
    }

    @Override
    public Object toObject() {
        return value;
    }

    @Override
    public String toString() {
        return value? "true":"false";
    }

    @Override
    public boolean isBool() {
        return true;
    }
}
