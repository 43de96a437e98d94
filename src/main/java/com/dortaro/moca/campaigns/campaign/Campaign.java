/*
 * Builds a campaign from its JSON config, resolving its segment and group through the data store,
 * and decides whether it may fire at a given time. Eligibility is split across three checks:
 * isActive for the date window and recurrence, acceptSegment for the user profile, and
 * isCampaignValidForDatesAndDisplayLimits for the display cap and minimum wait. afterFired records
 * each display in memory and in shared preferences keyed by campaign id, so the counts survive
 * restarts. fromJson sets the id before loading these stored values because the keys depend on it.
 */
package com.dortaro.moca.campaigns.campaign;

import android.app.Application;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.segments.Segment;
import com.dortaro.moca.segments.evaluation.Evaluator2;
import com.dortaro.moca.utils.AndroidUtils;
import com.dortaro.moca.utils.MOCAUtils;
import com.dortaro.moca.utils.logger.MLog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign implements MOCAResource {

    //== Properties ===============================================================

    private final MOCA.LibContext _libContext;

    private String _id;
    private String _name;
    private String description;
    private Date _startAt;
    private Date _endAt;
    private EventRecurrence _recurrence;
    /**
     * Null means no cap; fromJson sets it only for a positive configured value.
     */
    private Integer _displayCap;
    /**
     * Epoch milliseconds of the last display, 0 when the campaign has never fired.
     */
    private long _lastDisplayedAt;
    private long _displayCounter;
    /**
     * Minimum gap in milliseconds between displays; null means no wait.
     */
    private Long _displayWaitTimeMs;
    private CampaignGroup _group;

    //== Internal Properties ======================================================

    private Segment _segment;
    private List<Experience> _experiences;

    //== End Properties Definition ====================================================

    //== Init =====================================================================

    public Campaign(MOCA.LibContext libContext) {
        this._libContext = libContext;
        this._experiences = new LinkedList<Experience>();
    }

    /**
     * Create a new Campaign from a JSON representation.
     *
     * @param jsonObject JSON dictionary with campaign properties
     *
     * @return Initializer Campaign instance
     */
    public static Campaign fromJson(MOCA.LibContext libContext, JSONObject jsonObject) throws JSONException {

        // Without a context there is no data store to resolve the segment and group, so null is
        // returned instead of a partly built campaign.
        if (libContext == null) {
            return null;
        }

        final MOCADataStore dataStore = libContext.getDataStore();

        Campaign campaign = new Campaign(libContext);

        String jsonCampaignId = jsonObject.getString(MOCA_CAMPAIGN_ID_KEY);
        campaign.setId(jsonCampaignId);

        final JSONObject config = jsonObject.getJSONObject(MOCA_CAMPAIGN_CONFIG_KEY);
        campaign.setName(config.getString(MOCA_CAMPAIGN_NAME_KEY));
        campaign.setDescription(config.getString(MOCA_CAMPAIGN_DESCRIPTION));
        String jsonStartAt = config.getString(MOCA_CAMPAIGN_START_AT_KEY);
        Date startAt = MOCAUtils.getDateFromStringTimestamp(jsonStartAt);
        // A date that cannot be parsed is reported as a JSONException, so the whole campaign is
        // rejected rather than left without a start or end.
        if (startAt == null) {
            throw new JSONException("invalid campaign start date");
        }
        campaign.setStartAt(startAt);

        String jsonEndAt = config.getString(MOCA_CAMPAIGN_END_AT_KEY);
        Date endAt = MOCAUtils.getDateFromStringTimestamp(jsonEndAt);
        if (endAt == null) {
            throw new JSONException("invalid campaign end date");
        }
        campaign.setEndAt(endAt);
        
        String segmentId = config.getString(MOCA_CAMPAIGN_SEGMENT_KEY);
        // The text "null" means no segment, while a segment id the data store does not know
        // rejects the campaign with a JSONException.
        if (segmentId != null && !"null".equals(segmentId)) {
            Segment segment = dataStore.getSegmentById(segmentId);
            if (segment == null) {
                throw new JSONException("Invalid segment id " + segmentId);
            }
            campaign.setSegment(segment);
        }
        String groupId = config.optString(MOCA_CAMPAIGN_GROUP_KEY);
        if (groupId != null) {
            CampaignGroup campaignGroup = dataStore.getCampaignGroupById(groupId);
            campaign.setGroup(campaignGroup);
        }
        // A zero or negative cap, or a missing key (read as -1), leaves the campaign uncapped.
        int displayCap = config.optInt(MOCA_CAMPAIGN_DISPLAY_CAP_KEY, -1);
        if (displayCap > 0) {
            campaign.setDisplayCap(displayCap);
        }
        long limitedUsePreTriggerWaitMilliseconds = config.optLong(MOCA_CAMPAIGN_DISPLAY_WAIT_MS_KEY, -1L);
        // In the same way, a missing or non-positive wait means no wait.
        if (limitedUsePreTriggerWaitMilliseconds > 0) {
            campaign.setDisplayWaitTimeMs(limitedUsePreTriggerWaitMilliseconds);
        }
        JSONObject recurrenceJson = config.optJSONObject(MOCA_CAMPAIGN_RECURRENCE_KEY);
        if (recurrenceJson != null) {
            EventRecurrence recurrence = EventRecurrence.fromJson(recurrenceJson);
            campaign.setRecurrence(recurrence);
        }

        // Must come after setId, since the preference keys include the campaign id.
        campaign.loadLastDisplayed();

        return campaign;
    }

    private String getDisplayCounterKey() {
        // Each campaign id gets its own key, so counters of different campaigns are stored apart.
        return String.format("%s/%s", MOCA_CAMPAIGN_DISPLAY_COUNTER_KEY, this._id);
    }

    private String getLastDisplayedAtKey() {
        return String.format("%s/%s", MOCA_CAMPAIGN_LAST_DISPLAYED_AT_KEY, this._id);
    }

    /**
     * Stored values are applied only when positive, so a missing preference (read as 0) keeps the
     * defaults: zero displays and never displayed.
     */
    private void loadLastDisplayed() {
        Application application = MOCA.getApplication();

        long lastDisplayedAt = AndroidUtils.getSharedLongPreference(
                application, getLastDisplayedAtKey(), 0L);

        if (lastDisplayedAt > 0) {
            _lastDisplayedAt = lastDisplayedAt;
        }

        long displayCounter = AndroidUtils.getSharedLongPreference(application, getDisplayCounterKey(), 0L);
        if (displayCounter > 0L) {
            _displayCounter = displayCounter;
        }
    }

    // == Behaviour  ==================================================================

    /**
     * Evaluate campaign segment.
     *
     * @return `true` if segment does not exists or if it satisfies current profile,
     * `false` otherwise
     */
    public boolean acceptSegment() {

        try {
            // A campaign without a segment accepts every profile; an exception during evaluation
            // is logged and counted as a rejection, so it does not propagate.
            if (this._segment != null &&
                    !this._segment.evaluate(new Evaluator2(this._libContext))) {
                return false;
            }
        }
        catch (Exception error) {
            final String msg = "Segment evaluation error. Assume NO and continue.";
            MLog.e(msg + error.getMessage());
            return false;
        }

        return true;
    }

    public void addExperience(Experience experience) {
        this._experiences.add(experience);
    }

    public void afterFired(final Date date) {
        // The group is updated first. The campaign's own counter and time are still advanced,
        // although with a group they are not what isCampaignValidForDatesAndDisplayLimits checks.
        if (this._group != null) {
            this._group.afterFired(date);
        }
        this._lastDisplayedAt = date.getTime();
        this._displayCounter += 1;

        final Application application = MOCA.getApplication();
        // Both values are written at once, so a display counted now still counts after a restart.
        AndroidUtils.putSharedPreference(application, getDisplayCounterKey(), _displayCounter);
        AndroidUtils.putSharedPreference(application, getLastDisplayedAtKey(), _lastDisplayedAt);

    }

    public String getDescription() {
        return this.description;
    }

    public Integer getDisplayCap() {
        return _displayCap;
    }

    public Long getDisplayWaitTimeMs() {
        return _displayWaitTimeMs;
    }

    public Date getEndAt() {
        return this._endAt;
    }

    public List<Experience> getExperiences() {
        return this._experiences;
    }

    public CampaignGroup getGroup() {
        return _group;
    }

    @Override
    public String getId() {
        return this._id;
    }

    public String getName() {
        // A null name is replaced by the empty string and kept, so this getter never returns null.
        if (this._name == null) {
            this._name = "";
        }
        return this._name;
    }

    public EventRecurrence getRecurrence() {
        return _recurrence;
    }

    @Override
    public String getResourceKey() {
        // For example, id "abc" gives "Campaign:abc".
        return String.format("Campaign:%s", getId());
    }

    public Segment getSegment() {
        return this._segment;
    }

    public Date getStartAt() {
        return this._startAt;
    }

    public boolean isActive(final Date date) {
        if (date == null) {
            return false;
        }

        final boolean res;
        // Date.before and Date.after are strict, so a date exactly at the start or end counts as
        // active; inside the window, a recurrence, if set, has the final say.
        if (this._startAt != null && date.before(this._startAt)) {
            res = false;
        } else if(this._endAt != null && date.after(this._endAt)) {
            res = false;
        } else if (this._recurrence != null) {
            res = this._recurrence.accept(date);
        } else {
            res = true;
        }

        return res;
    }

    public boolean isCampaignValidForDatesAndDisplayLimits(final Date timestamp) {

        // A grouped campaign is judged only by its group's cap and wait; its own cap and wait are
        // not checked.
        if (this._group != null) {
            return this._group.evaluateWithTime(timestamp);
        }

        // Example: a cap of 3 with a stored counter of 3 gives false, while a counter of 2 passes
        // on to the wait check.
        if(this._displayCap != null && this._displayCounter >= _displayCap) {
            MLog.w("[Campaign Advanced rules] Experience limit reached for campaign " + this.getName());
            return false;
        }

        if (this._displayWaitTimeMs == null) {
            //No Limited Use Pre Trigger Wait is set for this campaign, we can automatically return `true`
            //as the campaign has been validated for Dates and Frequency Cap
            return true;
        }

        long time = timestamp.getTime();
        // Example: with a wait of 60000 ms and a last display at 1,000,000 ms, any time before
        // 1,060,000 is blocked, so 1,030,000 gives false and logs 60 seconds. A campaign that
        // never fired has a last display of 0 and passes.
        if (time < this._lastDisplayedAt + this._displayWaitTimeMs) {
            // Integer division, so a 1500 ms wait is logged as 1 second.
            long seconds = this._displayWaitTimeMs / 1000;
            MLog.w("[Campaign Advanced rules] Less than " + seconds + " seconds have elapsed since last experience firing.");
            return false;
        }

        return true;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayCap(Integer displayCap) {
        this._displayCap = displayCap;
    }

    public void setDisplayWaitTimeMs(Long displayWaitTimeMs) {
        this._displayWaitTimeMs = displayWaitTimeMs;
    }

    public void setEndAt(Date endAt) {
        this._endAt = endAt;
    }

    public void setExperiences(List<Experience> experiences) {
        this._experiences = experiences;
    }

    public void setGroup(CampaignGroup group) {
        this._group = group;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setRecurrence(EventRecurrence recurrence) {
        this._recurrence = recurrence;
    }

    public void setSegment(Segment segment) {
        this._segment = segment;
    }

    public void setStartAt(Date startAt) {
        this._startAt = startAt;
    }

    //== Constants ==============================================================

    private static final String MOCA_CAMPAIGN_ID_KEY = "campaignId";
    private static final String MOCA_CAMPAIGN_CONFIG_KEY = "config";
    private static final String MOCA_CAMPAIGN_NAME_KEY = "name";
    private static final String MOCA_CAMPAIGN_DESCRIPTION = "description";
    private static final String MOCA_CAMPAIGN_STATUS_KEY = "status";
    private static final String MOCA_CAMPAIGN_SEGMENT_KEY = "segmentId";
    private static final String MOCA_CAMPAIGN_START_AT_KEY = "startAt";
    private static final String MOCA_CAMPAIGN_END_AT_KEY = "endAt";
    private static final String MOCA_CAMPAIGN_CREATED_AT_KEY = "createdAt";
    private static final String MOCA_CAMPAIGN_RECURRENCE_KEY = "recurrence";
    private static final String MOCA_CAMPAIGN_DISPLAY_CAP_KEY = "displayCap";
    private static final String MOCA_CAMPAIGN_DISPLAY_WAIT_MS_KEY = "displayWaitMs";
    private static final String MOCA_CAMPAIGN_GROUP_KEY = "groupId";

    /**
     * Prefixes that getDisplayCounterKey and getLastDisplayedAtKey join with the campaign id to
     * name each campaign's stored values.
     */
    private static final String MOCA_CAMPAIGN_DISPLAY_COUNTER_KEY = "MOCA_CAMPAIGN_DISPLAY_COUNTER/";
    private static final String MOCA_CAMPAIGN_LAST_DISPLAYED_AT_KEY = "MOCA_CAMPAIGN_LAST_DISPLAYED_AT/";
}
