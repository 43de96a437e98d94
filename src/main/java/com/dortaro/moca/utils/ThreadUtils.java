package com.dortaro.moca.utils;

import com.dortaro.moca.utils.logger.MLog;

/**
 * Runs work off the calling thread; a failure is logged and never reaches the caller.
 */
public final class ThreadUtils {

    private ThreadUtils() { }

    public static Thread runAsyncSafe(final String tag, final Runnable task) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    MLog.e("Task " + tag + " failed: " + t);
                }
            }
        }, tag);
        thread.start();
        return thread;
    }
}
