/*
 * Abstract sensor control: start and stop it, query whether it is active or running, pause, resume
 * and reset it, and set a config parameter or a power mode.
 */
package com.telmeno.naosdk.api;

/**
 * A sensor that the engine starts, stops and configures.
 */
public abstract class ISensorProxy {
    public abstract void start();

    public abstract void stop();

    public abstract boolean isActive();

    public abstract boolean isRunning();

    public abstract void pause();

    public abstract void resume();

    public abstract void reset();

    public abstract void setConfigParam(SensorConfigParam configParam);

    public abstract void setPowerMode(TSENSORPOWERMODE powerMode);
}
