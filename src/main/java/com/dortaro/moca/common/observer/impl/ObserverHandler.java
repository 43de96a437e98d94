/*
 * Keeps observers in a map from listener id to observer, guarded by the instance lock, so at most
 * one observer per id is registered at a time.
 */
package com.dortaro.moca.common.observer.impl;

import com.dortaro.moca.common.observer.IObserverHandler;
import com.dortaro.moca.common.observer.ObserverFunction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Observer handler that keeps strong references to its observers.
 */
public class ObserverHandler<T extends IObserverHandler.ObserverId> implements IObserverHandler<T> {

    /**
     * The map keeps insertion order, so run visits observers in first-registration order.
     * Re-registering an id swaps the observer but keeps its place.
     */
    private final Map<String, T> observers = new LinkedHashMap<>();

    @Override
    public synchronized void registerObserver(T observer) {
        if (observer == null) return;
        observers.put(observer.getListenerId(), observer);
    }

    @Override
    public synchronized void unregisterObserver(T observer) {
        if (observer == null) return;
        observers.remove(observer.getListenerId());
    }

    @Override
    public synchronized boolean contains(T observer) {
        return observer != null && observers.containsKey(observer.getListenerId());
    }

    @Override
    public synchronized T get(String listenerId) {
        return observers.get(listenerId);
    }

    @Override
    public synchronized void clear() {
        observers.clear();
    }

    @Override
    public void run(ObserverFunction<?, T> function) {
        List<T> snapshot;
        // The observers are copied under the lock and called outside it. An observer may therefore
        // register or unregister during the pass without a ConcurrentModificationException, and
        // such changes apply from the next call.
        synchronized (this) {
            snapshot = new ArrayList<>(observers.values());
        }
        for (T observer : snapshot) {
            function.apply(observer);
        }
    }
}
