/*
 * Holds an event bus subscriber weakly and identifies it by the hash code taken when the wrapper
 * is built. Equality compares only those stored hash codes. So a new wrapper made for the same
 * subscriber matches a stored one in lists and map keys, even after the referent has been
 * collected.
 */
package com.dortaro.moca.eventbus;

import java.lang.ref.WeakReference;

public class BusSubscriberWeakReference<SubscriberType> {

  private final WeakReference<SubscriberType> subscriberRef;
  private final int hashCode;

  public BusSubscriberWeakReference(final SubscriberType subscriber) {
    subscriberRef = new WeakReference<>(subscriber);
    hashCode = subscriber.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    BusSubscriberWeakReference<?> that = (BusSubscriberWeakReference<?>) obj;

    if (hashCode != that.hashCode()) return false;

    return true;
  }

  public SubscriberType get() {
    return subscriberRef.get();
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

}
