/*
 * Registers the coverage service's client with the SDK service manager: run() makes sure a sensor
 * request handler exists, then queues registration on the service executor. On success it sets the
 * service's registered flag and, before Android O, schedules a CoverageServiceTimeoutCheck; the
 * power mode is then set to LOW. Skipped entirely while the NAO context isn't ready.
 */
package app.coverage;

import android.content.ContextWrapper;
import android.os.Build;

import com.telmeno.helpers.Log;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.AndroidCoverageService;
import com.telmeno.naosdk.managers.NaoServiceManager;

import app.nao.tasks.SensorRequestHandler;
import app.common.util.PermissionUtils;

/**
 * Registers the coverage client in background and returns
 * immediately
 *
 */
public class CoverageServiceStarter implements Runnable {

    public final AndroidCoverageService service;

    public CoverageServiceStarter(AndroidCoverageService service) {
        this.service = service;
    }

    public void run() {

        if (PermissionUtils.isNaoContextReady()) {

            if (service.sensorRequestHandler == null) {
                // Built once over a ContextWrapper of the service context, then reused by later
                // runs.
                service.sensorRequestHandler = new SensorRequestHandler(service.handler, service, new ContextWrapper(service.context));
            }

            service.executor.execute(new Runnable() {
                public void run() {
                    final boolean result = NaoServiceManager.getService().getNaoContext().serviceManager.registerCoverageClient(
                            service.clientId,
                            PrefHelper.get(service.getApplicationContext(), "[logger]logs_app_key", null),
                            service.sensorRequestHandler
                    );

                    if (result == true)
                    {
                        service.registered = true;

                        // The check is stored in service.timeoutCheck before posting, so the
                        // service holds a reference to the pending Runnable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Log.writeToLog(service.logTag, ">> startTimeOutCheck with timeout: " + service.timeoutMillis);
                            // Starting timeout check
                            service.timeoutCheck = new CoverageServiceTimeoutCheck(service);
                            service.handler.postDelayed(service.timeoutCheck, service.timeoutMillis);
                        }
                    }

                    // Runs even when registerCoverageClient returned false.
                    NaoServiceManager.getService().getNaoContext().serviceManager.setCoverageClientPowerMode(TPOWERMODE.LOW, service.clientId);
                }
            });
        }
    }
}
