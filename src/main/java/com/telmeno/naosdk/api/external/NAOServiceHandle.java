package com.telmeno.naosdk.api.external;

import com.telmeno.naosdk.api.INAOServiceProvider;

/**
 * A service of the SDK as the application holds it: started, stopped and tuned through its
 * provider.
 */
public abstract class NAOServiceHandle {

    public final INAOServiceProvider serviceProvider;

    public NAOServiceHandle(INAOServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public boolean start() {
        return serviceProvider.start();
    }

    public void stop() {
        serviceProvider.stop();
    }

    public void setPowerMode(TPOWERMODE powerMode) {
        serviceProvider.setPowerMode(powerMode);
    }
}
