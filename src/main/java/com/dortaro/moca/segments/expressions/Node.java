/*
 * Contract for expression tree nodes: evaluate against a context, and list the resource keys the
 * expression reads.
 */
package com.dortaro.moca.segments.expressions;

import com.dortaro.moca.segments.evaluation.EvaluationContext;
import com.dortaro.moca.segments.evaluation.EvaluationException;
import com.dortaro.moca.segments.values.Value;

import java.util.Collection;

public interface Node {

    public Collection<String> resourceKeys();

    public Value eval(EvaluationContext context) throws EvaluationException;

}
