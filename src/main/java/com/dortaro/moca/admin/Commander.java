/*
 * Collects the remote commands as small stateless Command classes, each doing one action through
 * the library context passed to execute; RemoteAdmin creates one per call from a command name and
 * runs it at once.
 */
package com.dortaro.moca.admin;

import android.content.Context;
import android.os.Vibrator;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.reco.core.RecoManager;

/**
 * class to hold all the available remote commands
 */
public class Commander {

    public static class VibrateCommand implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            // Looks up the system vibrator through the application context; the cast matches what
            // VIBRATOR_SERVICE returns.
            Vibrator v = (Vibrator) _ctx.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500); // ms
        }
    }

    public static class ResetDatabase implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            // Clears the stored events through the storage manager's editor.
            _ctx.getStorageManager().edit().clearEvents();
        }
    }

    public static class UploadInstance implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            _ctx.getInstance().uploadAsync();
        }
    }

    public static class Sync implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            // Fetches only while the proximity manager reports running, that is after its start()
            // set the started flag and before stop(); otherwise the command does nothing.
            if (_ctx.getProximityDriverManager().isRunning()) {
                _ctx.getDataStore().fetch(true);
            }
        }
    }

    public static class SyncReco implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            RecoManager rm = _ctx.getRecoManager();
            // Same guard as Sync: a reco manager that is not running gets no fetch.
            if (rm.isRunning()) {
                rm.fetchAsync();
            }
        }
    }

    public static class StartGeoTracking implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            // The geo, proximity and tracking commands come in start/stop pairs, each calling
            // safeStart or safeStop on its switch from the switchboard.
            _ctx.switchboard().geoTracking().safeStart();
        }
    }

    public static class StopGeoTracking implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            _ctx.switchboard().geoTracking().safeStop();
        }
    }

    public static class StopProximity implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            _ctx.switchboard().proximity().safeStop();
        }
    }

    public static class StartProximity implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            _ctx.switchboard().proximity().safeStart();
        }
    }

    public static class StartTracking implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            _ctx.switchboard().eventTracking().safeStart();
        }
    }

    public static class StopTracking implements Command {
        @Override
        public void execute(MOCA.LibContext _ctx) {
            _ctx.switchboard().eventTracking().safeStop();
        }
    }

    /**
     * Single-method contract every nested command implements; RemoteAdmin passes the context it
     * was built with.
     */
    public interface Command {
        void execute(MOCA.LibContext _ctx);
    }

}
