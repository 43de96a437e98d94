package com.dortaro.moca.campaigns.model;

import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.RegionGroup;
import com.dortaro.moca.proximity.Zone;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.proximity.interfaces.MOCAZone;
import com.dortaro.moca.utils.logger.MLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds a temporary index for components used only in the parsing phase.
 */
public class ParserIndex {

    private Map<String, MOCAResource> indexById = new HashMap<>();

    /**
     * Add given resource to index and adds any nested resource
     * @param resource
     */
    public void add(MOCAResource resource) {
        // Resources that point to others, such as experiences to campaigns, must be added after
        // what they reference.
        indexById.put(resource.getId(), resource);
        addNestedObjectsIfAny(resource);
    }

    private void addNestedObjectsIfAny(MOCAResource resource) {
        if (resource instanceof Place) {
            // Zones nested in a place are indexed by their own ids, so triggers can look them up.
            Place place = (Place) resource;
            for (MOCAZone zone : place.getZones()) {
                Zone zoneResource = (Zone) zone;
                indexById.put(zoneResource.getId(), zoneResource);
            }
        } else if (resource instanceof RegionGroup) {
            // Group members are not indexed here. Each member is only told that it belongs to this
            // group.
            RegionGroup group = (RegionGroup) resource;
            for (MOCARegion region : group.getRegions()) {
                ((Region) region).addedToGroup(group);
            }
        } else if (resource instanceof Experience) {
            Experience experience = (Experience) resource;
            // The campaign must already be in the index, so campaigns have to be added before
            // their experiences.
            Campaign campaign = (Campaign) indexById.get(experience.getCampaignId());
            if (campaign == null){
                // The experience stays indexed from add(). It is only left out of the campaign.
                MLog.w("Experience with invalid campaign id = " + experience.getCampaignId());
                return;
            }

            indexById.put(experience.getId(), experience);
            campaign.addExperience(experience);
        }
    }

    /**
     * Get the region with the following resourceKey
     * @param resourceKey resource key
     * @return the region or null in case that resourceKey doesn't match any key or correspond to another resource
     */
    private MOCARegion getRegionByResourceKey(String resourceKey) {
        String[] s = resourceKey.split(":");
        if (s.length != 2) {
            return null;
        }

        // Only the id part is used, whatever the type prefix.
        Object maybeRegion = indexById.get(s[1]);

        if (maybeRegion == null) {
            MLog.e("ResourceKey: " + resourceKey + " didn't match any region.");
        }

        return (maybeRegion instanceof MOCARegion) ? (MOCARegion) maybeRegion : null;
    }

    /**
     * Get resource by id
     * @param id
     * @return return MOCAResource associated to the given ID or null
     */
    @SuppressWarnings("unchecked")
    public <T extends MOCAResource> T get(String id) {
        return (T) indexById.get(id);
    }

    /**
     * Unwraps all region keys (main or nested) and returns a list with all the MOCARegions found
     *
     * @param regionResourceKeys Set of resource keys that we want identify
     * @return Set of MOCARegions corresponding with the given regionResourceKeys
     */
    public Set<MOCARegion> regionsForResourceKeys(Set<String> regionResourceKeys) {
        // A null key set yields an empty set. Unmatched keys are logged and filtered out.
        if (regionResourceKeys == null) {
            return new HashSet<MOCARegion>();
        }
        return regionResourceKeys
                .stream()
                .map(regionResourceKey -> getRegionByResourceKey(regionResourceKey))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet()
            );
    }
}
