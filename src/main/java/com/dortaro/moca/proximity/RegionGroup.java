/*
 * Groups a set of regions into one logical region whose state is derived from its members each
 * time it is asked. fromJson builds a group from its JSON description, resolving the "locations"
 * resource keys to regions through a ParserIndex. Member regions such as Zone call didEnterGroup
 * or didExitGroup, which record the triggering region, then notify the listener, the parent groups
 * registered through addedToGroup, the event bus and the log. Equality and hashing depend only on
 * the group id.
 */
package com.dortaro.moca.proximity;

import com.dortaro.moca.campaigns.model.ParserIndex;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.eventbus.BusEventFactory;
import com.dortaro.moca.eventbus.MOCAEventBus;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.proximity.interfaces.MOCARegionGroup;
import com.dortaro.moca.utils.JsonUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionGroup extends Region implements MOCARegionGroup {

    private String id;
    private String name;
    private Long createdAt;
    private Long updatedAt;
    private String color;

    /**
     * Starts empty so getCurrentState and isRegionDataValid work when the JSON has no "locations";
     * setRegions swaps in the caller's set object itself.
     */
    private Set<MOCARegion> regions = new HashSet<>();
    private Set<MOCARegionGroup> groups;

    private Map<String, Object> properties = new HashMap<>();

    private MOCAProximityService.LocationGroupListener listener;
    /**
     * Holds the region from the most recent enter or exit call; it is set before any notification
     * goes out.
     */
    private Region lastKnownRegion;

    public RegionGroup() {
        properties = new HashMap<>();
        groups = new HashSet<>();
    }


    public static RegionGroup fromJson(final JSONObject groupObject,
                                       final ParserIndex parserIndex) throws JSONException {
        final RegionGroup regionGroup = new RegionGroup();

        // getString, getLong and getJSONObject throw JSONException when a key is missing, so
        // groupId, createdAt, updatedAt, config and name are required; color, locations and
        // properties are optional, and a missing color becomes an empty string.
        regionGroup.setId(groupObject.getString("groupId"));
        regionGroup.setCreatedAt(groupObject.getLong("createdAt"));
        regionGroup.setUpdatedAt(groupObject.getLong("updatedAt"));

        final JSONObject config = groupObject.getJSONObject("config");
        regionGroup.setName(config.getString("name"));
        regionGroup.setColor(config.optString("color"));

        final JSONArray resourceKeys = config.optJSONArray("locations");
        if (resourceKeys != null) {
            regionGroup.setRegions(parserIndex.regionsForResourceKeys(JsonUtils.toStringSet(resourceKeys)));
        }

        final JSONObject properties = config.optJSONObject("properties");
        if (properties != null) {
            regionGroup.setProperties(JsonUtils.jsonToMap(properties));
        }

        return regionGroup;
    }

    /**
     * Unlike Zone.updateState, this does not compare with any earlier state, so every member enter
     * or exit fires again even if the group was already inside. Any state other than Inside or
     * Outside does nothing.
     */
    private void updateState(Region lastKnownRegion, MOCARegionState state) {
        if (state == MOCARegionState.Inside) {
            if (listener != null) {
                listener.didEnterGroup(this, lastKnownRegion);
            }

            // Parent groups receive this group, not the original region, as their last known
            // region. The cast holds because addedToGroup is the only way into the set and accepts
            // only RegionGroup.
            for (MOCARegionGroup group : groups) {
                ((RegionGroup) group).didEnterGroup(this);
            }

            MOCAEventBus.publish(BusEventFactory.fromRegion(this));
            MLog.locPush(null, "Enter RegionGroup " + this.getName());

        } else if (state == MOCARegionState.Outside) {
            if (listener != null) {
                listener.didExitGroup(this, lastKnownRegion);
            }

            for (MOCARegionGroup group : groups) {
                ((RegionGroup) group).didExitGroup(this);
            }

            MOCAEventBus.publish(BusEventFactory.fromRegion(this));
            MLog.locPush(null, "Exit RegionGroup " + this.getName());
        }
    }


    @Override
    public void addedToGroup(RegionGroup group) {
        groups.add(group);
    }

    public void didEnterGroup(Region lastKnownRegion) {
        this.lastKnownRegion = lastKnownRegion;
        this.updateState(lastKnownRegion, MOCARegionState.Inside);
    }

    public void didExitGroup(Region lastKnownRegion) {
        this.lastKnownRegion = lastKnownRegion;
        this.updateState(lastKnownRegion, MOCARegionState.Outside);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RegionGroup that = (RegionGroup) o;

        // Two groups with null ids are equal, which matches hashCode returning 0 for a null id.
        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    public String getColor() {
        return this.color;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    /**
     * Works like this: {Unknown, Outside, JustWentOutside} counts 2 and gives Outside; {Unknown,
     * Unknown} gives Unknown; any Inside member returns Inside at once. An empty group gives
     * Unknown.
     */
    public MOCARegionState getCurrentState() {

        if (regions.isEmpty()) {
            return MOCARegionState.Unknown;
        }

        int outsideCounter = 0;
        for (final MOCARegion region : regions) {
            // Unknown and other unlisted states leave the counter as it is.
            switch (region.getState()) {
                case Inside:
                    // If a region is still inside, then the group
                    // is still inside and we don't need more tests
                    return MOCARegionState.Inside;
                case Outside:
                case JustWentOutside:
                    // This region is outside so we count it
                    outsideCounter++;
            }
        }

        // If we searched all the group and we did not reach any Inside
        // region then the group is Outside.
        // If we do not find any outside regions, then the state of all
        // group regions can be Unknown to consider the group as Unknown too
        if (outsideCounter == 0) {
            return MOCARegionState.Unknown;
        } else {
            return MOCARegionState.Outside;
        }
    }

    @Override
    public Iterable<MOCARegionGroup> getGroups() {
        return groups;
    }

    @Override
    public String getId() {
        return id;
    }

    public Region getLastKnownRegion() {
        return lastKnownRegion;
    }

    /**
     * @return the {@link MOCAProximityService.LocationGroupListener} associated to this group.
     */
    public MOCAProximityService.LocationGroupListener getListener() {
        return listener;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Iterable<MOCARegion> getRegions() {
        return regions;
    }

    @Override
    public String getResourceKey() {
        // The prefix keeps group keys apart from other region keys: id "G1" gives "Group:G1", and
        // a null id gives "Group:null".
        return new StringBuilder("Group:").append(id).toString();
    }

    @Override
    public MOCARegionState getState() {
        // Nothing is cached, so every call walks all member regions again.
        return getCurrentState();
    }

    @Override
    public Type getType() {
        return Type.Group;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * A group is valid if it has at least one region that is valid.
     */
    @Override
    public boolean isRegionDataValid() {

        // An empty group returns false.
        for (final MOCARegion r : regions) {
            if (r.isRegionDataValid()) {
                // A group is valid if it has at least one region valid
                return true;
            }
        }

        return false;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setListener(MOCAProximityService.LocationGroupListener listener) {
        this.listener = listener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * The set is not copied, so later changes the caller makes to it affect getCurrentState and
     * isRegionDataValid.
     */
    public void setRegions(Set<MOCARegion> regions) {
        this.regions = regions;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }


}
