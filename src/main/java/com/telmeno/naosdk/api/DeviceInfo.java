/*
 * Holds one device description: its TMOBILETYPE plus the deviceName, deviceIMEI, httpAgent,
 * osVersion and appName strings. All are set once in the constructor and read through getters or
 * the public final fields.
 */
package com.telmeno.naosdk.api;

public final class DeviceInfo {
    public final TMOBILETYPE mobileType;
    public final String deviceName;
    public final String deviceIMEI;
    public final String httpAgent;
    public final String osVersion;
    public final String appName;

    /**
     * No argument is checked, so null is accepted for any of them, and toString then prints the
     * text null for that field.
     */
    public DeviceInfo(
            TMOBILETYPE mobileType,
            String deviceName,
            String deviceIMEI,
            String httpAgent,
            String osVersion,
            String appName) {
        this.mobileType = mobileType;
        this.deviceName = deviceName;
        this.deviceIMEI = deviceIMEI;
        this.httpAgent = httpAgent;
        this.osVersion = osVersion;
        this.appName = appName;
    }

    public TMOBILETYPE getMobileType() {
        return this.mobileType;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getDeviceIMEI() {
        return this.deviceIMEI;
    }

    public String getHttpAgent() {
        return this.httpAgent;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getAppName() {
        return this.appName;
    }

    /**
     * Writes every field, deviceIMEI included, as name=value pairs joined by commas, e.g.
     * DeviceInfo{mobileType=MOBILE_ANDROID,deviceName=...}.
     */
    @Override public String toString() {
        return "DeviceInfo{" +
                "mobileType=" + this.mobileType +
                "," + "deviceName=" + this.deviceName +
                "," + "deviceIMEI=" + this.deviceIMEI +
                "," + "httpAgent=" + this.httpAgent +
                "," + "osVersion=" + this.osVersion +
                "," + "appName=" + this.appName + "}";
    }
}
