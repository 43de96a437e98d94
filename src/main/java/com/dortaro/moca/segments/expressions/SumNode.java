/*
 * Combines child values by repeated addition, folding left to right, so a single child yields its
 * own value unchanged.
 */
package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.values.Value;

import java.util.Iterator;
import java.util.List;

public class SumNode extends MultiNode {

    public SumNode(List<Node> children) {
        super(children);
    }

    @Override
    public Value eval(EvaluationContext context) throws EvaluationException {
        // At least one child is required, or the first next() throws.
        final Iterator<Node> childIt = children.iterator();
        Value result = childIt.next().eval(context);
        while( childIt.hasNext() ) {
            // For children a, b, c this computes a.add(b), then that result.add(c).
            result = result.add(childIt.next().eval(context));
        }
        return result;
    }
}
