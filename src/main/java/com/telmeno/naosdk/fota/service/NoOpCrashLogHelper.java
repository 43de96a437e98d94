/*
 * Implements ICrashLogHelper with empty methods, so logs, user identifiers and key-value entries
 * are all discarded. NAOBeaconConfService hands one to each client it creates.
 */
package com.telmeno.naosdk.fota.service;

import com.telmeno.naosdk.api.ICrashLogHelper;

public class NoOpCrashLogHelper extends ICrashLogHelper{
    @Override
    public void setUserIdentifier(String identifier) {

    }

    @Override
    public void log(String message) {

    }

    @Override
    public void setBool(String key, boolean value) {

    }

    @Override
    public void setFloat(String key, float value) {

    }

    @Override
    public void setInt(String key, int value) {

    }

    @Override
    public void setString(String key, String value) {

    }
}
