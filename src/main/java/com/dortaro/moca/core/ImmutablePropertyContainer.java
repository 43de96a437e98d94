/*
 * A PropertyContainer built from another one whose putAll and both setProperty overloads always
 * throw IllegalStateException.
 */
package com.dortaro.moca.core;

public class ImmutablePropertyContainer extends PropertyContainer {

    public ImmutablePropertyContainer(PropertyContainer c) {
        super(c);
    }

    @Override
    public void putAll(PropertyContainer container) {
        throw new IllegalStateException("Cannot change immutable container");
    }

    @Override
    public void setProperty(String name, Object value) {
        throw new IllegalStateException("Cannot change immutable container");
    }

    @Override
    public void setProperty(Dimension name, Object value) {
        throw new IllegalStateException("Cannot change immutable container");
    }
}
