/*
 * Wraps a fixed Value that every evaluation returns unchanged, whatever the context, so a constant
 * contributes no resource keys and prints exactly as its value does.
 */
package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.values.Value;

import java.util.Collection;
import java.util.Collections;

public class ConstantNode implements Node {

    private final Value value;

    public ConstantNode(Value value) {
        this.value = value;
    }

    @Override
    public Collection<String> resourceKeys() {
        return Collections.emptyList();
    }

    @Override
    public Value eval(EvaluationContext context) {
        return value;
    }

    public Value getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
