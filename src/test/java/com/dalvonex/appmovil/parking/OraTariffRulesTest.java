/*
 * Checks how the ORA tariff answer is read: TarifasInfoOra and TarifaSection are parsed with Gson,
 * and TarifaSelector is built on a PurchaseConfigActivityOra. Durations come either as ISO 8601
 * durations (tiempoMaximo) or as a number with a unit, and every check reads them back in minutes.
 * The selector maps a number of minutes to a section of the zone's tariff list. The activity is
 * only built, never created, and its tarifaInfoZone field is set directly so that the selector
 * reads the test's zone.
 */
package com.dalvonex.appmovil.parking;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNull;

import com.dalvonex.appmovil.plataformaServicios.OraMadrid.PurchaseConfigActivityOra;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.OraMadridViews.TarifaSelector;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifaSection;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.TarifasInfoOra;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Tariff and duration arithmetic of the Madrid (ORA) tariff answer, read as the app reads it. */
@RunWith(RobolectricTestRunner.class)
public class OraTariffRulesTest {

    /**
     * Plain Gson parse of a JSON answer into TarifasInfoOra.
     */
    private static TarifasInfoOra parse(String json) {
        return new Gson().fromJson(json, TarifasInfoOra.class);
    }

    @Test
    public void zoneMaximumTimeIsReadFromTheIsoDuration() {
        // PT2H30M is 2 × 60 + 30 = 150 minutes; hours alone or minutes alone also parse.
        assertEquals(150, parse("{\"tiempoMaximo\":\"PT2H30M\"}").getMaxTimeMinutes());
        assertEquals(120, parse("{\"tiempoMaximo\":\"PT2H\"}").getMaxTimeMinutes());
        assertEquals(45, parse("{\"tiempoMaximo\":\"PT45M\"}").getMaxTimeMinutes());
    }

    @Test
    public void sectionDurationIsConvertedByItsUnit() {
        // The last argument is the unit: 1.5 with H gives 90 minutes, 30 with M stays 30, and the
        // unit D gives 0.
        assertEquals(90, new TarifaSection("1.5", "2.10", "0.10", "H").getMaxTimeMinutes());
        assertEquals(30, new TarifaSection("30", "0.60", "0.05", "M").getMaxTimeMinutes());
        assertEquals(0, new TarifaSection("30", "0.60", "0.05", "D").getMaxTimeMinutes());
    }

    @Test
    public void tariffSectionsComeFromEveryTariffGroup() {
        // The two groups hold one and two sections, which getTarifasList flattens in order into
        // three. tarifasSeleccionadas is read as the quick list, where 2 H is 120 minutes.
        TarifasInfoOra info = parse("{\"tarifas\":["
                + "{\"tarifas\":[{\"duracion\":\"10\",\"precio\":\"0.2\",\"comision\":\"0\",\"unidad\":\"M\"}]},"
                + "{\"tarifas\":[{\"duracion\":\"30\",\"precio\":\"0.6\",\"comision\":\"0.05\",\"unidad\":\"M\"},"
                + "{\"duracion\":\"1\",\"precio\":\"1.2\",\"comision\":\"0.05\",\"unidad\":\"H\"}]}],"
                + "\"tarifasSeleccionadas\":[{\"duracion\":\"2\",\"precio\":\"2.4\",\"comision\":\"0.1\",\"unidad\":\"H\"}]}");
        List<TarifaSection> sections = info.getTarifasList();
        assertEquals(3, sections.size());
        assertEquals("0.2", sections.get(0).getPrecio());
        assertEquals("0.6", sections.get(1).getPrecio());
        assertEquals(60, sections.get(2).getMaxTimeMinutes());
        assertEquals(120, info.getTarifasRapidasList().get(0).getMaxTimeMinutes());
    }

    @Test
    public void theTariffOfADurationIsTheLongestSectionNotLongerThanIt() {
        // Built without create(), so no lifecycle method runs before the zone is set.
        PurchaseConfigActivityOra screen = Robolectric.buildActivity(PurchaseConfigActivityOra.class).get();
        screen.tarifaInfoZone = parse("{\"tarifas\":[{\"tarifas\":["
                + "{\"duracion\":\"30\",\"precio\":\"0.6\",\"comision\":\"0\",\"unidad\":\"M\"},"
                + "{\"duracion\":\"60\",\"precio\":\"1.2\",\"comision\":\"0\",\"unidad\":\"M\"},"
                + "{\"duracion\":\"120\",\"precio\":\"2.4\",\"comision\":\"0\",\"unidad\":\"M\"}]}]}");
        // With sections of 30, 60 and 120 minutes, the first costs 0.6 and the last 2.4. 20
        // minutes fits no section, so the result is null; 90 falls back to the 60-minute section;
        // 120 and 30 match exactly.
        TarifaSelector selector = new TarifaSelector(screen);
        assertEquals("0.6", selector.getTarifaIni().getPrecio());
        assertEquals("2.4", selector.getTarifaFin().getPrecio());
        assertNull(selector.getTarifaSection(20));
        assertEquals("1.2", selector.getTarifaSection(90).getPrecio());
        assertEquals("2.4", selector.getTarifaSection(120).getPrecio());
        assertEquals("0.6", selector.getTarifaSection(30).getPrecio());
    }
}
