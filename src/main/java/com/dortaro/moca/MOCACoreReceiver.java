/*
 * Dispatches SDK broadcasts by action name: location and unthrottling intents go to the geo
 * manager, and any action that starts with the experience scheduling key fires the stored
 * experience the intent names. An intent without an action, or one arriving before the SDK is
 * initialized, is ignored.
 */
package com.dortaro.moca;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortaro.moca.campaigns.campaign.Experience;
import com.dortaro.moca.campaigns.model.MOCADataStore;
import com.dortaro.moca.eventbus.BusEvent;
import com.dortaro.moca.location.GeoManager;
import com.dortaro.moca.utils.logger.MLog;

import org.json.JSONObject;

import java.util.Date;

/**
 * Receives the SDK's own broadcasts: location updates, the end of location throttling and the
 * alarms of experiences scheduled to fire later. Ignored while the SDK is not initialized.
 */
public class MOCACoreReceiver extends BroadcastReceiver {

    public static final String ACTION_LOCATION = "com.dortaro.moca.LOCATION";
    public static final String ACTION_UNTHROTTLING = "com.mocaplatform.location.UNTHROTTLING_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null || !MOCA.initialized()) {
            return;
        }
        // The geo manager can be null, so each branch that uses it checks first and otherwise
        // drops the intent.
        final GeoManager geoManager = MOCA.getLibContext().getGeoManager();
        if (ACTION_LOCATION.equals(action)) {
            if (geoManager != null) geoManager.onLocationIntent(intent);
        } else if (ACTION_UNTHROTTLING.equals(action)) {
            if (geoManager != null) geoManager.handleUnthrottlingIntent(intent);
        } else if (action.startsWith(Experience.SCHEDULED_AT_KEY)) {
            // Reached for any action name that begins with the scheduling key, whatever follows
            // it.
            fireScheduledExperience(intent);
        }
    }

    private static void fireScheduledExperience(Intent intent) {
        final MOCADataStore dataStore = MOCA.getDataStore();
        final Experience experience = dataStore == null ? null
                : dataStore.getExperienceById(intent.getStringExtra("experienceId"));
        // Either a missing data store or an unknown experienceId ends here with a warning.
        if (experience == null) {
            MLog.w("Scheduled experience not found: " + intent.getStringExtra("experienceId"));
            return;
        }
        // Any failure here, including malformed event JSON, is logged and not thrown out of the
        // receiver.
        try {
            final String event = intent.getStringExtra(Experience.EVENT_EXPERIENCE_OBJECT_KEY);
            // The triggering event is optional: without the extra, the experience fires with a
            // null event.
            final BusEvent busEvent = event == null ? null : BusEvent.fromJSON(new JSONObject(event), dataStore);
            experience.onDelayTriggerTimeOver(new Date(), busEvent);
        } catch (Exception e) {
            MLog.e("Cannot fire scheduled experience " + experience.getId(), e);
        }
    }
}
