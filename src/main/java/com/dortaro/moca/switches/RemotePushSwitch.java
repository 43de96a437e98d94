/*
 * Switch around the remote push service: its default is the config's remote push flag. It counts
 * as available only when GCM is available on the device and needs no permission. Start, stop and
 * running state go to the GCM calls of the service.
 */
package com.dortaro.moca.switches;

import android.content.Context;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.remotepushnotifications.RemotePushNotificationsService;

public class RemotePushSwitch extends Switch {

    private RemotePushNotificationsService _manager;

    public RemotePushSwitch(RemotePushNotificationsService manager) {
        super("remote push", "com.moca.switch.REMOTE_PUSH_ENABLED");

        _manager = manager;
    }

    @Override
    public boolean getEnabledInConfig(MOCAConfig config)
    {
        return config.isRemotePushNotificationsServiceEnabled();
    }

    @Override
    public boolean isAvailable() {
        Context context = MOCA.getApplicationContext();
        // start() runs this static check before startService, so an unavailable device never
        // reaches startGcm.
        return RemotePushNotificationsService.isGcmAvailable(context);
    }

    @Override
    public boolean isPermitted() {
        return true;
    }

    @Override
    public boolean isRunning()
    {
        return _manager.isGcmRunning();
    }

    @Override
    public void startService()
    {
        _manager.startGcm();
    }

    @Override
    public void stopService()
    {
        _manager.stopGcm();
    }
}
