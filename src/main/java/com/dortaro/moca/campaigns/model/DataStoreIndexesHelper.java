/*
 * Static helpers that gather de-duplicated sets from campaign data: the experiences of a set of
 * campaigns, the actions of a set of experiences, and the zones of every place in a snapshot. Each
 * helper streams its input into a fresh HashSet, so duplicates by equals collapse and input order
 * is lost.
 */
package com.dortaro.moca.campaigns.model;

import com.dortaro.moca.campaigns.action.Action;
import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.Zone;

import java.util.Collection;
import java.util.HashSet;
import java.util.stream.Collectors;

public class DataStoreIndexesHelper {
    public static Collection<Experience> getExperiences(Collection<Campaign> campaigns) {

        return campaigns.stream()
                .map(Campaign::getExperiences)
                .flatMap(Collection::stream)
                .collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * Any null action is kept as a single null element, since HashSet accepts null.
     */
    public static Collection<Action> getActions(Collection<Experience> experiences) {
        return experiences.stream().map(Experience::getAction).collect(Collectors.toCollection(HashSet::new));
    }

    public static Collection<Zone> getZones(CampaignData data) {
        Collection<Zone> zones = new HashSet<>();

        // Each zone element is cast to Zone, so an element of another type would throw
        // ClassCastException.
        return data.getPlaces()
                .stream()
                .map(Place::getZones)
                .flatMap(Collection::stream)
                .map(zone -> (Zone) zone)
                .collect(Collectors.toCollection(HashSet::new));
    }

}
