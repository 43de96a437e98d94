package com.dortaro.moca;

/**
 * Log levels of the SDK, from the quietest to the most verbose. Debug2File and LocalPush log as
 * much as Verbose, to a file or to local notifications.
 */
public enum MOCALogLevel {
    Off, Error, Warning, Info, Debug, Verbose, StackTrace, Debug2File, LocalPush, ToFile, RemoteLogger;

    public boolean isOff() { return this == Off; }

    public boolean isEnabled() { return this != Off; }

    public boolean isErrorEnabled() { return ordinal() >= Error.ordinal(); }

    public boolean isWarningEnabled() { return ordinal() >= Warning.ordinal(); }

    public boolean isInfoEnabled() { return ordinal() >= Info.ordinal(); }

    public boolean isDebugEnabled() { return ordinal() >= Debug.ordinal(); }

    public boolean isVerboseEnabled() { return ordinal() >= Verbose.ordinal(); }
}
