/*
 * Registers the coverage job's client with the SDK service manager away from the calling thread:
 * run() only makes sure a sensor request handler exists and queues the registration on the service
 * executor. Nothing happens unless the NAO context is ready.
 */
package app.coverage;

import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.AndroidCoverageJobService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.nao.tasks.SensorRequestHandler;
import app.common.util.PermissionUtils;

/**
 * Starts the coverage job in background and returns
 * immediately
 *
 */
public class CoverageJobStarter implements Runnable {

    public final AndroidCoverageJobService service;

    public CoverageJobStarter(AndroidCoverageJobService service) {
        this.service = service;
    }

    public void run() {

        if (PermissionUtils.isNaoContextReady()) {

            // Created once and kept on the service, so later runs reuse the same handler.
            if (service.sensorRequestHandler == null) {
                service.sensorRequestHandler = new SensorRequestHandler(service.handler, service, service.context);
            }

            service.executor.execute(new Runnable() {
                public void run() {
                    // The app key comes from the "[logger]logs_app_key" preference, with a null
                    // default.
                    final boolean result = NaoServiceManager.getService().getNaoContext().serviceManager.registerCoverageClient(
                            service.clientId,
                            PrefHelper.get(service.getApplicationContext(), "[logger]logs_app_key", null),
                            service.sensorRequestHandler
                    );

                    if (result == true)
                    {
                        AndroidCoverageJobService.registered = true;

                        // Before Android O, a CoverageJobTimeoutCheck is posted timeoutMillis
                        // later to exit coverage if the job is still active but coverage has
                        // stopped.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Log.writeToLog(service.logTag, ">> startTimeOutCheck with timeout: " + service.timeoutMillis);

                            CoverageJobTimeoutCheck timeoutCheck = new CoverageJobTimeoutCheck();
                            service.handler.postDelayed(timeoutCheck, service.timeoutMillis);
                        }
                    }

                    // Runs whether or not registration succeeded.
                    NaoServiceManager.getService().getNaoContext().serviceManager.setCoverageClientPowerMode(TPOWERMODE.LOW, service.clientId);
                }
            });
        }
    }
}
