/*
 * Holds a long and keeps integer arithmetic and comparison while the argument is a long or a bool
 * (counted as 1 or 0), switching to double for any other argument. Results are new LongValue or
 * DoubleValue objects, or the shared TRUE and FALSE constants.
 */
package com.dortaro.moca.segments.values;

import com.dortaro.moca.segments.evaluation.EvaluationException;

public class LongValue extends Value {

    private final long value;

    public LongValue(long val) {
        super(Type.Long);
        this.value = val;
    }

    @Override
    public Value add(Value arg) throws EvaluationException {
        // E.g. 2 + LongValue 3 gives LongValue 5, 2 + true gives LongValue 3, and 2 + DoubleValue
        // 0.5 gives DoubleValue 2.5; long sums wrap on overflow, so Long.MAX_VALUE + 1 gives
        // Long.MIN_VALUE.
        return (arg.isLong() || arg.isBool()) ? new LongValue(value + arg.asLong()) : new DoubleValue(value + arg.asDouble());
    }

    @Override
    public double asDouble() {
        return value;
    }

    @Override
    public long asLong() {
        return value;
    }

    @Override
    public Value divideBy(Value arg) throws EvaluationException {
        // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3, while 7 /
        // DoubleValue 2.0 gives 3.5; a LongValue 0 or a false argument throws ArithmeticException.
        return (arg.isLong() || arg.isBool()) ? new LongValue(value / arg.asLong()) : new DoubleValue(value / arg.asDouble());
    }

    public long getValue() {
        return value;
    }

    @Override
    public Value isEqualTo(Value arg) throws EvaluationException {
        // Against a double the comparison stays in double, so a DoubleValue 3.7 argument does not
        // compare equal to 3.
        return (arg.isLong() || arg.isBool()) ? (value == arg.asLong() ? TRUE : FALSE) : (value == arg.asDouble() ? TRUE : FALSE);
    }

    @Override
    public boolean isFalse() {
        return value == 0;
    }

    @Override
    public Value isGreaterOrEqualTo(Value arg) throws EvaluationException {
        // Uses the same split as isEqualTo: 3 >= DoubleValue 2.9 compares as doubles and gives
        // TRUE.
        return (arg.isLong() || arg.isBool()) ? (value >= arg.asLong() ? TRUE : FALSE) : (value >= arg.asDouble() ? TRUE : FALSE);
    }

    @Override
    public Value isGreaterThan(Value arg) throws EvaluationException {
        return (arg.isLong() || arg.isBool()) ? (value > arg.asLong() ? TRUE : FALSE) : (value > arg.asDouble() ? TRUE : FALSE);
    }

    @Override
    public Value isLessOrEqualTo(Value arg) throws EvaluationException {
        return (arg.isLong() || arg.isBool()) ? (value <= arg.asLong() ? TRUE : FALSE) : (value <= arg.asDouble() ? TRUE : FALSE);
    }

    @Override
    public Value isLessThan(Value arg) throws EvaluationException {
        return (arg.isLong() || arg.isBool()) ? (value < arg.asLong() ? TRUE : FALSE) : (value < arg.asDouble() ? TRUE : FALSE);
    }

    @Override
    public Value isNotEqualTo(Value arg) throws EvaluationException {
        return (arg.isLong() || arg.isBool()) ? (value == arg.asLong() ? FALSE : TRUE) : (value == arg.asDouble() ? FALSE : TRUE);
    }

    @Override
    public boolean isTrue() {
        // Any nonzero value, negative ones included, is true.
        return value != 0;
    }

    @Override
    public Value multBy(Value arg) throws EvaluationException {
        // Products wrap like sums when they leave the long range.
        return (arg.isLong() || arg.isBool()) ? new LongValue(value * arg.asLong()) : new DoubleValue(value * arg.asDouble());
    }

    @Override
    public Value subtract(Value arg) throws EvaluationException {
        return (arg.isLong() || arg.isBool()) ? new LongValue(value - arg.asLong()) : new DoubleValue(value - arg.asDouble());
    }

    @Override
    public Object toObject() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public boolean isLong() {
        return true;
    }
}
