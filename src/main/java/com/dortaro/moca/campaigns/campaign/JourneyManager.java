package com.dortaro.moca.campaigns.campaign;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.campaigns.action.Action;
import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.campaigns.variant.Journey;
import com.dortaro.moca.campaigns.variant.VariantNode;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the campaign journeys: each active variant node listens on the event bus for the resource
 * keys of its experience's triggers, and an event fires the node. When the campaign data changes,
 * or a node fires (so the nodes after it become active), the subscriptions are made anew. It also
 * performs the actions a notification or a push brings.
 */
public class JourneyManager implements MOCADataStore.DataStoreListener {

    private final MOCA.LibContext libContext;
    /** The bus holds subscribers weakly: they are kept here, one per node. */
    private final Map<String, MOCAEventBus.EventSubscriber> subscribers = new ConcurrentHashMap<>();

    public JourneyManager(MOCA.LibContext libContext) {
        this.libContext = libContext;
        MOCADataStore dataStore = libContext.getDataStore();
        if (dataStore != null) {
            dataStore.addDataChangeListener(this);
        }
    }

    @Override
    public String getListenerId() {
        return "journey-manager";
    }

    @Override
    public void onDataUpdated(MOCADataStore dataStore) {
        resubscribe(dataStore);
    }

    @Override
    public void onFetchFailed(MOCAException e) {
        MLog.w("Campaign data fetch failed: " + e.getMessage());
    }

    private synchronized void resubscribe(MOCADataStore dataStore) {
        for (MOCAEventBus.EventSubscriber s : subscribers.values()) {
            MOCAEventBus.unsubscribe(s);
        }
        subscribers.clear();
        Collection<Journey> journeys = dataStore == null ? null : dataStore.getJourneys();
        if (journeys == null) {
            return;
        }
        for (Journey journey : journeys) {
            journey.subscribeToEvents(this);
        }
    }

    /** Subscribes the node to the given resource keys; an event fires it. */
    public void subscribeToEventBus(Collection<String> resourceKeys, final VariantNode node) {
        if (resourceKeys == null || resourceKeys.isEmpty()) {
            return;
        }
        MOCAEventBus.EventSubscriber subscriber = subscribers.get(node.getId());
        if (subscriber == null) {
            subscriber = new MOCAEventBus.EventSubscriber() {
                @Override
                public void handleEventForResourceKey(BusEvent event) {
                    if (node.fire(new Date(), event)) {
                        resubscribe(libContext.getDataStore());
                    }
                }
            };
            subscribers.put(node.getId(), subscriber);
        }
        MOCAEventBus.subscribe(resourceKeys, subscriber);
    }

    /** A remote push carrying an action: the action is performed at once. */
    public boolean handleActionFromRemotePushReceived(Action action) {
        return action != null && action.fire(FireReason.MOCAFiredByRemotePushReceived, null);
    }

    /** A tapped remote notification: its action is performed. */
    public boolean handleActionFromClickedRemoteNotification(Action action) {
        return action != null && action.fire(FireReason.MOCAFiredByNotificationClicked, null);
    }

    /** A tapped local notification: the action with that id, from the campaign data, is performed. */
    public boolean handleActionFromClickedLocalNotification(String actionId) {
        MOCADataStore dataStore = libContext.getDataStore();
        if (actionId == null || dataStore == null) {
            return false;
        }
        Action action = dataStore.getActionById(actionId);
        return action != null && action.fire(FireReason.MOCAFiredByNotificationClicked, null);
    }
}
