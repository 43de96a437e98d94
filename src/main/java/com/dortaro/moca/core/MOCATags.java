/*
 * Iterable collection of tags looked up by name, which can be added with or without a value, read,
 * removed and counted.
 */
package com.dortaro.moca.core;

public interface MOCATags extends Iterable<MOCATag> {
    boolean contains(String tagName);

    void add(String tagName);

    void add(String tagName, String value);

    Double getValue(String tagName);

    boolean remove(String tagName);

    int size();

    long getModifiedAt();
}
