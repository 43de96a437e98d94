/*
 * Switch around the RecoManager: its default is the config's reco flag, start, stop and running
 * state go to the manager, and it is always available and permitted.
 */
package com.dortaro.moca.switches;

import com.dortaro.moca.config.MOCAConfig;
import com.dortaro.moca.reco.core.RecoManager;

public class RecoSwitch extends Switch {
   private RecoManager _manager;

    public RecoSwitch(RecoManager manager) {
        super("reco","com.moca.switch.RECO_ENABLED");
        _manager = manager;
    }

    @Override
    public boolean getEnabledInConfig(MOCAConfig config)
    {
        return config.isRecoServiceEnabled();
    }

    @Override
    public boolean isRunning()
    {
        return _manager.isRunning();
    }

    @Override
    public void startService()
    {
        _manager.start();
    }

    @Override
    public void stopService()
    {
        _manager.stop();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isPermitted() {
        return true;
    }

}
