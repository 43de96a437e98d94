/*
 * Reads the battery level and charging status from the sticky battery-changed broadcast, fetched
 * once at construction, so every call reports the state of that moment.
 */
package com.dortaro.moca.stateobservers;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Reads the battery's level and charging state from the system's last battery broadcast.
 */
public class BatteryStatusObserver {

    private final Intent battery;

    public BatteryStatusObserver(Application application) {
        // A null receiver registers nothing and returns the last sticky broadcast, or null when
        // there is none.
        this.battery = application.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Percentage 0-100, or -1 when unknown. */
    public float getBatteryPercentage() {
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales the level to a percentage, e.g. level 45 of scale 50 gives 90.0; a missing extra
        // or a zero scale gives -1.
        return (level < 0 || scale <= 0) ? -1 : level * 100f / scale;
    }

    /** "charging", "full", "unplugged" or "unknown". */
    public String getBatteryChargingState() {
        // A missing intent or extra gives -1 and so "unknown"; discharging and not charging both
        // count as unplugged.
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING: return "charging";
            case BatteryManager.BATTERY_STATUS_FULL: return "full";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "unplugged";
            default: return "unknown";
        }
    }
}
