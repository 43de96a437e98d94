/*
 * Registers the owner client and/or a logger location listener with the SDK context, once that
 * context can be ensured. If no context is available, the owner's listener receives a
 * GENERIC_ERROR and nothing is registered.
 */
package app.nao.tasks;

import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import app.common.util.PermissionUtils;

public class RegisterListenerTask implements Runnable {

    public final NaoInternalClient owner;
    public final boolean registerInternal;
    public final String clientKey;
    public final boolean registerLogger;
    public final LoggerNaoLocationListener locationListener;

    public RegisterListenerTask(NaoInternalClient owner, boolean registerInternal, String clientKey, boolean registerLogger, LoggerNaoLocationListener locationListener) {
        this.owner = owner;
        this.registerInternal = registerInternal;
        this.clientKey = clientKey;
        this.registerLogger = registerLogger;
        this.locationListener = locationListener;
    }

    @Override
    public void run() {
        // Every registration depends on this check; neither registration is tried without a
        // context.
        if (PermissionUtils.ensureNaoContext()) {
            if (registerInternal) {
                // Registers the owner under clientKey together with its SensorRequestHandler,
                // which then serves that client's sensor requests.
                NaoServiceManager.getService().getNaoContext().serviceManager.registerInternalClient(owner, clientKey, owner.internalClient);
            }
            // Independent of registerInternal, so a task may register both, either one, or
            // neither.
            if (registerLogger) {
                NaoServiceManager.getService().getNaoContext().registerLoggerListener(locationListener);
            }
        } else { // Nao Context not instantiated
            owner.listener.onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
        }
    }
}
