/*
 * Turns the "variants" JSON array into variant nodes, resolves them against the parser index and
 * groups the ready ones by campaign into journeys. Each campaign that has experiences but no ready
 * node then gets a journey holding a single AnyVariant. Results are appended to the caller's
 * journeys and variantNodes collections, and the static journeyCampaigns list is cleared at the
 * start of each load.
 */
package com.dortaro.moca.campaigns;

import android.content.Context;

import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.model.CampaignData;
import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.campaigns.variant.AnyVariant;
import com.dortaro.moca.campaigns.variant.Journey;
import com.dortaro.moca.campaigns.variant.VariantNode;
import com.dortaro.moca.campaigns.variant.VariantNodeFactory;
import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.utils.logger.MLog;


import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JourneysLoader {

    /**
     * Campaign ids that got at least one ready node in the current load; it is a list, so an id
     * repeats once per node.
     */
    private static final Collection<String> journeyCampaigns = new ArrayList<>();

    /**
     * A null array yields an empty list; a variant whose campaignId maps to no Campaign in the
     * index is skipped, while a missing campaignId key throws JSONException out of load.
     */
    private static Collection<VariantNode> createVariantNodes(JSONArray variantsJson, Context context, ParserIndex index)
            throws JSONException {
        ArrayList<VariantNode> variantNodes = new ArrayList<>();
        if (variantsJson == null) {
            return variantNodes;
        }
        for (int i = 0; i < variantsJson.length(); i++) {
            JSONObject variantJson = variantsJson.getJSONObject(i);
            String campaignId = variantJson.getString("campaignId");
            // Retrieve campaign
            MOCAResource campaign = index.get(campaignId);
            if (campaign instanceof Campaign) {
                loadVariantInNode(context, variantNodes, variantJson, (Campaign) campaign);
            }
        }
        return variantNodes;
    }

    /**
     * Load journeys into the provided collection (including singleton campaigns)
     */
    public static void load(JSONObject jsonObject, CampaignData data, Context context, Collection<Journey> journeys,
                            Collection<VariantNode> variantNodes, ParserIndex index, Collection<Experience> experiences)
            throws JSONException {
        journeyCampaigns.clear();
        // Load VariantNodes
        Collection<VariantNode> newVariantNodes = createVariantNodes(jsonObject.optJSONArray("variants"), context, index);

        // Journeys temporal map
        Map<String, Journey> journeyMap = new HashMap<String, Journey>();

        // Resolve VariantNodes and group them into journeys by campaign
        for (VariantNode variantNode : newVariantNodes) {
            // Resolve node
            if (!resolveNodeSafely(variantNode, index)) continue;
            // Check if node is usable, otherwise continue
            if (!variantNode.isReady()) {
                // A node that is not ready joins no journey, though it stays in newVariantNodes
                // and so still reaches the output variantNodes.
                MLog.e(new StringBuilder("Incoherent data. Node with id ").append(variantNode.getId()).append(" wasn" +
                        "" +
                        "not able to initialize properly.").toString());
                continue;
            }
            // Retrieve campaign
            Campaign sourceCampaign = variantNode.getCampaign();
            String campaignId = sourceCampaign.getId();
            // Recorded here so the experience pass below can tell which campaigns already have a
            // journey.
            journeyCampaigns.add(campaignId);
            // Retrieve journey from map or create a new one
            Journey journey = journeyMap.get(campaignId);
            // The first ready node of a campaign creates its journey and later ones reuse it, so
            // two nodes of campaign A give one journey with two nodes.
            if (journey == null) {
                journey = new Journey(sourceCampaign);
            }
            // Assign node to journey
            journey.addNode(variantNode);
            // Add journey to temporal journey  map
            journeyMap.put(campaignId, journey);
        }

        // Groups experiences by campaign id, only for campaigns with no ready node: experiences e1
        // and e2 of B and e3 of A, where A has nodes, give {B: [e1, e2]}.
        HashMap<String, List<Experience>> campaignExperienceMap = new HashMap<>();
        for (Experience experience : experiences) {
            String campaignId = experience.getCampaignId();
            if (!journeyCampaigns.contains(campaignId)) {
                List<Experience> experienceList = campaignExperienceMap.get(campaignId);
                if (experienceList == null) {
                    experienceList = new ArrayList<>();
                }
                experienceList.add(experience);
                campaignExperienceMap.put(campaignId, experienceList);
            }
        }

        for (String campaignId : campaignExperienceMap.keySet()) {
            // Retrieve journey and campaign
            Journey journey = journeyMap.get(campaignId);
            Campaign campaign = (Campaign) index.get(campaignId);

            if (journey == null) {
                journey = new Journey(campaign);
            }

            // The AnyVariant takes its experiences from the campaign itself; the grouped list only
            // decides which campaigns get one.
            AnyVariant anyVariant = new AnyVariant(campaign, context, campaign.getExperiences());
            journey.addNode(anyVariant);
            // Added to newVariantNodes as well so it reaches the output next to the parsed nodes.
            newVariantNodes.add(anyVariant);
            journeyMap.put(campaignId, journey);
        }
        // Assign all finished journeys and variant nodes to output collection
        journeys.addAll(journeyMap.values());
        // Both output collections are appended to, never cleared here.
        variantNodes.addAll(newVariantNodes);
    }

    /**
     * A variant that fails to parse is logged and dropped; the rest of the array is still
     * processed.
     */
    private static void loadVariantInNode(Context context, Collection<VariantNode> variantNodes,
                                          JSONObject variantJson, Campaign campaign) {

        try {
            VariantNode variantNode = VariantNodeFactory.variantFromJson(variantJson, context, campaign);
            variantNodes.add(variantNode);
        } catch (JSONException e) {
            MLog.e("Invalid variant, ignore and continue", e);
        }
    }

    /**
     * Only JSONException is caught; false makes load skip the node before its readiness check.
     */
    private static boolean resolveNodeSafely(VariantNode node, ParserIndex index) {
        try {
            node.resolveNodes(index);
            return true;
        } catch (JSONException e) {
            MLog.e(new StringBuilder("Unable to resolve variant node: ").append(e.getMessage()).toString());
            e.printStackTrace();
            return false;
        }
    }
}
