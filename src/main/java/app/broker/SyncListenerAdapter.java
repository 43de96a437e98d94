/*
 * Passes synchronization results from the SDK to a NAOSyncListener: each callback wraps the
 * listener call in a Runnable posted to a Handler bound to the application's main looper, so the
 * listener runs on the main thread after the SDK call has returned.
 */
package app.broker;

import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.INAOSyncListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSyncListener;

public class SyncListenerAdapter extends INAOSyncListener {

	public NAOSyncListener listener;
	public Handler handler;

	public SyncListenerAdapter(ContextWrapper ctx, NAOSyncListener listener) {
		this.listener = listener;
		handler = new Handler(ctx.getApplicationContext().getMainLooper());
	}

	@Override
	public void onSyncFailure(final NAOERRORCODE e, final String msg) {

		Runnable run = new Runnable() {
			@Override
			public void run() {
				listener.onSynchronizationFailure(e, msg);
			}
		};
		handler.post(run);
	}

	@Override
	public void onSyncSuccess() {

		Runnable run = new Runnable() {
			@Override
			public void run() {
				listener.onSynchronizationSuccess();
			}
		};
		handler.post(run);
	}
}
