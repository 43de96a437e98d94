/*
 * Holds a double; every operation converts the argument through asDouble and returns either a new
 * DoubleValue or one of the shared TRUE and FALSE constants. Truthiness means "not zero".
 */
package com.dortaro.moca.segments.values;

import com.dortaro.moca.segments.evaluation.EvaluationException;

public class DoubleValue extends Value {

    private final double value;

    public DoubleValue(double val) {
        super(Type.Double);
        this.value = val;
    }

    @Override
    public Value add(Value arg) throws EvaluationException {
        // Adding a LongValue 2 argument to 1.5 gives 3.5; a StringValue argument is parsed, so "x"
        // throws NumberFormatException.
        return new DoubleValue(value + arg.asDouble());
    }
    
    @Override
    public double asDouble() {
        return value;
    }

    @Override
    public long asLong() {
        // The cast truncates toward zero: 3.7 gives 3 and -3.7 gives -3.
        return (long) value;
    }

    @Override
    public Value divideBy(Value arg) throws EvaluationException {
        // Division by zero does not throw: 1.0 / 0 gives Infinity and 0.0 / 0 gives NaN.
        return new DoubleValue (value / arg.asDouble());
    }
    
    public double getValue() {
        return value;
    }

    @Override
    public Value isEqualTo(Value arg) throws EvaluationException {
        // The comparison is exact, so a value computed as 0.1 + 0.2 is not equal to 0.3.
        return value == arg.asDouble() ? TRUE : FALSE;
    }

    @Override
    public boolean isFalse() {
        return value == 0;
    }

    @Override
    public Value isGreaterOrEqualTo(Value arg) throws EvaluationException {
        return value >= arg.asDouble() ? TRUE : FALSE;
    }

    @Override
    public Value isGreaterThan(Value arg) throws EvaluationException {
        return value > arg.asDouble() ? TRUE : FALSE;
    }

    @Override
    public Value isLessOrEqualTo(Value arg) throws EvaluationException {
        return value <= arg.asDouble() ? TRUE : FALSE;
    }

    @Override
    public Value isLessThan(Value arg) throws EvaluationException {
        return value < arg.asDouble() ? TRUE : FALSE;
    }

    @Override
    public Value isNotEqualTo(Value arg) throws EvaluationException {
        return value == arg.asDouble() ? FALSE : TRUE;
    }

    @Override
    public boolean isTrue() {
        // NaN is not zero, so it counts as true here, and isFalse returns false for it.
        return value != 0;
    }

    @Override
    public Value multBy(Value arg) throws EvaluationException {
        return new DoubleValue(value * arg.asDouble());
    }

    @Override
    public Value subtract(Value arg) throws EvaluationException {
        return new DoubleValue(value - arg.asDouble());
    }

    @Override
    public Object toObject() {
        return value;
    }

    @Override
    public String toString() {
        // Uses Java's double format, e.g. 3 becomes "3.0" and large values such as 1e7 become
        // "1.0E7".
        return String.valueOf(value).replace(',', '.');
    }
}
