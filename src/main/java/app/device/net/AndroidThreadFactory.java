/*
 * Android thread factory that treats a thread as main when its Looper is the main Looper, and
 * posts ThreadFuncs to that Looper through one Handler.
 */
package app.device.net;

import android.os.Handler;
import android.os.Looper;

import com.telmeno.naosdk.api.ThreadFunc;

public class AndroidThreadFactory extends ThreadFactoryBase {
    public static Looper mainLooper = Looper.getMainLooper();
    public Handler handler = new Handler(mainLooper);

    @Override
    public boolean isMainThread() {
        return Looper.myLooper() == mainLooper;
    }

    @Override
    public void postToUIThread(ThreadFunc func) {
        handler.post(new MainThreadTask(func));
    }
}
