/*
 * Looks up a named symbol in the evaluation context and turns whatever it finds into a Value. It
 * is the only node shown here that yields a resource key, which names the symbol under a
 * "Profile:" prefix.
 */
package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.values.Value;

import java.util.Collection;
import java.util.Collections;

public class VariableNode implements Node {

    private final String symbol;

    public VariableNode(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public Value eval(EvaluationContext context) throws EvaluationException {
        // The raw lookup result is passed on to Value.create without a check of its own.
        final Object value = context.getSymbolValue(symbol);
        return Value.create(value);
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public Collection<String> resourceKeys() {
        // A null or empty symbol yields no key at all rather than a bare "Profile:" key.
        if(symbol == null || symbol.isEmpty()) {
            return Collections.emptyList();
        }
        else {
            // For the symbol "age" the single key is "Profile:age".
            return Collections.singletonList("Profile:" + symbol);
        }
    }

    @Override
    public String toString() {
        return symbol;
    }
}
