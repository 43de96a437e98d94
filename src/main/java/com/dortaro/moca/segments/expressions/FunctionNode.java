/*
 * Expression node that reports no function name, contributes no resource keys and yields null from
 * evaluation, whatever the context.
 */
package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.values.Value;

import java.util.Collection;
import java.util.Collections;

public class FunctionNode implements Node {

    public String getFunctionName() {
        return null;
    }

    @Override
    public Collection<String> resourceKeys() {
        return Collections.emptyList();
    }

    @Override
    public Value eval(EvaluationContext context) {
        return null;
    }
}
