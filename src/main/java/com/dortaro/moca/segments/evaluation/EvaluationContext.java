package com.dortaro.moca.segments.evaluation;

/**
 * Gives a segment expression the value of each symbol it names.
 */
public interface EvaluationContext {
    Object getSymbolValue(String symbol);
}
