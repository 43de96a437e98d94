/*
 * Adapts a ThreadFunc to Runnable so a Handler can post it.
 */
package app.device.net;

import com.telmeno.naosdk.api.ThreadFunc;

public class MainThreadTask implements Runnable {
    public final ThreadFunc func;

    public MainThreadTask(ThreadFunc func) {
        this.func = func;
    }

    @Override
    public void run() {
        func.run();
    }
}
