package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Part of the back-end replacement (stubs/backend): the ORA service, on-street parking meters
 * (services/apis/OraAPI): Barcelona (BCN) zones, prices, the running ticket, its stop, fines and
 * receipts; Madrid (MAD) zones, tariffs, tickets and fines. Zones, tariffs and fines come from the
 * seed; each ticket is paid with the user's card (billing).
 */
final class OraService extends Router.Service {

    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Madrid's service writes local times with a literal 'z', as the app's Madrid models parse them. */
    static final DateTimeFormatter MAD = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'z'").withZone(ZoneId.systemDefault());

    OraService(Store store) {
        super(store);
        barcelona();
        madrid();
    }

    private void barcelona() {
        on("GET", "BCN", r -> {
            r.user();
            return store.seedArray("ora.bcn.zonas");
        });
        on("GET", "BCN/precio", r -> {
            Store.User user = r.user();
            JsonObject section = section(r.query("configuracionId"));
            JsonObject vehicle = r.query("vehiculoId") != null ? Store.find(user.list("vehiculos"), "id", r.query("vehiculoId"))
                    : Store.find(user.list("vehiculos"), "matricula", r.query("matricula"));
            return price(section, vehicle);
        });
        on("POST", "BCN/start", r -> {
            Store.User user = r.user();
            if (user.state("parquimetroBCN") != null) throw new Router.Fail(493, "Ya tiene un estacionamiento en curso");
            JsonObject request = r.object();
            JsonObject tramo = request.getAsJsonObject("tramo");
            JsonObject section = section(Store.text(tramo, "idConfiguracion"));
            JsonObject vehicle = Store.find(user.list("vehiculos"), "id", Store.text(request, "vehiculoId"));
            if (vehicle == null) {
                vehicle = new JsonObject();
                vehicle.add("matricula", request.get("matricula"));
            }
            JsonObject price = price(section, vehicle);
            double total = price.get("precioTotal").getAsDouble();
            try {
                BillingService.charge(store, user, "ORA", "Zona " + Store.text(request, "zonaId") + " - Barcelona", total, 0, Store.text(request, "zonaId"));
            } catch (Router.Fail refused) {
                // The ticket screen handles 496 (no default payment method) and 498 (payment method not allowed).
                throw new Router.Fail(refused.reply.status == 487 ? 496 : 498, refused.getMessage());
            }
            Instant start = Instant.now();
            JsonObject ticket = new JsonObject();
            ticket.addProperty("id", "B" + store.nextId());
            ticket.addProperty("externalId", "BSM" + store.nextId());
            ticket.add("usuario", user.client().get("claveUnica"));
            ticket.add("vehiculo", vehicle);
            ticket.addProperty("horaInicio", UTC.format(start));
            ticket.addProperty("horaMaxima", UTC.format(start.plus(Duration.ofMinutes(section.get("minutosMaximos").getAsLong()))));
            ticket.addProperty("estado", "Activo");
            ticket.addProperty("regulador", "BSM");
            ticket.add("importeBase", price.get("precioBase"));
            ticket.add("importeTotal", price.get("precioTotal"));
            ticket.add("ciudad", request.get("ciudadId"));
            ticket.add("localizacion", request.get("localizacion"));
            JsonObject configuration = new JsonObject();
            configuration.add("ciudad", request.get("ciudadId"));
            configuration.add("zona", request.get("zonaId"));
            JsonArray sections = new JsonArray();
            sections.add(tramo);
            configuration.add("tramos", sections);
            ticket.add("configuracion", configuration);
            ticket.add("modificadores", price.get("modificadores"));
            user.state("parquimetroBCN", ticket);
            return Router.Reply.ok();
        });
        on("GET", "BCN/start", r -> {
            JsonObject ticket = r.user().state("parquimetroBCN");
            return ticket == null ? new Router.Reply(204, "application/json", new byte[0]) : ticket;
        });
        on("GET", "BCN/start/precio", r -> {
            JsonObject ticket = activeTicket(r.user());
            double minutes = Duration.between(Instant.from(UTC.parse(Store.text(ticket, "horaInicio"))), Instant.now()).toMinutes();
            double maximum = Duration.between(Instant.from(UTC.parse(Store.text(ticket, "horaInicio"))),
                    Instant.from(UTC.parse(Store.text(ticket, "horaMaxima")))).toMinutes();
            double used = BillingService.round(ticket.get("importeTotal").getAsDouble() * Math.min(1, (minutes + 1) / Math.max(1, maximum)));
            JsonObject price = new JsonObject();
            price.addProperty("precioBase", BillingService.round(used / 1.21));
            price.addProperty("precioTotal", used);
            price.add("modificadores", ticket.get("modificadores"));
            return price;
        });
        on("POST", "BCN/stop", r -> {
            Store.User user = r.user();
            JsonObject ticket = activeTicket(user);
            ticket.addProperty("horaFin", UTC.format(Instant.now()));
            ticket.addProperty("estado", "Finalizado");
            user.list("parquimetros").add(ticket);
            user.state("parquimetroBCN", null);
            return ticket;
        });
        on("POST", "BCN/ticket", r -> {
            Store.User user = r.user();
            JsonObject ticket = r.object();
            JsonObject vehicle = ticket.has("vehiculo") && ticket.get("vehiculo").isJsonObject() ? ticket.getAsJsonObject("vehiculo") : new JsonObject();
            return Pdf.base64("Justificante de estacionamiento " + Store.text(ticket, "id"),
                    "Titular: " + user.email(),
                    "Matrícula: " + Store.text(vehicle, "matricula"),
                    "Inicio: " + Store.text(ticket, "horaInicio"),
                    "Fin: " + (ticket.has("horaFin") ? Store.text(ticket, "horaFin") : Store.text(ticket, "horaMaxima")),
                    "Importe: " + Store.text(ticket, "importeTotal") + " EUR");
        });
        on("GET", "BCN/denuncias/{complainId}", r -> {
            r.user();
            return found(complaint("bcn", r.param("complainId")));
        });
        on("PUT", "BCN/denuncias/{complainId}", r -> cancelComplaint(r.user(), "bcn", r.param("complainId")));
    }

    private void madrid() {
        on("GET", "MAD/zonas", r -> {
            r.user();
            return store.seedArray("ora.mad.zonas");
        });
        on("POST", "MAD/start/precio", r -> {
            r.user();
            JsonObject request = r.object();
            JsonObject zone = madridZone(request);
            JsonObject tariff = store.seedObject("ora.mad.tarifas").getAsJsonObject(Store.text(request, "tarifaZona"));
            if (tariff == null) tariff = store.seedObject("ora.mad.tarifas").getAsJsonObject("default");
            JsonObject info = tariff.deepCopy();
            info.addProperty("fechaIni", MAD.format(Instant.now()));
            info.addProperty("authId", "AUTH" + store.nextId());
            info.add("codigoGeoZona", zone.get("codigoGeoZona"));
            return info;
        });
        on("POST", "MAD/start", plainErrors(r -> {
            Store.User user = r.user();
            JsonObject request = r.object();
            JsonObject zone = madridZone(request);
            double amount = request.get("cantidadTotal").getAsDouble();
            long minutes = request.get("tiempoMaximo").getAsLong() * ("h".equalsIgnoreCase(Store.text(request, "unidadTiempo")) ? 60 : 1);
            JsonObject current = user.state("parquimetroMAD");
            boolean extension = current != null && Instant.from(MAD.parse(Store.text(current.getAsJsonObject("estacionamiento"), "fechaFin"))).isAfter(Instant.now());
            BillingService.charge(store, user, "ORA", Store.text(zone, "descripcionBarrio") + " - Madrid", amount, 0, Store.text(zone, "codigoBarrio"));
            Instant start = extension ? Instant.from(MAD.parse(Store.text(current.getAsJsonObject("estacionamiento"), "fechaIni"))) : Instant.now();
            Instant end = extension ? Instant.from(MAD.parse(Store.text(current.getAsJsonObject("estacionamiento"), "fechaFin"))).plus(Duration.ofMinutes(minutes))
                    : start.plus(Duration.ofMinutes(minutes));
            JsonObject parking = new JsonObject();
            parking.addProperty("fechaIni", MAD.format(start));
            parking.addProperty("fechaFin", MAD.format(end));
            parking.addProperty("tiempoAdquirido", Duration.between(start, end).toString());
            parking.addProperty("cantidadTotal", String.valueOf(BillingService.round(amount
                    + (extension ? Double.parseDouble(Store.text(current.getAsJsonObject("estacionamiento"), "cantidadTotal")) : 0))));
            JsonObject ticket = new JsonObject();
            ticket.add("fechaIni", parking.get("fechaIni"));
            ticket.addProperty("ampliacion", String.valueOf(extension));
            ticket.add("estacionamiento", parking);
            ticket.add("zona", zone);
            ticket.add("vehiculo", request.get("vehiculo"));
            ticket.add("tarifa", request.get("tarifa"));
            ticket.add("factor", request.get("factor"));
            user.state("parquimetroMAD", ticket);
            // Madrid's service answers a started or extended ticket with 201 Created.
            return Router.Reply.json(201, ticket);
        }));
        on("GET", "MAD/start", r -> {
            Store.User user = r.user();
            JsonObject ticket = user.state("parquimetroMAD");
            if (ticket == null || Instant.from(MAD.parse(Store.text(ticket.getAsJsonObject("estacionamiento"), "fechaFin"))).isBefore(Instant.now())
                    || (r.query("codigoBarrio") != null && !r.query("codigoBarrio").equals(Store.text(ticket.getAsJsonObject("zona"), "codigoBarrio")))) {
                return new Router.Reply(204, "application/json", new byte[0]);
            }
            JsonObject inZone = new JsonObject();
            inZone.add("zona", ticket.get("zona"));
            JsonObject tariff = new JsonObject();
            tariff.add("codigo", ticket.get("tarifa"));
            tariff.add("descripcion", ticket.get("tarifa"));
            inZone.add("tarifa", tariff);
            inZone.add("estacionamientoEnCurso", ticket.get("estacionamiento"));
            inZone.add("horario", ticket.getAsJsonObject("zona").get("horario"));
            JsonObject vehicle = Store.find(user.list("vehiculos"), "id", Store.text(ticket.getAsJsonObject("vehiculo"), "id"));
            inZone.add("vehiculo", vehicle == null ? ticket.get("vehiculo") : vehicle);
            inZone.add("factor", ticket.get("factor"));
            JsonObject started = new JsonObject();
            started.add("estacionamientoEnZona", inZone);
            started.add("otrosEstacionamientos", new JsonArray());
            return started;
        });
        on("GET", "MAD/denuncias/{complainId}", r -> {
            r.user();
            return found(complaint("mad", r.param("complainId")));
        });
        on("PUT", "MAD/denuncias/{complainId}", plainErrors(r -> cancelComplaint(r.user(), "mad", r.param("complainId"))));
    }

    /** Madrid's screens show an error's body as it comes: its errors travel as plain text. */
    private static Router.Handler plainErrors(Router.Handler handler) {
        return r -> {
            try {
                return handler.handle(r);
            } catch (Router.Fail fail) {
                throw new Router.Fail(new Router.Reply(fail.reply.status, "text/plain; charset=utf-8",
                        fail.getMessage().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            }
        };
    }

    private JsonObject madridZone(JsonObject request) {
        JsonObject asked = request.has("zonaMAD") && request.get("zonaMAD").isJsonObject() ? request.getAsJsonObject("zonaMAD") : new JsonObject();
        JsonObject zone = Store.find(store.seedArray("ora.mad.zonas"), "codigoGeoZona", Store.text(asked, "codigoGeoZona"));
        if (zone == null) zone = Store.find(store.seedArray("ora.mad.zonas"), "codigoBarrio", Store.text(asked, "codigoBarrio"));
        if (zone == null) throw new Router.Fail(400, "La zona no está regulada");
        return zone;
    }

    /** A Barcelona tariff section (tramo) of the seed's zones, by its configuration id. */
    private JsonObject section(String configurationId) {
        for (JsonElement zone : store.seedArray("ora.bcn.zonas")) {
            JsonObject section = Store.find(zone.getAsJsonObject().getAsJsonArray("tramos"), "idConfiguracion", configurationId);
            if (section != null) return section;
        }
        throw new Router.Fail(404, "La configuración " + configurationId + " no existe");
    }

    /** ComplexAmountBSM: the section's price, with the eco discount for electric vehicles (fuel type 5). */
    private static JsonObject price(JsonObject section, JsonObject vehicle) {
        double total = section.get("importe").getAsDouble();
        JsonArray modifiers = new JsonArray();
        if (vehicle != null && "5".equals(Store.text(vehicle, "combustible"))) {
            JsonObject eco = new JsonObject();
            eco.addProperty("id", "ECO");
            eco.addProperty("descripcion", "Vehículo eléctrico: -50 %");
            modifiers.add(eco);
            total = total / 2;
        }
        JsonObject price = new JsonObject();
        price.addProperty("precioBase", BillingService.round(total / 1.21));
        price.addProperty("precioTotal", BillingService.round(total));
        price.add("modificadores", modifiers);
        return price;
    }

    private static JsonObject activeTicket(Store.User user) {
        JsonObject ticket = user.state("parquimetroBCN");
        if (ticket == null) throw new Router.Fail(404, "No tiene ningún estacionamiento en curso");
        return ticket;
    }

    /** A fine as its screen reads it; an unknown number is an empty success. */
    private static Object found(JsonObject complaint) {
        return complaint == null ? new Router.Reply(204, "application/json", new byte[0]) : complaint;
    }

    /** A fine of the seed with its state of now, or null when there is none with that number. */
    private JsonObject complaint(String city, String id) {
        JsonObject complaint = Store.find(store.seedArray("ora." + city + ".denuncias"), "id", id);
        if (complaint == null) return null;
        JsonObject paid = Store.find(store.shared("denunciasAnuladas"), "id", city + id);
        if (paid != null) {
            complaint.addProperty("cancelable", false);
            complaint.addProperty("razonNoCancelacion", "La denuncia ya está anulada");
            complaint.addProperty("resultado", 1);
        }
        complaint.remove("id");
        return complaint;
    }

    /** Paying a fine's cancellation fee (billing) cancels it; a refused payment answers 400 with why, as the fine screens show it. */
    private Object cancelComplaint(Store.User user, String city, String id) {
        JsonObject complaint = complaint(city, id);
        if (complaint == null) throw new Router.Fail(404, "No existe ninguna denuncia con el número " + id);
        if (!complaint.get("cancelable").getAsBoolean()) throw new Router.Fail(400, Store.text(complaint, "razonNoCancelacion"));
        String priceField = complaint.has("precioCancelacion") ? "precioCancelacion" : "precio";
        try {
            BillingService.charge(store, user, "ORA", "Anulación de denuncia " + id, complaint.get(priceField).getAsDouble(), 0, city.toUpperCase());
        } catch (Router.Fail refused) {
            throw new Router.Fail(400, refused.getMessage());
        }
        JsonObject paid = new JsonObject();
        paid.addProperty("id", city + id);
        store.shared("denunciasAnuladas").add(paid);
        return complaint(city, id);
    }
}
