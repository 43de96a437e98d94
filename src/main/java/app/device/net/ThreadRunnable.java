/*
 * Wraps a ThreadFunc as a Runnable; run calls it on the new thread.
 */
package app.device.net;

import com.telmeno.naosdk.api.ThreadFunc;

public class ThreadRunnable implements Runnable {
    public final ThreadFunc func;

    public ThreadRunnable(ThreadFunc func) {
        this.func = func;
    }

    @Override
    public void run() {
        func.run();
    }
}
