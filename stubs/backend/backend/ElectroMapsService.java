/*
 * Serves the electric-charging routes: filter lists and connector data read from the seed, and a
 * per-user charging session kept in the user's recargaActiva state. Start refuses when a charge is
 * already active, finds the point and connector, authorises the user's card, stores the new charge
 * and listens on a freshly named MQTT topic; stop only marks that charge as stopping. Billing
 * happens in the topic listener, under the store's lock: each 20001 hello is answered, and once
 * stopping is set the cost comes from elapsed minutes (at least one), power, price and the seeded
 * service fee, is charged, and the charge moves into the user's recargas list, where the
 * finished-charge and PDF routes find it by session_id. A declined payment publishes 10108 and
 * leaves the session active.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Part of the back-end replacement (stubs/backend): the ELECTROMAPS service - charger filters and
 * connectors from the seed, and the charging session itself (services/apis/ElectroMapsApi). A
 * start needs the user's card accepted (billing); the charge's state then travels over MQTT on the
 * charge's topic with the codes of services/mqtt/MqttMessageCodes (RECARGA_*), as
 * Recarga_Electrica/api/GesOperator listens for them.
 */
final class ElectroMapsService extends Router.Service {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    /** RecargaActiva's start, as the charge's progress and time read it (UTC, marked Z). */
    private static final DateTimeFormatter STARTED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    ElectroMapsService(Store store) {
        super(store);
        on("GET", "filtro/tipoConnector", r -> store.seedArray("recarga.tiposConector"));
        on("GET", "filtro/potencia", r -> store.seedArray("recarga.potencias"));
        on("GET", "connector", r -> {
            JsonElement connector = store.seed("recarga.conectores." + r.query("connector_id"));
            if (connector == null) throw new Router.Fail(404, "El conector no existe");
            return connector;
        });
        on("GET", "recarga", r -> {
            JsonObject charge = r.user().state("recargaActiva");
            return charge == null ? new Router.Reply(204, "application/json", new byte[0]) : charge;
        });
        on("POST", "start", r -> start(r.user(), r.object()));
        on("POST", "stop", r -> {
            Store.User user = r.user();
            JsonObject charge = user.state("recargaActiva");
            if (charge == null || !Store.text(charge, "session_id").equals(Store.text(r.object(), "session_id"))) {
                throw new Router.Fail(404, "No tiene ninguna recarga en curso");
            }
            charge.addProperty("parando", true);
            return state(Store.text(charge, "idRecarga"));
        });
        on("GET", "recarga/finalizada", r -> {
            JsonObject charge = Store.find(r.user().list("recargas"), "session_id", r.query("session_id"));
            if (charge == null) throw new Router.Fail(404, "La recarga no existe");
            return charge.getAsJsonObject("detalle");
        });
        on("POST", "ticketPDF", r -> {
            Store.User user = r.user();
            JsonObject charge = Store.find(user.list("recargas"), "session_id", Store.text(r.object(), "session_id"));
            if (charge == null) throw new Router.Fail(404, "La recarga no existe");
            JsonObject detail = charge.getAsJsonObject("detalle");
            return Pdf.base64("Recarga eléctrica - " + Store.text(detail, "nombre"),
                    "Inicio: " + Store.text(detail, "fechaIni"), "Fin: " + Store.text(detail, "fechaFin"),
                    "Energía: " + Store.text(detail, "costeRecarga") + " EUR", "Servicio: " + Store.text(detail, "costeServicio") + " EUR",
                    "Total: " + Store.text(detail, "costeTotal") + " EUR");
        });
    }

    private Object start(Store.User user, JsonObject request) {
        if (user.state("recargaActiva") != null) throw new Router.Fail(493, "Ya tiene una recarga en curso");
        String locationId = Store.text(request, "location_id");
        JsonObject point = Store.find(store.seedArray("pois.electrico"), "idStore", locationId);
        if (point == null) throw new Router.Fail(404, "El punto de recarga no existe");
        JsonObject connector = null;
        for (JsonElement element : point.getAsJsonArray("conectors")) {
            if (Store.text(element.getAsJsonObject(), "evseId").equals(Store.text(request, "evse_uid"))) connector = element.getAsJsonObject();
        }
        if (connector == null) throw new Router.Fail(404, "El conector no existe");
        JsonObject info = store.seedObject("recarga.conectores." + Store.text(connector, "id"));
        BillingService.authorise(user);
        String topic = "REC" + store.nextId() + "-" + java.util.UUID.randomUUID().toString().substring(0, 8);
        JsonObject charge = new JsonObject();
        charge.addProperty("idRecarga", topic);
        charge.addProperty("session_id", "S" + store.nextId());
        charge.addProperty("fechaIni", LocalDateTime.now(java.time.ZoneOffset.UTC).format(STARTED));
        charge.addProperty("inicio", Store.now());
        charge.add("precio", info.get("precioKwh"));
        charge.add("tipoConnector", info.get("tipo_connector"));
        charge.add("physicalReference", connector.get("physicalReference"));
        charge.add("nombre", point.get("title"));
        Store.copy(charge, connector, "urlImagenConnector=urlImage", "connector_id=id", "evse_uid=evseId");
        charge.addProperty("location_id", locationId);
        Store.copy(charge, point, "longitud=longitude", "latitud=latitude");
        charge.add("potencia", info.get("potencia"));
        user.state("recargaActiva", charge);
        Mosquitto.listen(topic, (t, message) -> {
            synchronized (store) {
                onMessage(user, t, message);
            }
        });
        return state(topic);
    }

    /** StateRecarga: the charge's topic and the broker the app talks to. */
    private static JsonObject state(String topic) {
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("ip", Mosquitto.HOST);
        mqtt.addProperty("puerto", String.valueOf(Mosquitto.TLS_PORT));
        JsonObject state = new JsonObject();
        state.addProperty("idRecarga", topic);
        state.add("mqtt", mqtt);
        return state;
    }

    /**
     * The charger's side: each hello (20001) of the app on the charge's topic gets the server
     * hello, then the start confirmed and charging (10101, 10102), or, once a stop was asked,
     * the stop confirmed and done (10103, 10104), when the charge is billed and kept.
     */
    private void onMessage(Store.User user, String topic, String message) {
        if (!message.startsWith("20001")) return;
        JsonObject charge = user.state("recargaActiva");
        if (charge == null || !topic.equals(Store.text(charge, "idRecarga"))) return;
        Mosquitto.publish(topic, "10001");
        if (!charge.has("parando")) {
            Mosquitto.publish(topic, "10101");
            Mosquitto.publish(topic, "10102");
            return;
        }
        LocalDateTime start = LocalDateTime.parse(Store.text(charge, "inicio"));
        LocalDateTime end = LocalDateTime.now();
        double hours = Math.max(1, Duration.between(start, end).toMinutes()) / 60.0;
        double energy = BillingService.round(hours * Double.parseDouble(Store.text(charge, "potencia")) * charge.get("precio").getAsDouble());
        double fee = store.seedObject("recarga").get("costeServicio").getAsDouble();
        JsonObject detail = new JsonObject();
        detail.add("nombre", charge.get("nombre"));
        detail.addProperty("fechaIni", start.format(SHOWN));
        detail.addProperty("fechaFin", end.format(SHOWN));
        detail.addProperty("costeRecarga", String.valueOf(energy));
        detail.addProperty("costeServicio", String.valueOf(fee));
        detail.addProperty("costeTotal", String.valueOf(BillingService.round(energy + fee)));
        try {
            BillingService.charge(store, user, "REEL", Store.text(charge, "nombre"), energy + fee, 0, Store.text(charge, "location_id"));
        } catch (Router.Fail declined) {
            Mosquitto.publish(topic, "10108");
            return;
        }
        charge.add("detalle", detail);
        user.list("recargas").add(charge);
        user.state("recargaActiva", null);
        Mosquitto.publish(topic, "10103");
        Mosquitto.publish(topic, "10104");
    }
}
