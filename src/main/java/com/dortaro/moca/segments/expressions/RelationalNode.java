/*
 * Compares two operand expressions with one relational operator and returns the resulting Value.
 * Both operands are evaluated first; the operator then picks which Value method is called and on
 * which side. Most cases delegate directly to the left value, while membership tests are asked of
 * the right value and the negated cases invert a delegated result. Resource keys are those of both
 * operands, and the text form puts the operator between them.
 */
package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.values.RelationalOperator;
import com.dortaro.moca.segments.values.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RelationalNode implements Node {

    private final Node left;
    private final RelationalOperator operator;
    private final Node right;

    public RelationalNode(Node left, RelationalOperator operator, Node right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    @Override
    public Value eval(EvaluationContext context) throws EvaluationException {
        // Both sides are always evaluated, left before right, before any operator is considered,
        // so an exception in either operand ends evaluation.
        final Value leftValue = left.eval(context);
        final Value rightValue = right.eval(context);

        switch (operator) {
            case Equals:
                return leftValue.isEqualTo(rightValue);

            case NotEquals:
                return leftValue.isNotEqualTo(rightValue);

            case Lt:
                return leftValue.isLessThan(rightValue);

            case Gt:
                return leftValue.isGreaterThan(rightValue);

            case LtEq:
                return leftValue.isLessOrEqualTo(rightValue);

            case GtEq:
                return leftValue.isGreaterOrEqualTo(rightValue);

            // Operands are swapped here: "x In list" asks the right value whether it contains the
            // left.
            case In:
                return rightValue.contains(leftValue);

            case NotIn:
                final Value containsResult = rightValue.contains(leftValue);
                // Compared by identity with the shared TRUE instance; any other result, including
                // FALSE, becomes TRUE.
                if( containsResult == Value.TRUE ) {
                    return Value.FALSE;
                }
                else {
                    return Value.TRUE;
                }

            case Like:
                return leftValue.isLike(rightValue);

            case Matches:
                return leftValue.matches(rightValue);

            case StartsWith:
                return leftValue.startsWith(rightValue);

            case EndsWith:
                return leftValue.endsWith(rightValue);

            case Contains:
                return leftValue.contains(rightValue);

            case DoesNotContain:
                final Value leftContainsRight = leftValue.contains(rightValue);
                // Same inversion as NotIn, but the left value is the container: only an identical
                // TRUE from contains becomes FALSE.
                if( leftContainsRight == Value.TRUE ) {
                    return Value.FALSE;
                }
                else {
                    return Value.TRUE;
                }

            case Within:
                return leftValue.within(rightValue);

            case NotWithin:
                final Value result = leftValue.within(rightValue);
                // A null result from within stays null; otherwise isTrue decides, so a true result
                // gives FALSE and anything else gives TRUE.
                return result != null ? result.isTrue() ? Value.FALSE : Value.TRUE : null;

            case Disjoint:
                return leftValue.disjoint(rightValue);

            case Intersects:
                return leftValue.intersects(rightValue);

        }

        // Reached only for an operator that no case above handles, since every case returns.
        throw new EvaluationException("Unsupported operator " + operator);
    }

    public Node getLeft() {
        return left;
    }

    public RelationalOperator getOperator() {
        return operator;
    }

    public Node getRight() {
        return right;
    }

    @Override
    public Collection<String> resourceKeys() {
        List<String> keys = new ArrayList<String>();
        // Left keys come before right keys, and duplicates are kept.
        keys.addAll(left.resourceKeys());
        keys.addAll(right.resourceKeys());
        return keys;
    }

    @Override
    public String toString() {
        // Joins the operands and the operator's own text with single spaces.
        return left + " " + operator + " " + right;
    }

}
