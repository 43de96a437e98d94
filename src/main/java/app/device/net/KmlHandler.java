/*
 * Collects Locations from KML text fed through a SAX parser. startElement and endElement set flags
 * for Placemark, coordinates and hAccuracy, and characters uses them to route text. Inside a
 * Placemark's coordinates it splits text on whitespace into "lon,lat,alt" tuples, and inside
 * hAccuracy it reads a float. Each tuple goes to parseCoordinates, which builds a Location with
 * the current accuracy and appends it to locations. Coordinates text outside a Placemark is
 * ignored.
 */
package app.device.net;

import android.location.Location;

import com.telmeno.helpers.Log;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class KmlHandler extends DefaultHandler {
    public boolean inAccuracy = false;
    public boolean inCoordinates = false;
    public boolean inPlacemark = false;
    /**
     * Holds a partial tuple between characters calls, since SAX may split text anywhere, even in
     * the middle of a number.
     */
    public String buffer = new String();
    /**
     * An accuracy of 0 means none was read. It is reset when an hAccuracy starts and when a
     * Placemark ends, so it only applies to tuples that follow it in the same Placemark.
     */
    public float accuracy = 0.0f;
    public Vector<Location> locations = new Vector<>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equalsIgnoreCase("coordinates")) {
            this.inCoordinates = true;
        } else if (localName.equalsIgnoreCase("Placemark")) {
            this.inPlacemark = true;
        } else if (localName.equalsIgnoreCase("hAccuracy")) {
            this.inAccuracy = true;
            this.accuracy = 0.0f;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equalsIgnoreCase("coordinates")) {
            // Flushes the last tuple, which has no trailing separator. Parsing must happen before
            // inCoordinates is cleared, because parseCoordinates ignores input when it is false.
            this.buffer = this.buffer.trim();
            if (this.buffer.length() > 0) {
                parseCoordinates(this.buffer);
            }
            this.buffer = new String();
            this.inCoordinates = false;
        }
        if (localName.equalsIgnoreCase("Placemark")) {
            this.inPlacemark = false;
            this.accuracy = 0.0f;
        }
        if (localName.equalsIgnoreCase("hAccuracy")) {
            this.inAccuracy = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (this.inPlacemark && this.inCoordinates) {
            int lastStart = start;
            int i = start;
            while (i < start + length) {
                // Carriage return, line feed and space separate tuples.
                if (ch[i] == '\r' || ch[i] == '\n' || ch[i] == ' ') {
                    // A separator right after another separator, with nothing buffered, does
                    // nothing. A separator at the start of a chunk still flushes a tuple left over
                    // from the previous call.
                    if (i > lastStart || this.buffer.length() > 0) {
                        if (i > lastStart) {
                            // The length includes the separator itself, which the following trim
                            // removes.
                            this.buffer = this.buffer.concat(new String(ch, lastStart, (i - lastStart) + 1));
                        }
                        this.buffer = this.buffer.trim();
                        if (this.buffer.length() > 0) {
                            parseCoordinates(this.buffer);
                        }
                        this.buffer = new String();
                    }
                    lastStart = i + 1;
                }
                i++;
            }
            // Example: "1,2,3 4,5,6" parses "1,2,3" at the space and keeps "4,5,6" here until the
            // next separator or the end of the element.
            if (lastStart < start + length) {
                this.buffer = this.buffer.concat(new String(ch, lastStart, i - lastStart));
            }
        } else if (this.inPlacemark && this.inAccuracy) {
            // Only this chunk is parsed. On failure a warning is logged and accuracy keeps its
            // earlier value, which is 0 after the reset in startElement.
            String value = new String(ch, start, length);
            try {
                this.accuracy = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                Log.alwaysWarn(KmlHandler.class.getName(), "Cannot read the accuracy for the current placemark");
            }
        }
    }

    private void parseCoordinates(String coordinates) {
        if (this.inCoordinates) {
            // commas used as decimal separators are turned into dots
            if (coordinates.matches(".*(,).*(,).*(,).*(,).*(,).*")) {
                int firstComma = coordinates.indexOf(',', 0);
                int latStart = firstComma + 1;
                int thirdComma = coordinates.indexOf(',', coordinates.indexOf(',', latStart) + 1);
                int altStart = thirdComma + 1;
                int fifthComma = coordinates.indexOf(',', coordinates.indexOf(',', altStart) + 1);
                coordinates = coordinates.substring(0, firstComma) + "." + coordinates.substring(latStart, thirdComma) + "." + coordinates.substring(altStart, fifthComma) + "." + coordinates.substring(fifthComma + 1);
            }
            // The unescaped dots match any character, so in effect this needs at least two commas.
            // "2.35,48.85" fails it and is logged as an unexpected format.
            if (coordinates.matches(".*(.).*(,).*(.).*(,).*(.).*")) {
                try {
                    int lonEnd = coordinates.indexOf(',', 0);
                    double lon = Double.parseDouble(coordinates.substring(0, lonEnd));
                    int latStart = lonEnd + 1;
                    int latEnd = coordinates.indexOf(',', latStart);
                    double lat = Double.parseDouble(coordinates.substring(latStart, latEnd));
                    int altStart = latEnd + 1;
                    int altEnd = coordinates.indexOf(',', altStart);
                    // Altitude runs to a third comma or to the end, so "2.35,48.85,35" gives lon
                    // 2.35, lat 48.85, alt 35, and any fourth value is ignored.
                    double alt = Double.parseDouble(coordinates.substring(altStart, altEnd < 0 ? coordinates.length() : altEnd));
                    Location location = new Location("KML");
                    location.setLongitude(lon);
                    location.setLatitude(lat);
                    location.setAltitude(alt);
                    // Locations keep the platform's default accuracy when no positive hAccuracy
                    // was read.
                    if (this.accuracy > 0.0f) {
                        location.setAccuracy(this.accuracy);
                    }
                    this.locations.add(location);
                } catch (NumberFormatException ex) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("coordinates cannot be converted to Double: ");
                    sb.append(coordinates);
                    sb.append("; error: ");
                    sb.append(ex.getMessage());
                    Log.alwaysError(KmlHandler.class.getName(), sb.toString());
                }
            } else {
                Log.alwaysError(KmlHandler.class.getName(), "Unexpected coordinates format: " + coordinates);
            }
        }
    }
}
