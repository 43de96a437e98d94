/*
 * Runnable that reports a replay error to the AlertReplay listener as GENERIC_ERROR, and skips it
 * if the listener is null when it runs.
 */
package app.replay;

import com.telmeno.naosdk.api.external.NAOERRORCODE;

public class ReplayErrorNotifier implements Runnable {

    public final AlertReplay owner;
    public final String msg;

    public ReplayErrorNotifier(AlertReplay owner, String msg) {
        this.owner = owner;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (owner.listener != null)
            owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, msg);
    }
}
