/*
 * Posted by SensorRequestHandler to ask the app to turn location on. It reads the handler's
 * current sensorsListener when it runs and skips a null one.
 */
package app.nao.tasks;

import com.telmeno.naosdk.api.external.NAOSensorsListener;

public class LocationStateNotifier implements  Runnable {
    public final SensorRequestHandler requestHandler;

    public LocationStateNotifier(SensorRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    @Override
    public void run() {
        NAOSensorsListener listener = this.requestHandler.sensorsListener;
        if (listener != null) {
            listener.requiresLocationOn();
        }
    }

}
