/*
 * Replays locations from a KML file as if they came from a live positioning source. start parses
 * the file with SAX into a KmlHandler, then the ReplayBase timer runs LocationTask every second,
 * and each tick sends the next Location as a LocationFix to the INAOLocationClient. AVAILABLE is
 * reported whenever a tick starts at position 0, and the list loops after its end. stop, or a tick
 * that finds position -1, cancels the timer, reports UNAVAILABLE and drops the handler. The task
 * and stop lock the same instance, so a tick never interleaves with a stop.
 */
package app.replay;

import android.content.ContextWrapper;
import android.location.Location;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import app.device.net.KmlHandler;

import java.io.File;
import java.io.IOException;
import java.util.TimerTask;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class KmlReplay extends ReplayBase<INAOLocationClient> {

    public KmlHandler kmlHandler;

    public class LocationTask extends TimerTask {
        @Override
        public void run() {
            synchronized (KmlReplay.this) {

            //status available
            if (position == 0) {
                // Position 0 occurs at start and again after each wrap. With 3 locations, the
                // ticks send AVAILABLE plus fix 0, then fix 1, then fix 2, then a tick that only
                // resets to 0, then AVAILABLE plus fix 0 again.
                listener.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
            }

            Location location;

            // check end of vector
            if (position < 0
                    || position >= (kmlHandler.locations == null ? 0 : kmlHandler.locations.size())) {
                if (position >= 0) {
                    position = 0;
                } else {
                    if (listener != null)
                        listener.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
                    // stop is synchronized on this same object, so calling it from inside the
                    // block re-enters the lock.
                    stop();
                }
                return;
            }

            if (listener == null) {
                return;
            }

            location = kmlHandler.locations.get(position++);
            // The file's own timestamps are replaced by the current time, so each fix looks fresh.
            location.setTime(System.currentTimeMillis());
            // call client
            String sLocation = "(lat,lon,alt) = " + location.getLatitude() + " , " + location.getLongitude() + " , " + location.getAltitude();
            Log.restricted("Nao location", sLocation);
            LocationFix locationFix = new LocationFix(
                    location.getTime(),
                    location.getLongitude(),
                    location.getLatitude(),
                    location.getAltitude(),
                    location.getAccuracy(),
                    location.getBearing(),
                    true,
                    true);

            listener.onNewLocation(locationFix);
            }
        }
    }

    @Override
    public boolean start() {
        // Parsing runs before the running check, so a start while already running still replaces
        // kmlHandler with a freshly parsed one, which the running task then reads.
        kmlHandler = new KmlHandler();

        // parse the KML file into the handler
        boolean parsed = false;
        if (filePath == null) {
            Log.alwaysError(KmlHandler.class.getName(), "Error : null file name");
        } else {
            try {
                // The SAX parse fills kmlHandler.locations. Any caught failure leaves parsed
                // false. The handler matches local names, which only a namespace-aware parser
                // reports.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                factory.newSAXParser().parse(new File(filePath), kmlHandler);
                parsed = true;
            } catch (SAXException e) {
                Log.alwaysError(KmlHandler.class.getName(),
                        "Unable to get a parser instance for KML file or XML structure problem! " + e.getMessage());
            } catch (ParserConfigurationException e) {
                Log.alwaysError(KmlHandler.class.getName(),
                        "Unable to get a parser instance for KML file, indeed! " + e.getMessage());
            } catch (FactoryConfigurationError e) {
                Log.alwaysError(KmlHandler.class.getName(), "Unable to get an XML parser: " + e.getMessage());
            } catch (IOException e) {
                Log.alwaysError(KmlHandler.class.getName(), "Error while reading KML file: " + e.getMessage());
            }
        }

        if (parsed) {

            // check duplicated start
            if (!running) {
                // Parsing OK
                position = 0;
                schedule();
                running = true;
                String msg = "Replay of file " + filePath + " has started";
                Log.restricted(KmlReplay.class.getName(), msg);
                return true;
            } else {
                String msg = "ERROR : cannot start replay (object already in use)";
                // Errors go to the listener on the calling thread, not through the handler.
                listener.onError(NAOERRORCODE.GENERIC_ERROR, msg);
                Log.alwaysError(KmlReplay.class.getName(), msg);
            }
        } else {
            String msg = "ERROR : cannot read KML file";
            listener.onError(NAOERRORCODE.GENERIC_ERROR, msg);
            Log.alwaysError(KmlReplay.class.getName(), msg);
        }
        return false;
    }

    @Override
    public synchronized void stop() {
        if (timer != null)
            timer.cancel();

        if (listener != null)
            listener.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);

        running = false;
        // -1 sends any tick that still gets the lock into the stop branch without touching the now
        // null kmlHandler.
        super.position = -1;
        kmlHandler = null;
    }

    public KmlReplay(INAOLocationClient listener, ContextWrapper ctx) {
        super(listener, ctx);
    }

    @Override
    public TimerTask createTask() {
        return new LocationTask();
    }

    @Override
    public String getFileName() {
        return "nao.kml";
    }

    @Override
    public int getInitialDelay() {
        // The first fix comes one second after start, then one comes each second.
        return 1000;
    }

    @Override
    public int getPeriod() {
        return 1000;
    }
}
