/*
 * Holds text that acts as a string for concatenation, case-insensitive equality, ordering and like
 * patterns, and case-sensitive containment and regex. For other arithmetic the text is parsed as a
 * number. Truthiness comes from a fixed list of words.
 */
package com.dortaro.moca.segments.values;

import com.dortaro.moca.segments.evaluation.EvaluationException;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class StringValue extends Value {

    /**
     * Lowercase words that make a string true; isTrue lowercases the value before the lookup, so
     * "YES" and "On" are true while "2", "0" and "no" are false.
     */
    private static List<String> trueValues = Arrays.asList("y", "t", "on", "yes", "true", "1");

    private final String value;

    public StringValue(String val) {
        super(Type.String);
        this.value = val;
    }

    @Override
    public Value add(Value arg) throws EvaluationException {
        // Only a StringValue argument concatenates, so "1" + "2" gives "12", while "1" + LongValue
        // 2 parses both sides and gives DoubleValue 3.0.
        if(arg instanceof StringValue) {
            String s = value + arg.toString();
            return new StringValue(s);
        }

        return new DoubleValue(this.asDouble() + arg.asDouble());
    }

    @Override
    public double asDouble() {
        // Non-numeric text such as "abc" throws NumberFormatException; every numeric operation
        // here goes through this parse.
        return Double.parseDouble(value);
    }

    @Override
    public long asLong() {
        // Needs an integer literal: "42" gives 42, while "4.2" throws NumberFormatException.
        return Long.parseLong(value);
    }

    @Override
    public Value contains(Value arg) throws EvaluationException {
        // Matches case-sensitively, unlike isEqualTo; a null argument text, as from a NullValue,
        // gives FALSE.
        return arg.toString() != null && value.contains(arg.toString()) ? Value.TRUE : Value.FALSE;
    }

    @Override
    public Value divideBy(Value arg) throws EvaluationException {
        return new DoubleValue(asDouble() / arg.asDouble());
    }

    @Override
    public Value endsWith(Value arg) throws EvaluationException {
        return arg.toString() != null && value.endsWith(arg.toString()) ? Value.TRUE : Value.FALSE;
    }

    public String getValue() {
        return value;
    }

    @Override
    public Value isEqualTo(Value arg) throws EvaluationException {
        // Ignores case, so "Abc" equals "aBC"; a null argument text gives FALSE because
        // equalsIgnoreCase returns false for null.
        return value.equalsIgnoreCase(arg.toString()) ? Value.TRUE : Value.FALSE;
    }

    @Override
    public boolean isFalse() throws EvaluationException {
        // Any text not in the true list is false, so "maybe" is false, and exactly one of isTrue
        // and isFalse holds.
        return !isTrue();
    }

    @Override
    public Value isGreaterOrEqualTo(Value arg) throws EvaluationException {
        // The ordering ignores case, so "apple" is less than "Banana"; it is lexicographic, so
        // "10" is less than "9".
        return arg.toString() != null && value.compareToIgnoreCase(arg.toString()) >= 0 ? Value.TRUE : Value.FALSE;
    }

    @Override
    public Value isGreaterThan(Value arg) throws EvaluationException {
        return arg.toString() != null && value.compareToIgnoreCase(arg.toString()) > 0 ? Value.TRUE : Value.FALSE;
    }

    @Override
    public Value isLessOrEqualTo(Value arg) throws EvaluationException {
        return arg.toString() != null && value.compareToIgnoreCase(arg.toString()) <= 0 ? Value.TRUE : Value.FALSE;
    }

    @Override
    public Value isLessThan(Value arg) throws EvaluationException {
        return arg.toString() != null && value.compareToIgnoreCase(arg.toString()) < 0 ? Value.TRUE : Value.FALSE;
    }

    @Override
    public Value isLike(Value arg) throws EvaluationException {
        String pattern = arg.toString();
        if(pattern == null) {
            return Value.FALSE;
        }

        // The pattern is quoted first, so that every character but "?" and "%" stands for
        // itself. E.g. "a%.txt" matches "abc.TXT", and "1+1" only "1+1".
        pattern = Pattern.quote(pattern.toLowerCase()).replace("?", "\\E.\\Q").replace("%", "\\E.*\\Q");

        // The value is lowercased too, so the match ignores case and must cover the whole string.
        return value.toLowerCase().matches(pattern) ? Value.TRUE : Value.FALSE;
    }

    @Override
    public Value isNotEqualTo(Value arg) throws EvaluationException {
        return value.equalsIgnoreCase(arg.toString()) ? Value.FALSE : Value.TRUE;
    }

    @Override
    public boolean isTrue() {
        String val = value.toLowerCase();
        return trueValues.contains(val);
    }

    @Override
    public Value matches(Value arg) throws EvaluationException {
        // The argument is a Java regular expression that must match the whole value,
        // case-sensitively: "a.c" matches "abc" but not "xabc".
        return value.matches(arg.toString()) ? Value.TRUE : Value.FALSE;
    }

    @Override
    public Value multBy(Value arg) throws EvaluationException {
        return new DoubleValue(this.asDouble() * arg.asDouble());
    }

    @Override
    public Value startsWith(Value arg) throws EvaluationException {
        return arg.toString() != null && value.startsWith(arg.toString()) ? Value.TRUE : Value.FALSE;
    }

    @Override
    public Value subtract(Value arg) throws EvaluationException {
        return new DoubleValue(asDouble() - arg.asDouble());
    }

    @Override
    public Object toObject() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
