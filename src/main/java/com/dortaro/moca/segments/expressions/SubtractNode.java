/*
 * Combines child values by repeated subtraction, folding left to right, so a single child yields
 * its own value unchanged.
 */
package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.values.Value;

import java.util.Iterator;
import java.util.List;

public class SubtractNode extends MultiNode {

    public SubtractNode(List<Node> children) {
        super(children);
    }

    @Override
    public Value eval(EvaluationContext context) throws EvaluationException {
        // At least one child is required, or the first next() throws.
        final Iterator<Node> childIt = children.iterator();
        Value result = childIt.next().eval(context);
        while( childIt.hasNext() ) {
            // For children 10, 3, 2 the calls are 10.subtract(3), then that result.subtract(2).
            result = result.subtract(childIt.next().eval(context));
        }
        return result;
    }
}
