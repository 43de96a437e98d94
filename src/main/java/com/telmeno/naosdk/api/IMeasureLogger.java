package com.telmeno.naosdk.api;

/**
 * Records the measurements of the sensors into a log file.
 */
public abstract class IMeasureLogger {
    public abstract void setMemsRecording(boolean memsRecording);

    public abstract void startLoggingMeasurements(String logName, boolean append);

    public abstract void stopLoggingMeasurements();

    public abstract void onNewUserLoc(LocationFix location, int sourceType);
}
