package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.values.Value;

import java.util.Iterator;
import java.util.List;

/**
 * Evaluates a disjunction of child expressions with short-circuiting and renders it as text,
 * evaluating children in list order, each at most once.
 */
public class OrNode extends MultiNode {

    public OrNode(List<Node> children) {
        super(children);
    }

    @Override
    public Value eval(EvaluationContext context) throws EvaluationException {
        // At least one child is required, because the first next() throws NoSuchElementException
        // on an empty list.
        final Iterator<Node> childIt = children.iterator();
        Value result = childIt.next().eval(context);
        // Stops at the first value that is not false and returns that value itself; for children
        // a, b, c where a is not false, b and c are never evaluated.
        while( childIt.hasNext() && result.isFalse() ) {
            result = childIt.next().eval(context);
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("OR (");
        int count = 0;
        for (Node child : children) {
            // The post-increment puts ", " before every child but the first.
            if( count++ > 0 ) {
                sb.append(", ");
            }
            sb.append(child);
        }
        sb.append(")");
        return sb.toString();
    }
}
