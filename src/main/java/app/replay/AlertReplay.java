package app.replay;

import android.content.ContextWrapper;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.external.NAOGeofencingListener;
import com.telmeno.naosdk.api.external.NaoAlert;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Replays alerts from alerts_emulator.json. The first fires after 3 s, then one follows every 3 s.
 */
public class AlertReplay extends ReplayBase<NAOGeofencingListener> {

    public List<NaoAlert> alerts;

    public class AlertTask extends TimerTask {
        @Override
        public void run() {

            // A position past the end wraps to 0, so the list loops; the tick that wraps fires
            // nothing. A negative position or a cleared list is the stopped marker, and the task
            // then clears state itself.
            List<NaoAlert> current = alerts;
            if (current == null || position < 0 || position >= current.size()) {
                if (position >= 0) {
                    position = 0;
                } else {
                    if (timer != null)
                        timer.cancel();
                    running = false;
                    position = -1;
                    alerts = null;
                }
                return;
            }

            // Without a listener the position does not advance, so replay resumes at the same
            // alert.
            if (listener == null) {
                return;
            }

            NaoAlert alert = current.get(position++);
            Log.restricted("Fire alert ", alert.getName());

            // call client
            ReplayAlertNotifier notifier = new ReplayAlertNotifier(AlertReplay.this, alert);
            // The task runs on the Timer thread, so the listener is reached through the handler.
            handler.post(notifier);
        }
    }

    @Override
    public TimerTask createTask() {
        return new AlertTask();
    }

    @Override
    public String getFileName() {
        return "alerts_emulator.json";
    }

    @Override
    public int getInitialDelay() {
        return 3000;
    }

    @Override
    public int getPeriod() {
        return 3000;
    }


    @Override
    public boolean start() {

        // check duplicated start
        if (running) {
            // The file is read only after this check, so a rejected start leaves alerts as they are.
            String msg = "ERROR : cannot start replay (object already in use)";
            ReplayErrorNotifier notifier = new ReplayErrorNotifier(this, msg);
            handler.post(notifier);
            Log.alwaysError(AlertReplay.class.getName(), msg);
            Log.alwaysError(AlertReplay.class.getName(), msg);
            return false;
        }

        // If parsing throws, alerts stays this empty list, and the replay runs without firing
        // anything.
        alerts = new ArrayList<>();
        try {
            // read input file
            alerts = INAOServiceManager.parseAlertsFromFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Position is reset before scheduling so the first tick fires the first alert.
        position = 0;
        schedule();
        running = true;

        String msg = "Replay of file " + filePath + " has started";
        Log.restricted(AlertReplay.class.getName(), msg);

        return true;
    }

    @Override
    public void stop() {
        if (timer != null)
            timer.cancel();

        running = false;
        // A value of -1 is the stopped marker that AlertTask checks.
        super.position = -1;
        alerts = null;
    }

    public AlertReplay(NAOGeofencingListener listener, ContextWrapper ctx) {
        super(listener, ctx);
    }
}
