/*
 * Wraps a LazyCacheableCollection so that it can be compared with other values. Membership tests
 * reach the collection by argument kind: arrays member by member, other lazy collections as a
 * whole, and single values through their toObject form.
 */
package com.dortaro.moca.segments.values;

import com.dortaro.moca.core.history.LazyCacheableCollection;
import com.dortaro.moca.segments.evaluation.EvaluationException;

public class LazyCollectionValue extends Value {
    private final LazyCacheableCollection lazySet;

    public LazyCollectionValue(LazyCacheableCollection lazyCollection) {
        super(Type.LazySet);
        this.lazySet = lazyCollection;
    }

    @Override
    public Value contains(Value arg) {
        if (arg instanceof ArrayValue) {
            // Passes the array to containsArray, which needs every member to be present.
            return containsArray((ArrayValue)arg);
        }

        if(arg instanceof LazyCollectionValue) {
            return lazySet.containsLazySet(((LazyCollectionValue) arg).lazySet) ? TRUE : FALSE;
        }

        return lazySet.contains(arg.toObject()) ? TRUE : FALSE;
    }

    /**
     * Calls contains for each member, so nested arrays are checked recursively; an empty array
     * gives TRUE.
     */
    public Value containsArray(ArrayValue aval) {
        for(Value value : aval.getValues()) {
            Value contains = contains(value);
            if(contains == FALSE) {
                return FALSE;
            }
        }

        return TRUE;
    }

    public LazyCacheableCollection getLazyCollection() {
        return lazySet;
    }

    @Override
    public Value isEqualTo(Value arg) {
        if(!(arg instanceof LazyCollectionValue)) {
            return FALSE;
        }

        LazyCacheableCollection s1 = ((LazyCollectionValue)arg).getLazyCollection();

        // Sizes are compared first, so collections of different size are unequal without calling
        // equals.
        if(s1.size() != lazySet.size()) {
            return FALSE;
        }

        return lazySet.equals(s1) ? TRUE : FALSE;
    }

    @Override
    public Value isNotEqualTo(Value arg) throws EvaluationException {
        Value val = isEqualTo(arg);
        // A non-collection argument is never equal, so it always gives TRUE here.
        return (val == TRUE)? FALSE : TRUE;
    }

    @Override
    public Object toObject() {
        return lazySet;
    }

    @Override
    public String toString() {
        return lazySet.toString();
    }
}
