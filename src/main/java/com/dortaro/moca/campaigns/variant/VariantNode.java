/*
 * Base type for nodes in a campaign journey graph, each leading from an optional source experience
 * to one or more target experiences. In the subclasses shown, resolveNodes links a node to its
 * experiences through the index. Subscription and firing rely on those links.
 */
package com.dortaro.moca.campaigns.variant;

import android.content.Context;

import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.campaign.JourneyManager;
import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.eventbus.BusEvent;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VariantNode implements MOCAResource {
    private Map<? extends String, ? extends Experience> activeDescendantExperiences;
    /**
     * Null marks a root node; see isRootNode.
     */
    public Experience sourceNode;
    public Campaign campaign;
    public Context context;
    private final String id;
    /**
     * Raw variant config from JSON, read again by resolveNodes in subclasses; it is null for
     * AnyVariant, which passes none.
     */
    public final JSONObject config;

    // Constants for JSON parsing.
    protected static final String SOURCE_ID = "sourceId";
    protected static final String CONFIG = "config";
    protected static final String ID = "variantId";

    public VariantNode(Campaign campaignRef,
                       Context context,
                       String id,
                       JSONObject config) {
        this.campaign = campaignRef;
        this.id = id;
        this.config = config;
        this.context = context;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getResourceKey() {
        return "VariantNode:" + getId();
    }

    public boolean isRootNode() {
        return sourceNode == null;
    }

    public abstract boolean fire(Date when, BusEvent event);

    public abstract Collection<Experience> getActiveExperiences();

    /**
     * Implementations receive the journey's map from source experience id to node and recurse
     * through it.
     */
    public abstract void subscribeForEventsIfActive(
            JourneyManager manager, Map<String, VariantNode> nodesHashTable);

    public Experience getSourceNode() {
        return sourceNode;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public abstract boolean isReady();

    public abstract void resolveNodes(ParserIndex index) throws JSONException;

    abstract public Collection<Experience> getTargetExperiences();
}
