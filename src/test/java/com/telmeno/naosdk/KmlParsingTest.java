/*
 * Checks how KmlHandler turns KML coordinates into Location objects. The parse helper wraps the
 * given placemarks in a namespaced kml Document and runs a namespace-aware SAX parser with the
 * handler; the handler's locations list then holds one entry for each coordinate tuple it could
 * read. The last test calls the handler's SAX methods by hand to split one tuple across several
 * characters() calls.
 */
package com.telmeno.naosdk;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import app.device.net.KmlHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * How the emulator's KML track becomes locations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KmlParsingTest {

    private static KmlHandler parse(String placemarks) throws Exception {
        String kml = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>" + placemarks + "</Document></kml>";
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, the handler receives local names such as Placemark and
        // coordinates under the KML namespace.
        factory.setNamespaceAware(true);
        KmlHandler handler = new KmlHandler();
        factory.newSAXParser().parse(new ByteArrayInputStream(kml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler;
    }

    @Test
    public void tuplesOfAPlacemarkTakeItsAccuracyOnly() throws Exception {
        KmlHandler handler = parse("<Placemark><hAccuracy>5</hAccuracy><coordinates>\n 2.3,48.8,35\n2.4,48.9,36 </coordinates></Placemark>"
                + "<Placemark><coordinates>2.5,49.0,37</coordinates></Placemark>"
                + "<Placemark><coordinates>bad</coordinates></Placemark>");

        // Three locations from three placemarks: both tuples of the first share its hAccuracy of
        // 5, the single tuple of the second has no accuracy, and the third's "bad" text adds
        // nothing.
        assertEquals(3, handler.locations.size());
        assertEquals(2.4, handler.locations.get(1).getLongitude(), 1e-9);
        assertEquals(48.9, handler.locations.get(1).getLatitude(), 1e-9);
        assertEquals(36, handler.locations.get(1).getAltitude(), 1e-9);
        assertEquals(5f, handler.locations.get(1).getAccuracy(), 1e-6f);
        assertFalse(handler.locations.get(2).hasAccuracy());
    }

    @Test
    public void decimalCommasAreReadAsDecimalPoints() throws Exception {
        // With decimal commas the six parts pair up: 2,3 becomes 2.3, 48,8 becomes 48.8 and 35,5
        // becomes 35.5.
        KmlHandler handler = parse("<Placemark><coordinates>2,3,48,8,35,5</coordinates></Placemark>");

        assertEquals(2.3, handler.locations.get(0).getLongitude(), 1e-9);
        assertEquals(48.8, handler.locations.get(0).getLatitude(), 1e-9);
        assertEquals(35.5, handler.locations.get(0).getAltitude(), 1e-9);
    }

    @Test
    public void aTupleSplitAcrossTextChunksIsJoined() throws Exception {
        KmlHandler handler = new KmlHandler();
        handler.startElement("", "Placemark", "Placemark", null);
        handler.startElement("", "coordinates", "coordinates", null);
        // The longitude -3.71 arrives as "-3.7" and then "1", so the handler must keep the text
        // until the tuple ends; reading "-3.7" on its own would give -3.7.
        for (String chunk : new String[]{"-3.7", "1", ",40.4,650\n"}) {
            handler.characters(chunk.toCharArray(), 0, chunk.length());
        }
        handler.endElement("", "coordinates", "coordinates");

        assertEquals(-3.71, handler.locations.get(0).getLongitude(), 1e-9);
    }
}
