/*
 * Each call goes straight to the wrapped IdList, which holds all entries, so this object and the
 * wrapped list always agree; isEmpty is derived from size().
 */
package com.dortaro.moca.reco.rules;

import java.util.Iterator;

/**
 * Manages items that should be prioritized or promoted in search results of
 * datasource
 */
public class WhiteList implements IdList  {

    private IdList inner;

    /**
     * The list is kept by reference, not copied, and never null-checked, so passing null fails on
     * the first call.
     */
    public WhiteList(final IdList inner) {
        this.inner = inner;
    }

    public boolean isEmpty() {
        return inner.size() == 0;
    }

    @Override
    public boolean contains(final String id) {
        return inner.contains(id) ;
    }

    @Override
    public boolean add(final String id) {
        return inner.add(id);
    }

    @Override
    public boolean remove(final String id) {
        return inner.remove(id);
    }

    @Override
    public int size() {
        return inner.size();
    }

    @Override
    public void clear() {
        inner.clear();
    }

    @Override
    public Iterator<String> iterator() {
        return inner.iterator();
    }

}
