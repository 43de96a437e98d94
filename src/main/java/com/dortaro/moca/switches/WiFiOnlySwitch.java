/*
 * Implements a switch that only carries a config flag: its enabled state comes from the config's
 * WiFi-only setting, it always reports available, permitted and running, and its start and stop do
 * nothing.
 */
package com.dortaro.moca.switches;

import com.dortaro.moca.config.MOCAConfig;

public class WiFiOnlySwitch extends Switch {

    public WiFiOnlySwitch() {
        super("wifi-only", "com.moca.switch.WIFI_ONLY_ENABLED");
    }

    @Override
    public boolean getEnabledInConfig(MOCAConfig moConfig) {
        return moConfig.isWiFiOnlyEnabled();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isPermitted() {
        return true;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void startService() {

    }

    @Override
    public void stopService() {

    }

}
