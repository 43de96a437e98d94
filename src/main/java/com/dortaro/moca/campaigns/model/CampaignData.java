/*
 * Holds one parsed snapshot of proximity and campaign data, built either empty or from a JSON
 * object. loadFromJson checks the version, reads the digest and timestamp, then fills each
 * collection through CampaignDataParser in a fixed order. All of these steps share one
 * ParserIndex, so region groups and experiences are parsed with an index that earlier sections
 * have already filled. Journeys and variants are then handed to JourneysLoader. The raw JSON text
 * is kept so the snapshot can be written back to a cache and compared, with equality decided by
 * the digest first and then by that text.
 */
package com.dortaro.moca.campaigns.model;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.JourneysLoader;
import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.CampaignGroup;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.variant.Journey;
import com.dortaro.moca.campaigns.variant.VariantNode;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.RegionGroup;
import com.dortaro.moca.proximity.interfaces.MOCAGeoFence;
import com.dortaro.moca.segments.Segment;
import com.dortaro.moca.utils.logger.MLog;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignData {
    private String dataVersion;
    private Long createdAt;
    // A 'signature' for this data.
    private String digest = "no-data-digest";
    /**
     * Holds the input's toString text, which toJSONString returns and equals/hashCode compare; it
     * stays null for an instance built with the one-argument constructor.
     */
    private String json;

    /**
     * Every collection starts empty, so an instance built without JSON returns empty collections
     * from its getters, while dataVersion, createdAt and json stay null.
     */
    private Collection<Beacon> beacons = new ArrayList<>();
    private Collection<Place> places = new ArrayList<>();
    private Collection<CampaignGroup> campaignGroups = new ArrayList<>();
    private Collection<Campaign> campaigns = new ArrayList<>();
    private Collection<Segment> segments = new ArrayList<>();
    private Collection<RegionGroup> regionGroups = new ArrayList<>();
    private Collection<Experience> experiences = new ArrayList<>();
    private Collection<Journey> journeys = new ArrayList<>();
    private Collection<VariantNode> variants = new ArrayList<>();

    private MOCA.LibContext libContext;

    /**
     * Builds an empty snapshot whose digest keeps the "no-data-digest" default.
     */
    public CampaignData(MOCA.LibContext libContext) {
        this.libContext = libContext;
    }

    /**
     * Throws JSONException when "version", "digest" or "createdAt" is missing, when the version is
     * not 1.0, or when a required section array is missing.
     */
    public CampaignData(final MOCA.LibContext libContext, JSONObject json) throws JSONException {
        this.libContext = libContext;
        loadFromJson(json);
    }

    private void loadFromJson(JSONObject json) throws JSONException {
        // The single index passed to every loader below; a loader only finds in it the items added
        // by the loaders that ran before it.
        ParserIndex index = new ParserIndex();
        this.json = json.toString();
        dataVersion = json.getString("version");

        // The comparison ignores case but nothing else, so only the exact text "1.0" passes; for
        // example "1.1" or " 1.0" throws.
        if ((!"1.0".equalsIgnoreCase(dataVersion))) {
            throw new JSONException("Unsupported proximity data version: " + dataVersion);
        }

        digest = json.getString("digest");
        createdAt = json.getLong("createdAt");

        final CampaignDataParser parser = new CampaignDataParser(libContext);

        places = parser.loadPlacesArray(json, index);
        beacons = parser.loadBeaconsArray(json, index);
        regionGroups = parser.loadGroupsArray(json, index);
        segments = parser.loadSegmentsArray(json, index);
        // Campaign groups are optional: when "campaignGroups" is missing, getJSONArray throws, the
        // exception is caught here, and campaignGroups keeps its empty default.
        try {
            campaignGroups = parser.loadCampaignGroupsArray(json, index);
        }  catch (JSONException e) {
            MLog.d("No campaign groups for current proximity data");
        }
        campaigns = parser.loadCampaignsArray(json, index);
        experiences = parser.loadExperiencesArray(json, index);

        // Fresh lists go to JourneysLoader together with this instance, the shared index and the
        // experiences parsed just above.
        journeys = new ArrayList<>();
        variants = new ArrayList<>();
        JourneysLoader.load(
                json,
                this,
                libContext.getApplication(),
                journeys,
                variants,
                index,
                this.experiences);
    }

    public void print(PrintStream stream) {
        print(stream, 0);
    }

    /**
     * Only the "Beacons" header is indented by level; the other headers print at column zero and
     * their items at level + 4.
     */
    private void print(PrintStream stream, int level) {

        stream.println("ProximityData, v" + dataVersion + ", createdAt " + createdAt);

        for (int i=0; i < level; i++) stream.print(" ");
        stream.println("Beacons");

        for (Beacon beacon : beacons) {
            beacon.print(stream, level+4);
        }

        stream.println("Places");
        for (Place place : places) {
            place.print(stream, level+4);
        }

        stream.println("Segments");
        for (Segment segment : segments) {
            segment.print(stream, level + 4);
        }

        stream.println("Experiences");
        for (Experience exp : experiences) {
            exp.print(stream, level + 4);
        }

        stream.println();
    }

    public String toJSONString() {
        return json;
    }

    public Collection<Beacon> getBeacons() {
        return beacons;
    }

    public Collection<CampaignGroup> getCampaignGroups() {
        return campaignGroups;
    }

    public Collection<Campaign> getCampaigns() {
        return campaigns;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public String getDigest() {
        return digest;
    }

    /**
     * Builds a new list on each call, sized to the place count, and skips places whose geofence is
     * null, so the result can be shorter than getPlaces().
     */
    public Collection<MOCAGeoFence> getGeofences() {
        ArrayList<MOCAGeoFence> geoFencesList = new ArrayList<>(places.size());
        for (Place place : places) {
            if (place.getGeoFence() != null) {
                geoFencesList.add(place.getGeoFence());
            }
        }
        return geoFencesList;
    }

    public Collection<RegionGroup> getGroups() {
        return regionGroups;
    }

    public Collection<Journey> getJourneys() {
        return journeys;
    }

    public Collection<Place> getPlaces() {
        return places;
    }

    public Collection<Segment> getSegments() {
        return segments;
    }

    public Collection<VariantNode> getVariants() {
        return variants;
    }

    public String getVersion() {
        return dataVersion;
    }

    /**
     * Equal digests short-circuit to true, and otherwise the JSON text decides. For example, two
     * instances built empty both carry "no-data-digest" and are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CampaignData that = (CampaignData) o;

        // compare digests first, as this is faster than comparing all data

        if (digest != null && that.digest != null && digest.equals(that.getDigest())) {
            return true;
        }

        // compare original json as last resort
        return Objects.equals(json, that.json);
    }

    @Override
    public int hashCode() {
        // Computed as 31 * hash(digest) + hash(json), with a null field contributing 0.
        int result = digest != null ? digest.hashCode() : 0;
        result = 31 * result + (json != null ? json.hashCode() : 0);
        return result;
    }

}
