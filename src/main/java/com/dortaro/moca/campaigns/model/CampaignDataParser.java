/*
 * Turns the sections of a proximity JSON object into model lists, with one method per section.
 * Each method adds every successfully parsed item both to its result list and to the shared
 * ParserIndex. A missing required section makes getJSONArray throw JSONException, while a bad
 * element is only logged and skipped, so the other elements still load. The "locationGroups" and
 * "segments" sections may be absent or null and then give an empty list. CampaignData calls these
 * methods in the order places, beacons, groups, segments, campaign groups, campaigns, experiences.
 */
package com.dortaro.moca.campaigns.model;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.campaign.Campaign;
import com.dortaro.moca.campaigns.campaign.CampaignGroup;
import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.proximity.Beacon;
import com.dortaro.moca.proximity.Place;
import com.dortaro.moca.proximity.RegionGroup;
import com.dortaro.moca.segments.Segment;
import com.dortaro.moca.segments.SegmentParser;
import com.dortaro.moca.utils.logger.MLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDataParser {
    private final MOCA.LibContext libContext;
    private final MOCADataStore store;

    public CampaignDataParser(MOCA.LibContext libContext) {
        this.libContext = libContext;
        this.store = libContext.getDataStore();
    }

    /**
     * Requires a "places" array; parses each element with the lib context and indexes it.
     */
    public List<Place> loadPlacesArray(JSONObject data, ParserIndex index) throws JSONException {
        JSONArray placesArr = data.getJSONArray("places");
        List<Place> places = new LinkedList<>();
        for (int i=0; i < placesArr.length(); i++) {
            // getJSONObject sits inside the try, so an element that is not an object is skipped
            // like any other failure; catching Exception also skips runtime errors thrown while
            // parsing.
            try {
                Place place = Place.fromJson(placesArr.getJSONObject(i), libContext);
                places.add(place);
                // The index is updated only after the list, so if index.add throws, the place
                // stays in the returned list even though the warning says it was ignored.
                index.add(place);
            } catch (final Exception e) {
                // The warning carries only the exception message; the full stack trace is logged
                // only when verbose logging is on.
                MLog.w("ignoring place (reason: %s)", e.getMessage());
                if (MLog.isVerboseEnabled()) {
                    MLog.e("Parse place failed. Will ignore place and continue.", e);
                }
            }
        }
        return places;
    }

    /**
     * Requires a "beacons" array; failures are handled the same way as places.
     */
    public List<Beacon> loadBeaconsArray(JSONObject data, ParserIndex index) throws JSONException {
        JSONArray beaconsArr = data.getJSONArray("beacons");
        List<Beacon> beacons = new LinkedList<>();
        for (int i=0; i < beaconsArr.length(); i++) {
            try {
                final Beacon beacon = Beacon.fromJson(beaconsArr.getJSONObject(i), libContext);
                beacons.add(beacon);
                index.add(beacon);
            } catch (final Exception e) {
                MLog.w("ignoring beacon (reason: %s)", e.getMessage());
                if (MLog.isVerboseEnabled()) {
                    MLog.e("beacon parsing error. This beacon will not be used. Continue.", e);
                }
            }
        }
        return beacons;
    }

    public List<RegionGroup> loadGroupsArray(JSONObject data, ParserIndex index) throws JSONException {
        List<RegionGroup> reconciledGroups = new LinkedList<>();
        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // returns the empty list without throwing.
        if ( data.isNull("locationGroups") ) return reconciledGroups;

        JSONArray groupsArr = data.getJSONArray("locationGroups");
        for (int i=0; i < groupsArr.length(); i++) {
            try {
                // Groups are parsed against the index, which at this point already holds the
                // places and beacons loaded before.
                final RegionGroup group = RegionGroup.fromJson(groupsArr.getJSONObject(i), index);
                reconciledGroups.add(group);
                index.add(group);
            } catch (final Exception e) {
                MLog.w("ignoring group (reason: %s)", e.getMessage());
                if (MLog.isVerboseEnabled()) {
                    MLog.e("group parsing error. This group will not be used. Continue.", e);
                }
            }
        }
        return reconciledGroups;
    }

    public List<Segment> loadSegmentsArray(JSONObject data, ParserIndex index) throws JSONException {
        List<Segment> reconciledSegments = new LinkedList<>();
        // An absent or null "segments" key gives an empty list, the same as for location groups.
        if (data.isNull("segments")) return reconciledSegments;
        JSONArray segmentsArr = data.getJSONArray("segments");
        for (int i=0; i < segmentsArr.length(); i++) {
            try {
                // Segments are parsed from the element alone, without the lib context or the
                // index.
                final Segment segment = SegmentParser.parseQuery(segmentsArr.getJSONObject(i));
                reconciledSegments.add(segment);
                index.add(segment);
            } catch (final Exception e) {
                MLog.w("ignoring segment (reason: %s)", e.getMessage());
                if (MLog.isVerboseEnabled()) {
                    MLog.e("Segment parsing error. This segment will not be used. Continue.", e);
                }
            }
        }
        return reconciledSegments;
    }

    /**
     * Unlike groups and segments, a missing "campaignGroups" key throws here; CampaignData catches
     * that and continues.
     */
    public List<CampaignGroup> loadCampaignGroupsArray(JSONObject data, ParserIndex index) throws JSONException {
        List<CampaignGroup> campaignGroups = new LinkedList<>();
        JSONArray cgArr = data.getJSONArray("campaignGroups");
        for (int i=0; i < cgArr.length(); i++) {
            try {
                final CampaignGroup group = CampaignGroup.fromJson(cgArr.getJSONObject(i));
                campaignGroups.add(group);
                index.add(group);
            } catch (final Exception e) {
                MLog.w("ignoring campaign group (reason: %s)", e.getMessage());
                if (MLog.isVerboseEnabled()) {
                    MLog.e("Parse campaign group failed. Will ignore group and continue.", e);
                }
            }
        }
        return campaignGroups;
    }

    /**
     * Requires a "campaigns" array; each element is parsed with the lib context but without the
     * index.
     */
    public List<Campaign> loadCampaignsArray(JSONObject data, ParserIndex index) throws JSONException {
        JSONArray campaignsArr = data.getJSONArray("campaigns");
        List<Campaign> campaigns = new LinkedList<>();

        for (int i=0; i <campaignsArr.length(); i++ ) {
            try {
                JSONObject campaignJSON = campaignsArr.getJSONObject(i);
                final Campaign campaign = Campaign.fromJson(libContext, campaignJSON);
                campaigns.add(campaign);
                index.add(campaign);
            } catch (final Exception e) {
                MLog.w("ignoring campaign (reason: %s)", e.getMessage());
                if (MLog.isVerboseEnabled()) {
                    MLog.e("Parse campaign failed. Will ignore campaign and continue.", e);
                }
            }
        }

        return campaigns;
    }

    /**
     * Requires an "experiences" array and delegates each element to loadExperienceOrSkip, which
     * never throws.
     */
    public List<Experience> loadExperiencesArray(JSONObject data, ParserIndex index) throws JSONException {
        JSONArray array = data.getJSONArray("experiences");
        List<Experience> experiences = new LinkedList<>();
        for ( int i=0; i < array.length(); i++) {
            loadExperienceOrSkip(array.getJSONObject(i), experiences, index);
        }
        return experiences;
    }

    /**
     * Experiences are parsed against the index, so they can see every earlier section; a failure
     * is logged, and the list and index only change on success.
     */
    public void loadExperienceOrSkip(JSONObject json, List<Experience> into, ParserIndex index) {
        try {
            final Experience experience = Experience.fromJson(libContext, json, index);
            into.add(experience);
            index.add(experience);
        } catch (final Exception e) {
            MLog.w("ignoring experience (reason: %s)", e.getMessage());
            if (MLog.isVerboseEnabled()) {
                MLog.e("load experience failed", e);
            }
        }
    }
}
