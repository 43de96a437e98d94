package com.telmeno.naosdk.fota.service;

import com.telmeno.naosdk.api.ICrashLogHelper;

/**
 * Every method discards its input, so crash logging stays silent when no real helper is supplied.
 */
public class NoOpCrashLogHelper extends ICrashLogHelper{
    @Override
    public void setUserIdentifier(String s) {

    }

    @Override
    public void log(String s) {

    }

    @Override
    public void setBool(String s, boolean b) {

    }

    @Override
    public void setFloat(String s, float v) {

    }

    @Override
    public void setInt(String s, int i) {

    }

    @Override
    public void setString(String s, String s1) {

    }
}
