/*
 * Asks the SDK service manager to synchronize data for syncKey and turns the SDK's sync callbacks
 * into calls on the app's NAOSyncListener. If no SDK context can be ensured, the failure is
 * reported twice: to the sync listener and to the owner's listener.
 */
package app.nao.tasks;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOSyncListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.managers.NaoServiceManager;
import app.common.util.PermissionUtils;

public class SyncDataTask implements Runnable {

    public final NaoInternalClient owner;
    public final String syncKey;
    public final NAOSyncListener syncListener;

    public SyncDataTask(NaoInternalClient naoInternalClient, String syncKey, NAOSyncListener syncListener) {
        owner = naoInternalClient;
        this.syncKey = syncKey;
        this.syncListener = syncListener;
    }

    @Override
    public void run() {
        if (PermissionUtils.ensureNaoContext()) {
            // The anonymous adapter maps onSyncFailure to onSynchronizationFailure and
            // onSyncSuccess to onSynchronizationSuccess, passing error code and message through
            // unchanged.
            NaoServiceManager.getService().getNaoContext().serviceManager.synchronizeData(syncKey, new INAOSyncListener() {

                @Override
                public void onSyncFailure(NAOERRORCODE ec, String msg) {
                    syncListener.onSynchronizationFailure(ec, msg);
                }

                @Override
                public void onSyncSuccess() {
                    // A restricted log entry is written before success is forwarded to the
                    // listener.
                    Log.restricted("NaoLoggerProvider", "synchronizeData >> onSyncSuccess");
                    syncListener.onSynchronizationSuccess();
                }
            });
        } else { // Nao Context not instantiated
            // The sync listener receives INTERNAL_ERROR while the owner's listener receives
            // GENERIC_ERROR, so each listener sees a different code for the same missing-context
            // failure.
            syncListener.onSynchronizationFailure(NAOERRORCODE.INTERNAL_ERROR, "Can't instantiate NaoContext");
            owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
        }
    }
}
