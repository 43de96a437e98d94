/*
 * Base thread factory that runs each ThreadFunc on a new named daemon thread, started at once;
 * subclasses supply main-thread behaviour.
 */
package app.device.net;

import com.telmeno.naosdk.api.IPlatformThreadFactory;
import com.telmeno.naosdk.api.ThreadFunc;

public abstract class ThreadFactoryBase extends IPlatformThreadFactory {
    @Override
    public void createThread(String threadName, ThreadFunc func) {
        Thread thread = new Thread(new ThreadRunnable(func), threadName);
        // Daemon threads do not keep the JVM alive once all other threads finish.
        thread.setDaemon(true);
        thread.start();
    }
}
