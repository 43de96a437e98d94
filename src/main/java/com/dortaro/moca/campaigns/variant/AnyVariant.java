/*
 * Acts as a root variant node that routes incoming bus events to experiences by trigger resource
 * id. The constructor builds a map from each trigger resource id to the set of experiences
 * listening on it. subscribeForEventsIfActive registers every key of that map with the
 * JourneyManager and then recurses into the nodes attached to those experiences. When an event
 * arrives, fire looks up the experiences by the event name and evaluates each one. isReady stays
 * false until resolveNodes has run.
 */
package com.dortaro.moca.campaigns.variant;

import android.content.Context;

import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.campaign.JourneyManager;
import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Variant node subscribing to the trigger resources of all given experiences.
 */
public class AnyVariant extends VariantNode {
    /**
     * Stays false until resolveNodes runs, and isReady returns it unchanged.
     */
    private boolean ready = false;

    /**
     * Keys are trigger resource ids, and values are HashSets, so an experience added twice under
     * the same id is evaluated once per event.
     */
    private final Map<String, Collection<Experience>> mResourceKeyExperienceMap = new HashMap<>();

    public AnyVariant(Campaign campaignRef,
                      Context context,
                      Iterable<Experience> experiences) {
        // The campaign id doubles as this node's id, which resolveNodes later looks up in the
        // index; no config object is kept.
        super(campaignRef, context, campaignRef.getId(), null);

        for (Experience experience : experiences) {
            for (String resourceId : experience.getTriggerResourceIdsIfActive()) {
                Collection<Experience> experiencesForRid = mResourceKeyExperienceMap.get(resourceId);
                if (experiencesForRid == null) {
                    experiencesForRid = new HashSet<>();
                }
                experiencesForRid.add(experience);
                mResourceKeyExperienceMap.put(resourceId, experiencesForRid);
            }
        }
    }

    @Override
    public boolean fire(Date when, BusEvent event) {
        Collection<Experience> experiences = mResourceKeyExperienceMap.get(event.getEventName());
        boolean fired = false;
        if (experiences == null) {
            MLog.e("Variant " + getId() + " called for resourceKey: " + event +
                    ". However, this variant does not contain any experience that expects this " +
                    " resourceKey. This should not happen.");
            return false;
        }
        for (Experience experience : experiences ) {
            // The non-short-circuit | makes every experience evaluate even after one has fired;
            // the result is true if any of them fired.
            fired = experience.evaluateWithTime(FireReason.MOCAFiredByTrigger, when, event) | fired;
        }
        return fired;
    }

    @Override
    public Collection<Experience> getActiveExperiences() {
        // Every target experience counts as active here, fired or not, so subscription descends
        // into the nodes connected to all of them.
        return getTargetExperiences();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void resolveNodes(ParserIndex index) {
        // The node id is the campaign id (see constructor), so the index entry is cast to
        // Campaign. Clearing sourceNode keeps isRootNode true.
        this.campaign = (Campaign)index.get(getId());
        this.sourceNode = null;

        ready = true;
    }

    @Override
    public void subscribeForEventsIfActive(JourneyManager manager,
                                           Map<String, VariantNode> nodesIndex) {
        // Subscribe to RID of merged experiences first.
        manager.subscribeToEventBus(mResourceKeyExperienceMap.keySet(), this);

        // Look for active experiences contained in this node.
        Collection<Experience> activeExperiences = getActiveExperiences();
        for (Experience experience : activeExperiences) {
            // For each active experience, look for the variant node it is connecting to
            VariantNode nextNode = nodesIndex.get(experience.getId());
            if (nextNode != null) {
                // found node -> subscribe it for getting events if active.
                nextNode.subscribeForEventsIfActive(manager, nodesIndex);
            } // otherwise, this experience is not connected to any node.
        }
    }

    @Override
    public Collection<Experience> getTargetExperiences() {
        Collection<Experience> experiences = new HashSet<>();
        for (Collection<Experience> e : mResourceKeyExperienceMap.values()) {
            experiences.addAll(e);
        }
        return experiences;
    }
}
