package app.coverage;

import android.content.Context;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;

/**
 * The GPS geofences of the wake-up; reports the registration status to the listener set when the
 * wake-up was enabled.
 */
public class GeofenceManager {

    public static NAOWakeUpRegistrationListener statusListener;

    public final String tag = GeofenceManager.class.getSimpleName();
    public final Context context;

    public GeofenceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void reportStatus(TNAOWAKEUP_REGISTER_STATUS status, String message) {
        Log.restricted(tag, "reportStatus " + status + " " + message);
        if (statusListener != null) {
            statusListener.onStatusChanged(status, message);
        }
    }
}
