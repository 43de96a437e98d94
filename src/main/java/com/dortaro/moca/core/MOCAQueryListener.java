package com.dortaro.moca.core;

import java.security.InvalidParameterException;

/**
 * Result of an asynchronous storage query.
 */
public interface MOCAQueryListener<T> {
    void onCompleted(T result);

    void onFailed(InvalidParameterException e);
}
