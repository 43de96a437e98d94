package com.dalvonex.appmovil.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.Estacionamiento;
import com.dalvonex.appmovil.plataformaServicios.OraMadrid.model.ParkingmeterOraMadrid;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A running Madrid ticket from its start to its end: the time bought and the time left, as the map's header shows them. */
public class OraTicketRulesTest {

    /** A ticket started now for the duration bought, ending in the given milliseconds. */
    private static ParkingmeterOraMadrid ticket(String bought, long endsInMillis) {
        SimpleDateFormat asSent = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'z'");
        long now = System.currentTimeMillis();
        Estacionamiento running = new Estacionamiento(asSent.format(new Date(now)), asSent.format(new Date(now + endsInMillis)), bought, "1.20");
        return new ParkingmeterOraMadrid(running.getFechaIni(), running, null);
    }

    @Test
    public void theTimeBoughtIsReadInMinutesAndAnExtensionReplacesIt() {
        ParkingmeterOraMadrid ticket = ticket("PT1H30M", 5400000L);
        assertEquals(90, ticket.getTiempoAdquirido());
        ticket.getEstacionamiento().setTiempoAdquirido("PT2H");
        assertEquals(120, ticket.getTiempoAdquirido());
        ticket.getEstacionamiento().setTiempoAdquirido("PT45M");
        assertEquals(45, ticket.getTiempoAdquirido());
    }

    @Test
    public void theTimeLeftShowsHoursThenMinutesThenSecondsAsTheEndNears() {
        // A second's margin: the end is written to the second and read a moment later.
        assertTrue(ticket("PT2H", 3930999L).getTiempoRestante().matches("01:05 h"));
        assertTrue(ticket("PT10M", 330999L).getTiempoRestante().matches("05:[23][0-9] m"));
        assertTrue(ticket("PT1M", 40999L).getTiempoRestante().matches("00:[34][0-9] s"));
        assertTrue(ticket("PT2H", 3930999L).getTiempoRestantehhmmss().matches("01:05:[23][0-9] h"));
    }

    @Test
    public void theSecondsLeftCountDownToTheEnd() {
        int left = ticket("PT2H", 3930999L).getTiempoRestanteSegundos();
        assertTrue(String.valueOf(left), left > 3927 && left <= 3930);
        assertTrue(ticket("PT2H", 999L).getTiempoRestanteSegundos() <= 0);
    }

    @Test
    public void aTicketWithoutAReadableEndHasNoTimeLeft() {
        ParkingmeterOraMadrid ticket = new ParkingmeterOraMadrid("2030-05-14T10:00:00Z", new Estacionamiento("2030-05-14T10:00:00Z", "2030-05-14T11:00:00Z", "PT1H", "1.20"), null);
        assertEquals("", ticket.getTiempoRestante());
        assertEquals(0, ticket.getTiempoRestanteSegundos());
        assertEquals("", new ParkingmeterOraMadrid().getTiempoRestantehhmmss());
    }
}
