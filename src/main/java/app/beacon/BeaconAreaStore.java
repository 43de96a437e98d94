/*
 * Holds the three preference stores handed, through the RegionHost interface, to the
 * RegionTriggerState that BeaconController builds: private files for area states and area
 * timestamps, plus the default preferences.
 */
package app.beacon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BeaconAreaStore implements RegionTriggerState.RegionHost {

    public final SharedPreferences areaStatesPrefs;
    public final SharedPreferences areaTimestampPrefs;
    public final SharedPreferences defaultPrefs;

    public BeaconAreaStore(Context context) {

        // Resolved through the application context, so every caller reaches the same per-app
        // files.
        areaStatesPrefs = context.getApplicationContext().getSharedPreferences("beacons_area_states", Context.MODE_PRIVATE);
        areaTimestampPrefs = context.getApplicationContext().getSharedPreferences("beacon_area_timestamp", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

}
