/*
 * Represents the absence of a value: it is false in a boolean test, and every comparison gives
 * FALSE except those that allow equality with another null.
 */
package com.dortaro.moca.segments.values;

public class NullValue extends Value {
    public NullValue() {
        super(Type.Null);
    }

    @Override
    public Value contains(Value arg) {
        return FALSE;
    }

    @Override
    public Value endsWith(Value arg) {
        return FALSE;
    }

    @Override
    public boolean isFalse() {
        return true;
    }

    @Override
    public Value isEqualTo(Value arg) {
        return arg.isNull() ? TRUE : FALSE;
    }

    @Override
    public Value isGreaterOrEqualTo(Value arg) {
        // Null counts as equal to null, so >= and <= hold only when the argument is null, while <
        // and > never hold.
        return arg.isNull() ? TRUE : FALSE;
    }

    @Override
    public Value isGreaterThan(Value arg) {
        return FALSE;
    }

    @Override
    public Value isLessOrEqualTo(Value arg) {
        return arg.isNull() ? TRUE : FALSE;
    }

    @Override
    public Value isLessThan(Value arg) {
        return FALSE;
    }

    @Override
    public Value isLike(Value arg) {
        return FALSE;
    }

    @Override
    public Value isNotEqualTo(Value arg) {
        return arg.isNull() ? FALSE : TRUE;
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public boolean isTrue() {
        return false;
    }

    @Override
    public Value matches(Value arg) {
        return FALSE;
    }

    @Override
    public Object toObject() {
        return null;
    }

    @Override
    public String toString() {
        // Returns null rather than text, so the StringValue tests that read arg.toString() give
        // FALSE for this argument.
        return null;
    }

    @Override
    public Value startsWith(Value arg) {
        return FALSE;
    }
}
