/*
 * Holds the variant nodes of one campaign and starts event subscription from its single root node.
 * addNode sorts each node into the root list or into a map keyed by the id of its source
 * experience. subscribeToEvents hands that map to the root, whose subscribeForEventsIfActive walks
 * it node by node.
 */
package com.dortaro.moca.campaigns.variant;

import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.campaign.JourneyManager;
import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Journey represents a set of variant nodes in campaign.
 */
public class Journey implements MOCAResource {

    /**
     * Maps a source experience id to the node it leads into; adding a second node with the same
     * source replaces the first.
     */
    private final Map<String, VariantNode> links = new HashMap<>();
    private final List<VariantNode> rootNodes = new ArrayList<>();
    private final Campaign campaign;

    public Journey(Campaign campaign) {
        this.campaign = campaign;
    }

    public void addNode(VariantNode node) {

        if (node == null) {
            MLog.e("Attempted to add a null node.");
            return;
        }

        if (node.isRootNode()) {
            if (!rootNodes.isEmpty()) {
                // TODO: check that journey not added more than one root node.
                MLog.e("Journey cannot have two root nodes!");
            }
            // The node is still added after the error, so the list can hold more than one root,
            // and isValid then turns false.
            rootNodes.add(node);
        } else {
            Experience source = node.getSourceNode();
            if (source == null) {
                MLog.e("Source node cannot be null!, ignoring node");
                return;
            }
            links.put(source.getId(), node);
        }
    }

    /**
     * Counts the campaign's experiences that are enabled at one shared instant; an inactive
     * campaign yields 0 without checking any experience.
     */
    public int getActiveExperiencesCount() {
        final Date now = new Date();
        if (!campaign.isActive(now)) {
            return 0;
        }

        int res = 0;

        for (Experience experience : campaign.getExperiences()) {
            if (experience.isEnabled(now)) {
                res++;
            }
        }

        return res;
    }

    @Override
    public String getId() {
        return campaign.getId();
    }

    @Override
    public String getResourceKey() {
        return "Campaign:" + getId();
    }

    public boolean isValid() {
        // Only exactly one root is valid; zero roots and several roots both fail.
        return rootNodes.size() == 1;
    }

    public void subscribeToEvents(JourneyManager manager) {
        if (campaign.isActive(new Date())) {
            if (!isValid()) {
                MLog.e("Journey not valid. Cannot subscribe for events.");
                return;
            }

            VariantNode root = rootNodes.get(0);
            root.subscribeForEventsIfActive(manager, links);
        }
    }
}
