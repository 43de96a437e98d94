/*
 * Combines child values by repeated multiplication, folding left to right, so a single child
 * yields its own value unchanged.
 */
package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.values.Value;

import java.util.Iterator;
import java.util.List;

public class ProductNode extends MultiNode {

    public ProductNode(List<Node> children) {
        super(children);
    }

    @Override
    public Value eval(EvaluationContext context) throws EvaluationException {
        // At least one child is required, or the first next() throws.
        final Iterator<Node> childIt = children.iterator();
        Value result = childIt.next().eval(context);
        while( childIt.hasNext() ) {
            // For children a, b, c this computes a.multBy(b), then that result.multBy(c).
            result = result.multBy(childIt.next().eval(context));
        }
        return result;
    }
}
