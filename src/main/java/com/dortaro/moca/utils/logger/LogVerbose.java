/*
 * MLog installs this logger for the Verbose level, and LocalPushLogger extends it and inherits all
 * of these methods. Only wtf writes, to the platform log at WTF priority under the MOCA tag. Each
 * other method, including the formatting overloads, produces no output.
 */
package com.dortaro.moca.utils.logger;

import android.util.Log;

import com.dortaro.moca.MOCA;

public class LogVerbose implements MOCALogger {

    private static final String TAG = MOCA.class.getSimpleName();

    /**
     * The public no-argument constructor is what LocalPushLogger's constructor implicitly calls.
     */
    public LogVerbose() {
    }

    @Override
    public void d(String msg) {
    }

    @Override
    public void d(String msg, Object... args) {
        String.format(msg, args);
    }

    @Override
    public void e(String msg) {
    }

    @Override
    public void e(String msg, Object... args) {
        String.format(msg, args);
    }

    @Override
    public void ex(String msg, Exception ex) {
    }

    @Override
    public void i(String msg) {
    }

    @Override
    public void i(String msg, Object... args) {
        String.format(msg, args);
    }

    @Override
    public void st() {
    }

    @Override
    public void v(String msg) {
    }

    @Override
    public void v(String msg, Object... args) {
        String.format(msg, args);
    }

    @Override
    public void w(String msg) {
    }

    @Override
    public void w(String msg, Object... args) {
        String.format(msg, args);
    }

    @Override
    public void wtf(String msg) {
        Log.wtf(TAG, msg);
    }

    @Override
    public void wtf(String msg, Throwable tr) {
        // LocalPushLogger does not override wtf, so a change here changes that logger too.
        Log.wtf(TAG, msg, tr);
    }

}
