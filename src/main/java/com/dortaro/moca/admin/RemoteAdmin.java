/*
 * Maps a remote command name to a Commander command and runs it against the library context
 * captured at construction, logging any failure instead of throwing it. getInstance builds a new
 * object on each call, so nothing is cached between commands.
 */
package com.dortaro.moca.admin;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

/**
 * Executes simple internal operations triggered remotely by command name.
 */
public class RemoteAdmin {

    private MOCA.LibContext _ctx;

    private RemoteAdmin(MOCA.LibContext _ctx) {
        this._ctx = _ctx;
    }

    public static RemoteAdmin getInstance(MOCA.LibContext _ctx) {
        return new RemoteAdmin(_ctx);
    }

    public void executeCommand(String command) {
        // Null or empty names are ignored without a log entry.
        if (command == null || command.length() == 0) return;
        // Any Exception thrown by a command is logged and swallowed, so the caller never sees a
        // failure.
        try {
            execute(command);
        } catch (Exception e) {
            MLog.e("Remote command '" + command + "' failed. Ignore", e);
        }
    }

    /**
     * Runs the chosen command with the context held since construction.
     */
    private void execute(Commander.Command command) {
        command.execute(_ctx);
    }

    private void execute(String command) {

        // A string switch matches by equals, so names are case-sensitive: "sync" runs Sync but
        // "Sync" goes to the default branch.
        switch (command) {

            case "sync":
                execute(new Commander.Sync());
                break;

            case "sync_reco":
                execute(new Commander.SyncReco());
                break;

            case "vibrate":
                execute(new Commander.VibrateCommand());
                break;

            case "reset_events":
                execute(new Commander.ResetDatabase());
                break;

            case "upload":
                execute(new Commander.UploadInstance());
                break;

            case "start_tracking":
                execute(new Commander.StartTracking());
                break;

            case "stop_tracking":
                execute(new Commander.StopTracking());
                break;

            case "start_proximity":
                execute(new Commander.StartProximity());
                break;

            case "stop_proximity":
                execute(new Commander.StopProximity());
                break;

            case "start_geo":
                execute(new Commander.StartGeoTracking());
                break;

            case "stop_geo":
                execute(new Commander.StopGeoTracking());
                break;

            // Unknown names only produce a warning; no command runs.
            default:
                MLog.w("[MocaAdmin] Unknown command " + command);
        }
    }

}
