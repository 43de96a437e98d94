/*
 * Declares a name-keyed property store with raw, typed and array getters, a listing of names and a
 * setter; Instance implements it, returning null from typed getters on a type mismatch.
 */
package com.dortaro.moca.core;

import java.util.Set;

public interface MOCAPropertyContainer {

  boolean containsProperty(final String name);

  Object[] getArrayProperty(final String name);

  Boolean getBoolProperty(final String name);

  Double getDoubleProperty(String name);

  Float getFloatProperty(String name);

  Integer getIntegerProperty(final String name);

  Long getLongProperty(final String name);

  Object getProperty(String name);

  String[] getStringArrayProperty(final String name);

  String getStringProperty(final String name);

  Set<String> propertySet();

  void setProperty(final String key, final Object value);
}
