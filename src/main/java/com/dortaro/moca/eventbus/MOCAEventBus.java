/*
 * A process-wide publish/subscribe hub keyed by event name, held in the static self instance and
 * used through static methods. publish counts the event in a ThrottlingInfo for its name and drops
 * it if that reports throttling. Otherwise it stores the event with a buffer interval and delivers
 * it synchronously to the live subscribers for that name, removing collected ones. subscribe first
 * replays still-buffered events to the new subscriber, then adds a weak wrapper to the name's list
 * and records the name in a reverse map. The unsubscribe variants use that reverse map to find
 * every list a subscriber is on.
 */
package com.dortaro.moca.eventbus;

import android.util.Pair;

import com.dortaro.moca.core.Region;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus dispatching events by name to weakly referenced subscribers. Published events are
 * buffered for a while so that late subscribers still receive them, and events emitted too
 * frequently are throttled.
 */
public class MOCAEventBus {

    public interface EventSubscriber {
        void handleEventForResourceKey(final BusEvent event);
    }

    /**
     * This is the minimum buffer time: any shorter interval passed to publish is raised to 10 s.
     */
    private static final long BUFFER_INTERVAL_MS = 10 * 1000L;

    private static void addEventToBuffer(final BusEvent event, final long bufferInterval) {

        // Example: a bufferInterval of 2000 is stored as 10000, while 30000 stays 30000.
        long bufferTime = bufferInterval;
        if (bufferTime < BUFFER_INTERVAL_MS) {
            bufferTime = BUFFER_INTERVAL_MS;
        }

        final Pair<BusEvent, Long> pair = new Pair<>(event, bufferTime);
        // The first event for a name gets a new CopyOnWriteArrayList, which the put below stores.
        // Entries are removed only when emitBufferedEvents finds them expired.
        Collection<Pair<BusEvent, Long>> eventCollection =
                self.eventBuffer.get(event.getEventName());

        if (eventCollection == null) {
            eventCollection = new CopyOnWriteArrayList<>();
        }

        eventCollection.add(pair);

        self.eventBuffer.put(event.getEventName(), eventCollection);
    }

    private static boolean shouldThrottle(final BusEvent event) {

        // Throttling state is kept per event name for the life of the bus; clear does not reset
        // it.
        ThrottlingInfo throttlingInfo = self.throttlingInfoMap.get(event.getEventName());

        if (throttlingInfo == null) {
            throttlingInfo = new ThrottlingInfo(event);
            self.throttlingInfoMap.put(event.getEventName(), throttlingInfo);
        }

        // The emission is counted before the decision, so events that get throttled still extend
        // the current burst.
        throttlingInfo.count();

        return throttlingInfo.shouldThrottle();
    }

    private static MOCAEventBus self = new MOCAEventBus();

    public static MOCAEventBus getInstance() {
        return self;
    }

    /**
     * Forward index from event name to its subscribers, in delivery order.
     */
    private final Map<String, List<BusSubscriberWeakReference<EventSubscriber>>> resourceSubscribersListMap =
            new ConcurrentHashMap<>();

    /**
     * Reverse index from subscriber wrapper to the names it is subscribed to; lookups match by the
     * subscriber's hash code.
     */
    private final Map<BusSubscriberWeakReference<EventSubscriber>, Collection<String>> inverseResourceSubscriberMap =
            new ConcurrentHashMap<>();

    // Values Long ms (buffer interval for event).
    private final Map<String, Collection<Pair<BusEvent, Long>>> eventBuffer = new ConcurrentHashMap<>();
    private Map<String, ThrottlingInfo> throttlingInfoMap = new ConcurrentHashMap<>();

    /**
     * Removes all subscriptions but keeps buffered events and throttling counters, so a later
     * subscribe can still receive replays.
     */
    public static void clear() {
        self.inverseResourceSubscriberMap.clear();
        self.resourceSubscribersListMap.clear();
    }

    private void emitBufferedEvents(final String resourceKey, final EventSubscriber subscriber) {
        Collection<Pair<BusEvent, Long>> eventCollection = eventBuffer.get(resourceKey);

        if (eventCollection == null) {
            return;
        }

        for (Pair<BusEvent, Long> pair : eventCollection) {
            BusEvent busEvent = pair.first;
            Long bufferInterval = pair.second;
            Date date = new Date();
            long eventTs = busEvent.getEventDate().getTime();
            // Example: an event created at time t with interval 10000 is replayed to a subscriber
            // that arrives before t + 10000 ms.
            Date limit = new Date(eventTs + bufferInterval);

            if (date.before(limit)) {
                subscriber.handleEventForResourceKey(busEvent);
            } else {
                // Only the expired event is discarded; the loop goes on over the copy-on-write
                // snapshot.
                eventCollection.remove(pair);
            }
        }
    }

    public static void publish(final String resourceKey) {
        publish(resourceKey, BUFFER_INTERVAL_MS);
    }

    public static void publish(final String resourceKey, final long bufferInterval) {
        final BusEvent busEvent = new BusEvent(resourceKey);
        publish(busEvent, bufferInterval);
    }

    public static void publish(final BusEvent event) {
        publish(event, BUFFER_INTERVAL_MS);
    }

    public static void publish(final BusEvent event, final long bufferInterval) {

        final String resourceKey = event.getEventName();

        // Throttled events are neither buffered nor delivered.
        if (shouldThrottle(event)) {
            MLog.e("Throttling event " + resourceKey);
            return;
        }

        // Events are buffered even when nobody is subscribed, so a subscriber added within the
        // interval still receives them.
        addEventToBuffer(event, bufferInterval);

        Collection<BusSubscriberWeakReference<EventSubscriber>> subscribers =
                self.resourceSubscribersListMap.get(resourceKey);

        if (subscribers == null) {
            MLog.v("No subscriber for resource event: " + resourceKey);
            return;
        }

        // Delivery is synchronous on the caller's thread, in list order. The copy-on-write list
        // lets collected subscribers be removed while this loop runs.
        for (final BusSubscriberWeakReference<EventSubscriber> subscriberRef : subscribers) {

            EventSubscriber subscriber = subscriberRef.get();

            if (subscriber == null) {
                // The referent is gone, so this wrapper is removed from every list that its names
                // in the reverse map point to.
                self.unsubscribe(subscriberRef);
            } else {
                subscriber.handleEventForResourceKey(event);
            }
        }

        // Remove key empty lists.
        if (subscribers.isEmpty()) {
            self.resourceSubscribersListMap.remove(resourceKey);
        }
    }

    public static void publish(final Region region) {
        // Only the region's resource key is published; the region itself is not attached as the
        // event object.
        publish(region.getResourceKey(), BUFFER_INTERVAL_MS);
    }

    private static void addToListWithPriority(
            final int priority,
            final List<BusSubscriberWeakReference<EventSubscriber>> subscribers,
            final BusSubscriberWeakReference<EventSubscriber> subscriber) {

        // The priority is a list index: 0 puts the subscriber first, and negative or out-of-range
        // values (including the default -1) append it. Example: with 3 subscribers, priority 1
        // inserts at the second place and priority 3 appends.
        if (priority < 0 || priority >= subscribers.size()) {
            subscribers.add(subscriber);
        } else {
            subscribers.add(priority, subscriber);
        }
    }

    public static void subscribe(
            final String resourceKey,
            final EventSubscriber eventSubscriber,
            final int priority) {

        // The replay runs before the duplicate check, so a subscriber already on the list receives
        // the buffered events again.
        self.emitBufferedEvents(resourceKey, eventSubscriber);

        List<BusSubscriberWeakReference<EventSubscriber>> subscribers =
                self.resourceSubscribersListMap.get(resourceKey);

        if (subscribers == null) {
            subscribers = new CopyOnWriteArrayList<>();
        }

        final BusSubscriberWeakReference<EventSubscriber> weakSubscriber =
                new BusSubscriberWeakReference<>(eventSubscriber);

        // contains relies on wrapper equality, which means the subscriber's hash code.
        if (subscribers.contains(weakSubscriber)) {
            MLog.v("Subscriber already on list.");
            return;
        }

        addToListWithPriority(priority, subscribers, weakSubscriber);

        // The put is needed when the list was just created; otherwise it stores the same list
        // again.
        self.resourceSubscribersListMap.put(resourceKey, subscribers);

        Collection<String> inverseResourceKeys =
                self.inverseResourceSubscriberMap.get(weakSubscriber);

        if (inverseResourceKeys == null) {
            inverseResourceKeys = new CopyOnWriteArrayList<>();
        }

        inverseResourceKeys.add(resourceKey);
        self.inverseResourceSubscriberMap.put(weakSubscriber, inverseResourceKeys);
    }

    public static void subscribe(final Iterable<String> resourceKeys, final EventSubscriber eventSubscriber) {
        for (final String resourceKey : resourceKeys) {
            subscribe(resourceKey, eventSubscriber);
        }
    }

    public static void subscribe(final String resourceKey, final EventSubscriber eventSubscriber) {
        MOCAEventBus.subscribe(resourceKey, eventSubscriber, -1);
    }

    private MOCAEventBus() { }

    public static void unsubscribe(final String resourceKey, final EventSubscriber eventSubscriber) {
        final BusSubscriberWeakReference<EventSubscriber> weakSubscriber =
                new BusSubscriberWeakReference<>(eventSubscriber);

        self.unsubscribe(resourceKey, weakSubscriber);
    }

    private void unsubscribe(
            final String resourceKey,
            final BusSubscriberWeakReference<EventSubscriber> eventSubscriber) {

        final List<BusSubscriberWeakReference<EventSubscriber>> subscribers =
                self.resourceSubscribersListMap.get(resourceKey);

        // Removal relies on wrapper equality, so a fresh wrapper for the same subscriber matches
        // the stored one.
        if (subscribers == null || !subscribers.remove(eventSubscriber)) {
            MLog.w("Cannot unsubscribe subscriber for resourceKey "
                    + resourceKey + ", subscriber not found");
        } else {
            // Only this key is removed from the reverse entry; the entry goes once no key is left.
            final Collection<String> inverseResourceKeys =
                    self.inverseResourceSubscriberMap.get(eventSubscriber);
            if (inverseResourceKeys != null) {
                inverseResourceKeys.remove(resourceKey);
                if (inverseResourceKeys.isEmpty()) {
                    self.inverseResourceSubscriberMap.remove(eventSubscriber);
                }
            }
        }
    }

    public static void unsubscribe(final EventSubscriber eventSubscriber) {
        final BusSubscriberWeakReference<EventSubscriber> weakSubscriber =
                new BusSubscriberWeakReference<>(eventSubscriber);

        self.unsubscribe(weakSubscriber);
    }

    private void unsubscribe(final BusSubscriberWeakReference<EventSubscriber> eventSubscriber) {
        final Collection<String> subscriberResourceKeys =
                inverseResourceSubscriberMap.get(eventSubscriber);

        if (subscriberResourceKeys == null) {
            MLog.w("Cannot unsubscribe subscriber. Subscriber not found");
        } else {
            // Each inner call also removes its key from the reverse entry; the loop continues over
            // the copy-on-write snapshot.
            for (final String resourceKey : subscriberResourceKeys) {
                unsubscribe(resourceKey, eventSubscriber);
            }

            // This final removal covers names that the inner calls left in the entry because the
            // subscriber was not found on that name's list.
            inverseResourceSubscriberMap.remove(eventSubscriber);
        }
    }
}
