/*
 * Holds a display cap and a minimum wait for a group of campaigns, along with how many times the
 * group has displayed and when it last did. Both counters are loaded from shared preferences keyed
 * by group id when the group is parsed, updated and saved by afterFired, and checked by
 * evaluateWithTime. Campaign defers to evaluateWithTime and forwards afterFired when it belongs to
 * a group.
 */
package com.dortaro.moca.campaigns.campaign;

import android.app.Application;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.core.MOCAResource;
import com.dortaro.moca.utils.AndroidUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.annotation.NotNullable;

public class CampaignGroup implements MOCAResource {
    private String _id;
    private Integer _displayCap;
    private long _lastDisplayedAt;
    private long _displayCounter;
    private Long _displayWaitTimeMs;

    public static CampaignGroup fromJson(final @NotNullable JSONObject json) throws JSONException {
        CampaignGroup res = new CampaignGroup();
        String id = json.getString(MOCA_CAMPAIGN_GROUP_ID_KEY);
        res.setId(id);
        JSONObject config = json.getJSONObject(MOCA_CAMPAIGN_GROUP_CONFIG_KEY);

        int displayCap = config.optInt(MOCA_CAMPAIGN_GROUP_DISPLAY_CAP_KEY, -1);
        // Unlike in Campaign, a cap of 0 is kept; since the counter starts at 0, such a group
        // fails evaluateWithTime from the start. A missing key reads as -1 and means no cap.
        if (displayCap >= 0) {
            res.setDisplayCap(displayCap);
        }
        long limitedUsePreTriggerWaitMilliseconds = config.optLong(MOCA_CAMPAIGN_GROUP_DISPLAY_WAIT_MS_KEY, -1L);
        // A missing or non-positive wait leaves no wait.
        if (limitedUsePreTriggerWaitMilliseconds > 0) {
            res.setDisplayWaitTimeMs(limitedUsePreTriggerWaitMilliseconds);
        }

        // Runs after setId, because the preference keys are built from the id.
        res.loadLastDisplayed();
        return res;
    }

    private String getDisplayCounterKey() {
        // The key constants contain a %s placeholder, so id "g1" gives
        // "MOCA_CAMPAIGN_GROUP_DISPLAY_COUNTER/g1".
        return String.format(MOCA_CAMPAIGN_GROUP_DISPLAY_COUNTER_KEY, this._id);
    }

    private String getLastDisplayedAtKey() {
        return String.format(MOCA_CAMPAIGN_GROUP_LAST_DISPLAYED_AT_KEY, this._id);
    }

    private void loadLastDisplayed() {
        Application application = MOCA.getApplication();

        long lastDisplayedAt = AndroidUtils.getSharedLongPreference(
                application, getLastDisplayedAtKey(), 0L);

        // Only positive stored values replace the defaults of 0.
        if (lastDisplayedAt > 0) {
            _lastDisplayedAt = lastDisplayedAt;
        }

        long displayCounter = AndroidUtils.getSharedLongPreference(application, getDisplayCounterKey(), 0L);
        if (displayCounter > 0L) {
            _displayCounter = displayCounter;
        }
    }

    public void afterFired(final Date date) {
        this._lastDisplayedAt = date.getTime();
        // The counter and time are saved at once, so the limits still apply after a restart.
        this._displayCounter += 1;

        final Application application = MOCA.getApplication();
        AndroidUtils.putSharedPreference(application, getDisplayCounterKey(), this._displayCounter);
        AndroidUtils.putSharedPreference(application, getLastDisplayedAtKey(), this._lastDisplayedAt);
    }

    public boolean evaluateWithTime(final Date date) {
        // The cap is checked before the wait; for example, a cap of 2 with a counter of 2 fails
        // whatever the time.
        if(this._displayCap != null && this._displayCounter >= _displayCap) {
            return false;
        }

        if (this._displayWaitTimeMs != null) {
            long time = date.getTime();
            // Example: with a wait of 5000 ms and a last display at 10,000 ms, any time before
            // 15,000 is blocked. A group that never fired has a last display of 0 and passes at
            // any current time.
            if (time < this._lastDisplayedAt + this._displayWaitTimeMs) {
                return false;
            }
        }

        return true;
    }

    public Integer getDisplayCap() {
        return _displayCap;
    }

    public Long getDisplayWaitTimeMs() {
        return _displayWaitTimeMs;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getResourceKey() {
        // For example, id "g1" gives "CampaignGroup:g1".
        return "CampaignGroup:" + getId();
    }

    public void setDisplayCap(final Integer displayCap) {
        this._displayCap = displayCap;
    }

    public void setDisplayWaitTimeMs(final Long displayWaitTimeMs) {
        this._displayWaitTimeMs = displayWaitTimeMs;
    }

    public void setId(final String id) {
        this._id = id;
    }

    private static final String MOCA_CAMPAIGN_GROUP_ID_KEY = "groupId";
    private static final String MOCA_CAMPAIGN_GROUP_CONFIG_KEY = "config";
    private static final String MOCA_CAMPAIGN_GROUP_DISPLAY_CAP_KEY = "displayCap";
    private static final String MOCA_CAMPAIGN_GROUP_DISPLAY_WAIT_MS_KEY = "displayWaitMs";

    private static final String MOCA_CAMPAIGN_GROUP_DISPLAY_COUNTER_KEY = "MOCA_CAMPAIGN_GROUP_DISPLAY_COUNTER/%s";
    private static final String MOCA_CAMPAIGN_GROUP_LAST_DISPLAYED_AT_KEY = "MOCA_CAMPAIGN_GROUP_LAST_DISPLAYED_AT/%s";


}
