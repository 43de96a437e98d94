/*
 * Links one source experience to one target experience with an optional delay. resolveNodes reads
 * the source, target and delay from the node's config. subscribeForEventsIfActive subscribes the
 * target's triggers once the source has fired, or at once for a root, and then recurses into the
 * node attached to the target. fire evaluates the target only when the delay since the source
 * fired has elapsed.
 */
package com.dortaro.moca.campaigns.variant;

import android.content.Context;

import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.campaign.JourneyManager;
import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.eventbus.BusEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Variant node holding single connection between two experiences with an optional delay.
 */

public class SimpleVariant extends VariantNode {

    private Experience targetExperience;
    /**
     * Milliseconds added to the source's fire time before the target may fire.
     */
    private long delayMs = 0;  // 0 as default value

    private SimpleVariant(Campaign campaignRef,
                          String variantId,
                          JSONObject config,
                          Context context ) {
        super(campaignRef, context, variantId, config);
    }

    public static SimpleVariant fromJson(Campaign campaignRef,
                                         Context context,
                                         JSONObject params ) throws JSONException {

        String variantId = params.getString(ID);
        JSONObject config = params.getJSONObject(CONFIG);

        SimpleVariant variant = new SimpleVariant(campaignRef, variantId, config, context);

        return variant;
    }



    /**
     * Root nodes are always ready. Example: a source fired at 20000 ms with delayMs 3000 means
     * fire is refused before 23000 ms and allowed from 23000 ms on.
     */
    private boolean isNodeReadyToBeFired() {
        if (isRootNode()) {
            return true;
        } else {
            if (sourceNode.isFired()) {
                Date srcFiredAt = sourceNode.getFiredAt();

                Date fireDelay = new Date(srcFiredAt.getTime() + delayMs);
                Date timeNow = new Date();
                return !timeNow.before(fireDelay);

            } else {
                // Backing experience not fired yet.
                return false;
            }
        }
    }

    @Override
    public boolean fire(Date when, BusEvent event) {
        boolean success = false;
        // When the node is not ready the event is dropped: the target is not evaluated and fire
        // returns false.
        if (isNodeReadyToBeFired()) {
            success = targetExperience.evaluateWithTime(FireReason.MOCAFiredByTrigger, when, event);
        }

        return success;
    }

    @Override
    public void subscribeForEventsIfActive(JourneyManager manager,
                                           Map<String, VariantNode> nodesIndex) {


        // Subscription is skipped entirely while the source has not fired, so the chain beyond
        // this node also stays unsubscribed.
        if ((sourceNode == null) || sourceNode.isFired()) {

            // A target that did not resolve ends the walk here without an error.
            if (targetExperience != null) {

                // Subscribe RIDs of target experience for listening to events.
                manager.subscribeToEventBus(targetExperience.getTriggerResourceIdsIfActive(), this);


                // Look for node to which current experience is contected.
                VariantNode node = nodesIndex.get(targetExperience.getId());
                if (node != null) {
                    // Found node which is connected to our current experience.
                    node.subscribeForEventsIfActive(manager, nodesIndex);
                }

            }
        }


    }

    @Override
    public Collection<Experience> getActiveExperiences() {
        // Returns the experience that it is currently known to this node.

        Collection<Experience> activeExperiences;

        if (targetExperience.isFired()) {
            activeExperiences = Collections.singleton(targetExperience);
        }
        else {
            // An unfired target yields an empty list rather than null.
            activeExperiences = Collections.emptyList();
        }

        return activeExperiences;
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on a campaign and a resolved target; a missing source is allowed
        // and makes the node a root.
        return (campaign != null) && (targetExperience != null);
    }

    @Override
    public void resolveNodes(ParserIndex index) throws JSONException {
        this.sourceNode = index.get(config.optString(SOURCE_ID));
        this.targetExperience = index.get(config.getString("targetId"));
        // getLong throws JSONException if delayMs is absent, so the 0 default above only holds
        // before resolveNodes runs.
        this.delayMs = config.getLong("delayMs");
    }

    @Override
    public List<Experience> getTargetExperiences() {
        return Collections.<Experience>singletonList(targetExperience);
    }
}
