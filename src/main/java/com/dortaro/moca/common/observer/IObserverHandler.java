package com.dortaro.moca.common.observer;

/**
 * Holds observers keyed by their listener id: registering an observer again replaces the one
 * with the same id.
 */
public interface IObserverHandler<T extends IObserverHandler.ObserverId> {

    interface ObserverId {
        String getListenerId();
    }

    void registerObserver(T observer);

    void unregisterObserver(T observer);

    boolean contains(T observer);

    T get(String listenerId);

    void clear();

    /** Applies the function to every observer registered when the call starts. */
    void run(ObserverFunction<?, T> function);
}
