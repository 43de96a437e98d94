/*
 * Wraps an app listener for wake-up registration. Each SDK status is combined with whether
 * WakeUpScanManager could start its background scan, and the pair is reported as one of four
 * statuses. The background scan is attempted on every callback, even when registration failed or
 * no listener is set.
 */
package app.coverage;

import com.telmeno.naosdk.api.external.NAOWakeUpRegistrationListener;
import com.telmeno.naosdk.api.external.TNAOWAKEUP_REGISTER_STATUS;
import com.telmeno.naosdk.controllers.AndroidCoverageService;

public class WakeUpRegistrationForwarder implements NAOWakeUpRegistrationListener {

    public final WakeUpScanManager manager;
    public final NAOWakeUpRegistrationListener listener;

    public WakeUpRegistrationForwarder(WakeUpScanManager manager,
                                       NAOWakeUpRegistrationListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onStatusChanged(TNAOWAKEUP_REGISTER_STATUS registerStatus, String errorString) {
        boolean registered = false;
        String error = "";

        // On failure the SDK text is kept, followed by a newline, so it leads the final message;
        // on success error stays empty.
        if (registerStatus == TNAOWAKEUP_REGISTER_STATUS.REGISTERED)
            registered = true;
        else
            error = errorString + "\n";

        boolean bleConnected = manager.startBackgroundScan();

        if (listener != null) {
            if (registered == true && bleConnected == true) { // All good
                listener.onStatusChanged(TNAOWAKEUP_REGISTER_STATUS.REGISTERED, error + errorString);
            } else { // incomplete
                // The default covers registration without a BLE scan: e.g. registered with the
                // scan failing gives REGISTERED_GEOFENCES_EVENTS and a message made of the SDK
                // text plus the Bluetooth hint.
                TNAOWAKEUP_REGISTER_STATUS status = TNAOWAKEUP_REGISTER_STATUS.REGISTERED_GEOFENCES_EVENTS;

                String errorMessage = error;
                if (registered == false && bleConnected == false) {
                    status = TNAOWAKEUP_REGISTER_STATUS.REGISTER_ERROR;
                    errorMessage = error + errorString;
                } else if (bleConnected == true) {
                    status = TNAOWAKEUP_REGISTER_STATUS.REGISTERED_SITES_EVENTS;
                    errorMessage = error + errorString + "\n- Only Sites events will be send"; // override the previous error
                } else {
                    errorMessage = error + errorString + "\nSite events registration issue, try turning on bluetooth on your device \n- Only Geofences events will be send"; // override the previous error
                }

                listener.onStatusChanged(status, errorMessage);
            }

            // The notifier gets onEnterBeaconArea only when BLE is up and coverage is already
            // running; a null notifier skips it, and this whole step needs a non-null listener.
            if (bleConnected == true && AndroidCoverageService.isCoverageRunning() == true && WakeUpScanManager.createWakeUpNotifier(manager.context) != null) {
                WakeUpScanManager.createWakeUpNotifier(manager.context).onEnterBeaconArea();
            }

        }
    }

}
