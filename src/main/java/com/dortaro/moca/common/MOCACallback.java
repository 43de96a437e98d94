package com.dortaro.moca.common;

import com.dortaro.moca.MOCAException;

/**
 * Result of an asynchronous SDK operation.
 */
public interface MOCACallback<T> {
    void success(T result);

    void failure(MOCAException e);
}
