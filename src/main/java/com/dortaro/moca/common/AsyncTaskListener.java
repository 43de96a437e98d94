package com.dortaro.moca.common;

/**
 * Result of a background task: a value on success, an error value on failure.
 */
public interface AsyncTaskListener<T, E> {
    void success(T result);

    void failure(E error);
}
