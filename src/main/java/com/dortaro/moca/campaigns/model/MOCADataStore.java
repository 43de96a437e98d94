package com.dortaro.moca.campaigns.model;

import android.text.TextUtils;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.MOCAException;
import com.dortaro.moca.campaigns.action.Action;
import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.CampaignGroup;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.variant.Journey;
import com.dortaro.moca.campaigns.variant.VariantNode;
import com.dortaro.moca.common.MOCACallback;
import com.dortaro.moca.common.observer.IObserverHandler;
import com.dortaro.moca.common.observer.impl.ObserverHandler;
import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.core.Region;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.RegionGroup;
import com.dortaro.moca.proximity.Zone;
import com.dortaro.moca.proximity.interfaces.MOCARegion;
import com.dortaro.moca.segments.Segment;
import com.dortaro.moca.utils.logger.MLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Moca Data Store wrapper fetches information for the current user
 */

public class MOCADataStore {

    /** Singleton */
    private static MOCADataStore instance;

    /** Map campaignResourceId to CampaignResource Object */
    private Map<String, Object> indexById = new HashMap<>();

    /** List of object that want to be notify when Campaign data is updated */
    private ObserverHandler<DataStoreListener> listeners = new ObserverHandler<>();

    /** List of beacons */
    private Collection<Beacon> beacons = new ArrayList<>();

    /** List of zones */
    private Collection<Zone> zones = new ArrayList<>();

    /** List of places */
    private Collection<Place> places = new ArrayList<>();

    /** List of region groups */
    private Collection<RegionGroup> regionGroups = new ArrayList<>();

    /** List of segments */
    private Collection<Segment> segments = new ArrayList<>();

    /** List of campaigns */
    private Collection<Campaign> campaigns = new ArrayList<>();

    /** List of experiences */
    private Collection<Experience> experiences = new ArrayList<>();

    /** List of actions */
    private Collection<Action> actions = new ArrayList<>();

    /** List of campaign groups */
    private Collection<CampaignGroup> campaignGroups;

    /** List of variant nodes */
    private Collection<VariantNode> variants;

    /** List of regions - all region types */
    private Collection<Region> regions = null;


    /**
     * Created once in the constructor and reused for every cache load and fetch.
     */
    private CampaignsHTTPClient campaignsHTTPClient;
    private CampaignData campaignData;

    private boolean initialized = false;

    /**
     * campaignData starts as an empty CampaignData rather than null, so getDigest() and
     * addDataChangeListener() can run before any data has loaded.
     */
    public MOCADataStore(MOCA.LibContext libContext) {
        campaignsHTTPClient = new CampaignsHTTPClient(libContext);
        campaignData = new CampaignData(libContext);
    }

    /**
     * This method create index in order to provide fast query
     */
    private void createIndexById() {
        // The lists are added in this order. On a shared id, the later list's entry replaces the
        // earlier one in the index.
        List<MOCAResource> allResources = new ArrayList<>();
        allResources.addAll(beacons);
        allResources.addAll(zones);
        allResources.addAll(places);
        allResources.addAll(regionGroups);
        allResources.addAll(segments);
        allResources.addAll(campaigns);
        allResources.addAll(experiences);
        // campaignGroups and variants have no initial value, so this must only run after
        // createIndexes() has assigned them.
        allResources.addAll(campaignGroups);
        allResources.addAll(variants);

        // The index is cleared and rebuilt from the current lists.
        indexById.clear();
        allResources.stream().forEach((resource) -> {
            indexById.put(resource.getId(), resource);
        });
        MLog.v("MOCA Data Store index by id created for " + indexById.size() + " elements");
    }

    /**
     * This method create all indexes so far new requests will be faster to be matched
     */
    private void createIndexes(CampaignData campaignData) {
        // Fields are assigned before createIndexById(), which reads them.
        this.beacons = campaignData.getBeacons();
        this.zones = DataStoreIndexesHelper.getZones(campaignData);
        this.places = campaignData.getPlaces();
        this.regionGroups = campaignData.getGroups();
        this.segments = campaignData.getSegments();
        this.campaigns = campaignData.getCampaigns();
        // Experiences come from the campaigns and actions from the experiences, so these steps
        // must stay in this order.
        this.experiences = DataStoreIndexesHelper.getExperiences(campaignData.getCampaigns());
        this.actions = DataStoreIndexesHelper.getActions(experiences);
        this.campaignGroups = campaignData.getCampaignGroups();
        this.variants = campaignData.getVariants();
        createIndexById();
    }

    /**
     * Get the region with the following resourceKey
     * @param resourceKey resource key
     * @return the region or null in case that resourceKey doesn't match any key or corresponds to another resource
     */
    private MOCARegion getRegionByResourceKey(String resourceKey) {
        // Expects exactly "type:id". Any other count of ':' gives null, and only the id part is
        // used for the lookup.
        String[] s = resourceKey.split(":");
        if (s.length != 2) {
            return null;
        }
        Object maybeRegion = indexById.get(s[1]);
        // Null for an unknown id or for a resource that is not a region.
        return (maybeRegion instanceof MOCARegion) ? (MOCARegion) maybeRegion : null;
    }

    private Collection<RegionGroup> getRegionGroups() {
        return this.regionGroups;
    }

    private Collection<Zone> getZones() {
        return this.zones;
    }

    /**
     * Load cached campaign data if available, and notify data listeners that data has been updated.
     */
    private void loadCacheIfAvailable(CampaignsHTTPClient campaignsHTTPClient) {
        // Null means no cached data, and listeners are then not notified.
        CampaignData campaignData = campaignsHTTPClient.loadCacheIfAvailable();
        if (campaignData == null) {
            /** Cache is not available */
            return;
        }
        // The index is rebuilt before listeners are notified, so listeners see the new data.
        updateData(campaignData);
        notifyObserversDataUpdated();
    }

    /**
     * Inform data listeners that the data has been updated
     */
    private void notifyObserversDataUpdated() {
        this.listeners.run(listener -> { listener.onDataUpdated(this); return null; });
    }

    /**
     * Inform data listeners that an error has occurred during fetching
     */
    private void notifyObserversFetchError(MOCAException e) {
        listeners.run(listener -> { listener.onFetchFailed(e); return null; });
    }

    /**
     * Update Data Store
     */
    private void updateData(CampaignData campaignData) {
        // campaignData is swapped before the indexes are rebuilt from it.
        this.campaignData = campaignData;
        createIndexes(campaignData);
        this.regions = null;
    }

    /**
     * Add a listener to be notified when Campaign data is updated or error occurs during fetching
     * @param listener
     */
    public void addDataChangeListener(DataStoreListener listener){
        // campaignData is set in the constructor, so a new listener is called at once, possibly
        // with empty data.
        listeners.registerObserver(listener);
        // If campaign data is already available the listener will be notified immediately
        if (campaignData != null) {
            listener.onDataUpdated(this);
        }
    }

    /**
     * Fetch latest campaign data from the cloud if necessary (i.e. if anything has changed).
     *
     * @param onlyLocationTriggered if the request has been triggered by a location change
     */
    public void fetch(boolean onlyLocationTriggered) {

        MLog.v("MOCADataStore: Request load from cloud / load cache data if any");

        // failure is forwarded to listeners as onFetchFailed, and the current data is kept.
        campaignsHTTPClient.updateAndReturnLatestData(onlyLocationTriggered, new MOCACallback<CampaignData>() {

            @Override
            public void failure(MOCAException e) {
                notifyObserversFetchError(e);
            }

            @Override
            public void success(CampaignData campaignData) {
                if (campaignData == null) {
                    // No data returned, nothing to do here...
                    return;
                }
                // Update only if the digest changed
                if (!campaignData.getDigest().equals(getDigest())) {
                    // The indexes are rebuilt only when the digest differs from the one currently
                    // held.
                    updateData(campaignData);
                }
                // Listeners are notified after every non-null success, even when the digest is
                // unchanged.
                notifyObserversDataUpdated();
            }
        });
    }

    /**
     * Get Action associated to the given Id
     */
    public Action getActionById(String id) {
        // Actions are not indexed themselves. The id is an experience id, and its action is
        // returned.
        Experience experience = (Experience) indexById.get(id);
        return (experience != null) ? experience.getAction() : null;
    }

    /**
     * Get cached actions
     */
    public Collection<Action> getActions() {
        return actions;
    }

    /**
     * Get all regions within the app - they are instances of components part of proximity module
     */
    public Collection<Region> getAllRegions() {
        // Built on the first call from the collections current at that moment, then returned as is
        // until the next data update.
        if (regions == null) {
            regions = new ArrayList<>();
            regions.addAll(getPlaces());
            regions.addAll(getZones());
            regions.addAll(getBeacons());
            regions.addAll(getRegionGroups());
        }
        return regions;
    }

    /**
     * Get beacon associated to given id
     */
    public Beacon getBeaconById(String id) {
        return (Beacon) indexById.get(id);
    }

    /**
     * Get beacons of the campaign data
     */
    public Collection<Beacon> getBeacons() {
        // Reads from campaignData, the same source createIndexes() uses for the beacons field.
        return campaignData.getBeacons();
    }

    /**
     * Get campaign associated to given id
     */
    public Campaign getCampaignById(String id) {
        return (Campaign) indexById.get(id);
    }

    /**
     * Get campaign group associated to given id
     */
    public CampaignGroup getCampaignGroupById(String id) {
        return (CampaignGroup) indexById.get(id);
    }

    /**
     * Get all campaign cached
     */
    public Collection<Campaign> getCampaigns() {
        return campaigns;
    }

    /**
     * Get digest associated to the campaigns data
     */
    public String getDigest() {
        return campaignData.getDigest();
    }

    public Experience getExperienceById(String id) {
        // instanceof is false for null, so a missing id is also logged and returns null.
        Object o = indexById.get(id);
        if (!(o instanceof Experience)) {
            MLog.e("Object with key: " + id + " is not an Experience Object.");
            return null;
        }
        return (Experience) indexById.get(id);
    }

    /**
     * Get cached experiences
     */
    public Collection<Experience> getExperiences() {
        return experiences;
    }

    public Collection<Journey> getJourneys() {
        return campaignData.getJourneys();
    }

    /**
     * Get an instance of a moca resource given a valid resourceKey string (format=resourceType:resourceKey)
     * @param resourceKeyString string to identify the resource
     * @return instance of the resource
     */
    public Object getMocaResource(String resourceKeyString) {
        // TextUtils.split keeps empty pieces, so "type:" passes the length check and looks up an
        // empty id.
        String[] keys = TextUtils.split(resourceKeyString, ":");
        if (keys.length != 2) {
            MLog.e("String \"" + resourceKeyString +  " \" is not a valid resourceKey string");
            return null;
        }
        // Only the id part is used. The type prefix is not checked against the resource found.
        return indexById.get(keys[1]);
    }

    public Place getPlaceById(String id) {
        return (Place) indexById.get(id);
    }

    /**
     * Get cached places
     */
    public Collection<Place> getPlaces() {
        return places;
    }

    public RegionGroup getRegionGroupById(String id) {
        return (RegionGroup) indexById.get(id);
    }

    /**
     * Unwraps all region keys (main or nested) and returns a set with all the MOCARegions found
     *
     * @param regionResourceKeys Set of resource keys that we want identify
     * @return Set of MOCARegions corresponding with the given regionResourceKeys
     */
    public Set<MOCARegion> getRegionsWithResourceKeys(Set<String> regionResourceKeys) {
        Set<MOCARegion> regionsForKeys = new HashSet<MOCARegion>();

        // Keys that do not resolve to a region are dropped without logging. Duplicate regions
        // collapse in the set.
        for (String key : regionResourceKeys) {
            MOCARegion region = getRegionByResourceKey(key);
            if (region != null) regionsForKeys.add(region);
        }

        return regionsForKeys;
    }

    public Segment getSegmentById(String id) {
        return (Segment) indexById.get(id);
    }

    /**
     * Get cached segments
     */
    public Collection<Segment> getSegments() {
        return segments;
    }

    public VariantNode getVariantById(String id) {
        Object o = indexById.get(id);
        if (!(o instanceof VariantNode)) {
            MLog.e("Object with key: " + id + " is not an VariantNode Object.");
            return null;
        }
        return (VariantNode) indexById.get(id);
    }

    public Zone getZoneById(String id) {
        return (Zone) indexById.get(id);
    }

    /**
     * Runs once. Later calls return without loading or fetching.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        // Cached data is applied first, so listeners get data before the network fetch completes.
        loadCacheIfAvailable(campaignsHTTPClient);
        fetch(false);
    }

    /**
     * Remove a listener associated to data
     * @param listener
     */
    public void removeDataChangeListener(DataStoreListener listener){
        listeners.unregisterObserver(listener);
    }

    /**
     * Listeners are registered with an ObserverHandler, which requires an ObserverId.
     */
    public interface DataStoreListener extends IObserverHandler.ObserverId {

        void onDataUpdated(MOCADataStore dataStore);

        default void onFetchFailed(MOCAException e) { }

    }
}
