/*
 * Platform values stored in DeviceInfo.mobileType; MOBILE_NONE is the fourth constant.
 */
package com.telmeno.naosdk.api;

public enum TMOBILETYPE {
    MOBILE_IOS,
    MOBILE_ANDROID,
    MOBILE_WINDOWS,
    MOBILE_NONE;
}
