/*
 * Records the navigate-to-my-personal-information analytics event on each run; the stateless
 * shared INSTANCE can serve every caller.
 */
package analytics.trackers;

import com.dalvonex.appmovil.analitycs.AnalyticsManager;

public final class PersonalDataTracker implements Runnable {

    public static final PersonalDataTracker INSTANCE = new PersonalDataTracker();

    @Override
    public final void run() {
        AnalyticsManager.trackEvent(AnalyticsManager.EVENT_NAVIGATE_TO_MY_PERSONAL_INFORMATION);
    }
}
