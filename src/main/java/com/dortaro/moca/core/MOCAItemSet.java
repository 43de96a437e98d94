package com.dortaro.moca.core;

import java.io.Serializable;
import java.util.Collection;

/**
 * A <i>MocaItemSet</i> is a set where an element is an externally unique string.
 *
 * <p>The identity of each element is the identity of the string provided as the unique
 * identification, so the set not allows the duplicity of them.
 *
 */
public interface MOCAItemSet extends Serializable {

  /**
   * Add an specific item to the list.
   *
   * @param itemId : Product unique identifier.
   * @return true if the element was added to the list.
   * <p>
   * If the <b>itemId</b> was already in the list this method will return false.
   */
  boolean add(String itemId);

  /**
   * Add the array of item to the list.
   *
   * @param itemIds : Array of products unique identifiers.
   * @return true if any element of <b>itemIds</b> was added to the list.
   *
   * <p> If all of <b>itemIds</b> were already in the list this method will return false.
   * Otherwise only the missing ones are added.
   * </p>
   */
  boolean addAll(Collection<String> itemIds);

  /**
   * Clear the list and erase it from storage.
   */
  void clear();

  /**
   * ItemSet returns its backing HashSet, so the iteration order is unspecified.
   */
  Iterable<String> items();

  /**
   * Remove an specific item to the list.
   *
   * @param itemId : Product unique identifier.
   * @return true if the element was removed from the list.
   * <p>
   * If the <b>itemId</b> was not in the list this method will return false.
   */
  boolean remove(String itemId);

  int size();
}
