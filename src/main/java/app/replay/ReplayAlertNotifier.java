/*
 * Runnable that AlertReplay posts to the main-thread handler to deliver one alert; it reads
 * listener when it runs, so a listener that is null by then skips the alert.
 */
package app.replay;

import com.telmeno.naosdk.api.external.NaoAlert;

public class ReplayAlertNotifier implements Runnable {

    public final AlertReplay owner;
    public final NaoAlert alert;

    public ReplayAlertNotifier(AlertReplay owner, NaoAlert alert) {
        this.owner = owner;
        this.alert = alert;
    }

    @Override
    public void run() {
        if (owner.listener != null)
            owner.listener.onFireNaoAlert(alert);
    }
}
