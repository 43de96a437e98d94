package com.dortaro.moca.common.observer;

/**
 * Function an observer handler applies to each of its observers.
 */
public interface ObserverFunction<R, T> {
    R apply(T observer);
}
