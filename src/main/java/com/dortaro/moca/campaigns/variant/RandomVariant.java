/*
 * Picks one of several weighted links to target experiences at random, remembers the choice in
 * shared preferences, and afterwards behaves as a single link to the chosen experience.
 * resolveNodes parses the links and sums their weights, then loads the stored choice or rolls and
 * stores a new one; only then is the node ready. subscribeForEventsIfActive subscribes the chosen
 * experience's triggers once the source experience has fired. fire evaluates that experience after
 * the link's delay has passed since the source fired.
 */
package com.dortaro.moca.campaigns.variant;

import android.content.Context;

import com.dortaro.moca.campaigns.action.types.FireReason;
import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.campaign.JourneyManager;
import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Variant node for randomly selecting an experience during configuration assembly and
 * for remembering which experience was selected.
 */
public class RandomVariant extends VariantNode {

    /**
     * Keyed by target experience id in a TreeMap, so the weighted draw walks the links in sorted
     * id order.
     */
    private Map<String, WeightedLink> linksWeightList;
    private boolean ready;
    /**
     * Sum of all link weights parsed in resolveNodes; the draw picks a number from 1 to this
     * value.
     */
    private int totalWeight = 0;
    /**
     * The chosen link, restored from preferences or drawn once; null when the stored experience id
     * matches no current link.
     */
    private WeightedLink selectedLink;

    private RandomVariant(Campaign campaignRef,
                         String variantId,
                         JSONObject config,
                         Context context) {
        super(campaignRef, context, variantId, config);
    }

    public static VariantNode fromJson(Campaign campaignReference,
                                       Context context,
                                       JSONObject params) throws JSONException {
        String variantId = params.getString(ID);
        JSONObject config = params.getJSONObject(CONFIG);

        return new RandomVariant(campaignReference, variantId, config, context);
    }

    public static class WeightedLink {
        private final Experience target;
        private final int delayMs;
        private final long weight;

        public WeightedLink(Experience targetExperience, int delayMs, long weight) throws JSONException {
            this.target = targetExperience;
            // A negative delay or weight is rejected as a JSONException, so resolveNodes fails the
            // same way it does for malformed JSON.
            if (delayMs < 0) {
                throw new JSONException("Link delay cannot be negative.");
            } else {
                this.delayMs = delayMs;
            }
            if (weight < 0) {
                throw new JSONException("Link Weights cannot be negative");
            } else {
                this.weight = weight;
            }
        }

        public int getDelayMs() {
            return delayMs;
        }

        public Experience getTargetExperience() {
            return target;
        }

        public long getWeight() {
            return weight;
        }
    }

    @Override
    public boolean fire(Date when, BusEvent event) {
        // totalWeight stays 0 until resolveNodes sums at least one positive weight, so this
        // rejects firing a node that was never resolved.
        if (totalWeight <= 0) {
            MLog.e("Invalid total weight. Cannot fire RandomVariant");
            return false;
        }

        if (!isNodeReadyToBeFired()) {
            MLog.d("Variant " + getId() + " is not ready to be fired.");
            return false;
        }

        // getTargetExperiences always returns a one-element list, and its element is null when no
        // link was selected.
        Experience targetExperience = getTargetExperiences().get(0);
        if (targetExperience == null) {
            MLog.wtf("RandomVariant was not able to determine what experience to fire. " +
                    "This is a bug. Please report it to support@sdk-vendor.example and " +
                    "include the following information:" +
                    " \n VariantId: " + getId());
            return false;
        }

        return targetExperience.evaluateWithTime(FireReason.MOCAFiredByTrigger, when, event);
    }

    @Override
    public Collection<Experience> getActiveExperiences() {
        List<Experience> experiences = new ArrayList<>();

        for (Experience targetExperience : getTargetExperiences()) {
            // Only the chosen experience is a candidate, and it counts as active only once it has
            // fired.
            if (targetExperience != null && targetExperience.isFired()) {
                experiences.add(targetExperience);
            }
        }

        return experiences;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void resolveNodes(ParserIndex index) throws JSONException {
        this.sourceNode = index.get(config.optString(SOURCE_ID));

        linksWeightList = new TreeMap<>();
        JSONArray linksWeightArray = config.getJSONArray("links");
        for (int i = 0; i < linksWeightArray.length(); ++i) {
            JSONObject randomVariantLink = linksWeightArray.getJSONObject(i);

            Experience target = index.get(randomVariantLink.getString("targetId"));
            // Each link must name an experience present in the index; otherwise parsing of the
            // whole variant fails.
            if (target == null) {
                throw new JSONException("Invalid variant. Source or target experience is null.");
            }

            int weight = randomVariantLink.getInt("weight");
            int delay = randomVariantLink.getInt("delayMs");

            WeightedLink newLink = new WeightedLink(target, delay, weight);
            linksWeightList.put(target.getId(), newLink);
            totalWeight += weight;
        }

        // A zero total would make nextInt in rollDice throw, and no link could ever be drawn.
        if (totalWeight == 0) {
            throw new JSONException("Total weight for the variant is zero");
        }

        // Selection runs after all links are parsed because both the stored-id lookup and the draw
        // need the complete map and total.
        loadSelectedLinkIfAny();
        ready = true;
    }

    @Override
    public void subscribeForEventsIfActive(JourneyManager manager,
                                           Map<String, VariantNode> nodesIndex) {
        // A root node, or a node whose source has fired, subscribes now; otherwise nothing is
        // subscribed and the walk stops here.
        if ((sourceNode == null) || sourceNode.isFired()) {
            if (selectedLink == null) {
                MLog.wtf("RandomVariant was not able to determine what experience should be fired. " +
                        "This is a bug. Please report it to support@sdk-vendor.example and " +
                        "include the following information:" +
                        " \n VariantId: " + getId());
                return;
            }

            Experience targetExperience = selectedLink.getTargetExperience();

            // Subscribe RIDs of selected target experience for listening to events.
            manager.subscribeToEventBus(
                    targetExperience.getTriggerResourceIdsIfActive(), this);

            // Try to find node for current active experience and
            // start subscribing for apropriate triggers
            VariantNode node = nodesIndex.get(targetExperience.getId());
            // The walk continues only along the chosen experience, so nodes behind unchosen links
            // are never subscribed.
            if (node != null) {
                node.subscribeForEventsIfActive(manager, nodesIndex);
            }
        }
    }

    /**
     * Load the persisted target experience, or perform a random selection based on
     * link weights if none was persisted yet.
     */
    private void loadSelectedLinkIfAny() {
        // The preference key includes the variant id, so each random variant keeps its own choice
        // across restarts.
        String persistedExperienceId = AndroidUtils.getSharedStringPreference(context, getPersistKey(), null);

        // Perform only once and persist for later
        if (persistedExperienceId == null) {
            selectedLink = randomizeAndPersistTargetExperience();
        } else {
            // A stored id that is no longer among the links yields null here, and no new draw is
            // made.
            selectedLink = linksWeightList.get(persistedExperienceId);
        }
    }

    @Override
    public List<Experience> getTargetExperiences() {
        WeightedLink link = getTargetLink();
        return Collections.singletonList(link == null ? null : link.getTargetExperience());
    }

    private WeightedLink getTargetLink() {
        if (selectedLink == null) {
            MLog.wtf("unable to determine random link");
        }
        return selectedLink;
    }

    private WeightedLink randomizeAndPersistTargetExperience() {
        int result = rollDice();
        final WeightedLink target = getExperienceForDiceRollResult(result);
        persistSelectedExperienceId(target.getTargetExperience().getId());
        return target;
    }

    /**
     * Walks the links, adding up weight until the running sum reaches the roll. Example: weight 2
     * for A and 3 for B, total 5, with A first in id order; rolls 1 and 2 reach maxW 2 and pick A,
     * while rolls 3 to 5 reach 5 and pick B. A zero-weight link can never be picked, because the
     * running sum does not grow when it is reached.
     */
    private WeightedLink getExperienceForDiceRollResult(int result) {
        WeightedLink target = null;
        long maxW = 0;
        final Collection<WeightedLink> weightedLinks = linksWeightList.values();

        for (WeightedLink w : weightedLinks) {
            maxW += w.getWeight();
            if (result <= maxW) {
                target = w;
                break;
            }
        }

        if (target == null) {
            MLog.wtf("No experience matched after rolling the dice. This should never happen!.");
        }

        return target;
    }

    private String getPersistKey() {
        return "moca.expFromRandomVariant-" + getId();
    }

    private void persistSelectedExperienceId(String selectedExId) {
        AndroidUtils.putSharedPreference(context, getPersistKey(), selectedExId);
    }

    private int rollDice() {
        Random rand = new Random();
        // nextInt(totalWeight) gives 0 to totalWeight-1, and the +1 shifts this to 1..totalWeight
        // to match the <= comparison against the cumulative sums.
        return rand.nextInt(totalWeight)+1;
    }

    private boolean isNodeReadyToBeFired() {
        // No source experience means this node is the root.
        if (sourceNode == null) {
            return true;
        }

        // Previous experience not fired.
        if (!sourceNode.isFired()) {
            return false;
        }

        Date srcFiredAt = sourceNode.getFiredAt();
        WeightedLink link = getTargetLink();
        // A missing link counts as zero delay. Example: a source fired at 10000 ms with delayMs
        // 5000 gives a ready time of 15000 ms, and firing is allowed from that instant on.
        int delayMs = link == null ? 0 : link.getDelayMs();

        // Compute when it's the earliest time for firing this experience:
        // (time of experience firing + configured delay)
        Date fireDelay = new Date(srcFiredAt.getTime() + delayMs);

        // Compare with the current time
        Date timeNow = new Date();

        // Only if the current time is the same or after fireDelay,
        // we are ready to fire the experience.
        return !timeNow.before(fireDelay);
    }
}
