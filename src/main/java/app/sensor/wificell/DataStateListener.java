/*
 * Watches telephony data-connection changes and, when the data link keeps reporting disconnected,
 * switches wifi off and resets the owning sensor. Each callback logs the state, then updates three
 * public fields that carry history between callbacks: the previous state, the time of the last
 * fresh disconnect, and whether a reset is armed. A reset is armed by any change out of
 * disconnected. It fires only on a later repeated disconnect more than 6 seconds after the
 * recorded one, and only if the owner's lastStateTime is also over 6 seconds old.
 */
package app.sensor.wificell;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telmeno.helpers.Log;

public class DataStateListener extends PhoneStateListener {

    public final WifiSensor owner;

    public long lastDisconnectTime = 0;
    /**
     * Starts as disconnected, so the very first disconnect report lands in the repeated-disconnect
     * branch, where pendingReset being false keeps it from triggering anything.
     */
    public int lastDataState = TelephonyManager.DATA_DISCONNECTED;
    public boolean pendingReset = false;

    public DataStateListener(WifiSensor owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {        
        String stateName = "UNKNOWN";
        switch (state) {
            case  TelephonyManager.DATA_CONNECTED: 
                stateName = "DATA_CONNECTED";
                break;
            case  TelephonyManager.DATA_CONNECTING:
                stateName = "DATA_CONNECTING";
                break;
            case  TelephonyManager.DATA_DISCONNECTED:
                stateName = "DATA_DISCONNECTED";
                break;
            case  TelephonyManager.DATA_SUSPENDED:
                stateName = "DATA_SUSPENDED";
                break;
        }
        Log.restricted(DataStateListener.class.getName(), "Telephony Data state --> "+stateName);
        
        if (state == TelephonyManager.DATA_DISCONNECTED) {
            // A disconnect is only interesting if it is not the first disconnect after 
            // a successful data connection. (The start state is disconnected.)
            // The disconnect time is recorded and we only consider wifi resets later.
            if (lastDataState != TelephonyManager.DATA_DISCONNECTED) {
                lastDisconnectTime = System.currentTimeMillis();
            } else { // we got a second disconnect
                // Example: with a disconnect recorded at t=0 and pendingReset set, another
                // disconnect at t=7000 passes; at t=5000 it is ignored and pendingReset stays set
                // for a later report.
                if (System.currentTimeMillis() - lastDisconnectTime > 6000 && pendingReset) {
                    // switch wifi off and reset the owner unless it was reset recently
                    if (System.currentTimeMillis() - owner.lastStateTime > 6000) {
                        try {
                            if (owner.wifiManager.isWifiEnabled()) {
                                owner.wifiManager.setWifiEnabled(false);
                                // Waits 500 ms after switching wifi off before owner.reset() runs;
                                // an interrupt just cuts the wait short and the reset still
                                // happens.
                                Thread.sleep(500);
                            }
                        } catch (SecurityException e) {
                            Log.alwaysError(WifiSensor.class.getName(), "SecurityException : " + e.toString());
                        } catch (InterruptedException e) {
                            // continue with the reset
                        } catch (Exception e) {
                            Log.alwaysError(WifiSensor.class.getName(), "Exception : " + e.toString());
                        }
                        Log.restricted(WifiSensor.class.getName(), "dataConnectivitySuggestsReset!");
                        owner.reset();
                    }
                    // Cleared even when a recent owner state change blocked the reset, so each
                    // qualifying repeated disconnect uses up one armed reset.
                    pendingReset = false;
                }
            }
        }  else if (lastDataState == TelephonyManager.DATA_DISCONNECTED) {
            // Any state other than disconnected reached straight from disconnected, including
            // connecting, arms the reset.
            pendingReset = true;
        }
        
        lastDataState = state;
    }
}
