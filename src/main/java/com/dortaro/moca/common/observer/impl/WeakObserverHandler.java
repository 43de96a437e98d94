/*
 * Maps listener ids to weak references under the instance lock, so registering an observer does
 * not keep it alive. An entry whose observer was collected stays until run prunes it or its id is
 * removed.
 */
package com.dortaro.moca.common.observer.impl;

import com.dortaro.moca.common.observer.IObserverHandler;
import com.dortaro.moca.common.observer.ObserverFunction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Observer handler that holds its observers weakly: an observer nobody else keeps is dropped.
 */
public class WeakObserverHandler<T extends IObserverHandler.ObserverId> implements IObserverHandler<T> {

    private final Map<String, WeakReference<T>> observers = new LinkedHashMap<>();

    @Override
    public synchronized void registerObserver(T observer) {
        if (observer == null) return;
        observers.put(observer.getListenerId(), new WeakReference<>(observer));
    }

    @Override
    public synchronized void unregisterObserver(T observer) {
        if (observer == null) return;
        observers.remove(observer.getListenerId());
    }

    @Override
    public synchronized boolean contains(T observer) {
        // False once the observer has been collected, even while its entry remains.
        return observer != null && get(observer.getListenerId()) != null;
    }

    @Override
    public synchronized T get(String listenerId) {
        WeakReference<T> ref = observers.get(listenerId);
        // Null for an unknown id and for a collected observer alike.
        return ref == null ? null : ref.get();
    }

    @Override
    public synchronized void clear() {
        observers.clear();
    }

    @Override
    public void run(ObserverFunction<?, T> function) {
        List<T> snapshot = new ArrayList<>();
        synchronized (this) {
            // Cleared references are removed through the iterator while the snapshot is built.
            Iterator<WeakReference<T>> it = observers.values().iterator();
            while (it.hasNext()) {
                T observer = it.next().get();
                if (observer == null) it.remove();
                else snapshot.add(observer);
            }
        }
        // The snapshot holds strong references, so no observer is collected mid-pass, and the
        // function runs outside the lock.
        for (T observer : snapshot) {
            function.apply(observer);
        }
    }
}
