package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the back-end replacement (stubs/backend): the MAPAS service (services/apis/MapsAPI, v2
 * and v3) - points of interest of each kind around a position, routes, weather, ratings, ITV
 * bookings, car-wash purchases, fuel dispensers and car-park reservations, and the place predictions
 * of the Places autocomplete stand-in (stubs/java, places/autocomplete). Points of interest,
 * products and prices come from the seed; what users buy, book and rate is kept per user.
 */
final class MapsService extends Router.Service {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** How a car park booking gives the time until which it can be cancelled. */
    static final DateTimeFormatter CANCELLABLE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter PARKING = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    MapsService(Store store) {
        super(store);
        routesAndWeather();
        pointsOfInterest();
        ratings();
        itv();
        wash();
        parking();
        on("GET", "galpDes/surtidores", r -> {
            r.user();
            JsonElement dispensers = store.seed("surtidores." + r.query("estacionId"));
            if (dispensers == null) throw new Router.Fail(404, "La estación no tiene surtidores en la app");
            return dispensers;
        });
        on("GET", "reglasBonificacion", r -> store.seedArray("reglasBonificacion"));
        on("GET", "places/autocomplete", r -> {
            String input = r.query("input") == null ? "" : r.query("input").toLowerCase(Locale.ROOT);
            JsonArray predictions = new JsonArray();
            for (JsonElement element : store.seedArray("lugares")) {
                JsonObject place = element.getAsJsonObject();
                if (!(Store.text(place, "nombre") + ", " + Store.text(place, "region")).toLowerCase(Locale.ROOT).contains(input)) continue;
                JsonObject prediction = new JsonObject();
                prediction.add("placeId", place.get("id"));
                prediction.add("primaryText", place.get("nombre"));
                prediction.add("secondaryText", place.get("region"));
                prediction.add("latitude", place.get("latitude"));
                prediction.add("longitude", place.get("longitude"));
                predictions.add(prediction);
            }
            return predictions;
        });
        on("GET", "reglasBonificacion/{serviceType}", r -> {
            JsonArray rules = new JsonArray();
            for (JsonElement rule : store.seedArray("reglasBonificacion")) {
                if (r.param("serviceType").equals(Store.text(rule.getAsJsonObject(), "servicio"))) rules.add(rule);
            }
            return rules;
        });
    }

    // region routes and weather

    private void routesAndWeather() {
        on("GET", "ruta", r -> {
            double[] from = point(r.query("origen"));
            double[] to = point(r.query("destino"));
            if (from == null || to == null) throw new Router.Fail(400, "Origen o destino no válidos");
            boolean walking = "PIE".equalsIgnoreCase(r.query("tipoTransporte"));
            double km = distanceKm(from, to) * 1.25;
            StringBuilder line = new StringBuilder("LINESTRING (");
            int steps = 10;
            for (int i = 0; i <= steps; i++) {
                double lat = from[0] + (to[0] - from[0]) * i / steps;
                double lng = from[1] + (to[1] - from[1]) * i / steps;
                line.append(i == 0 ? "" : ", ").append(lng).append(' ').append(lat);
            }
            JsonArray tolls = new JsonArray();
            double cost = 0;
            if (!walking) {
                for (JsonElement toll : store.seedArray("pois.peaje")) {
                    double[] at = point(toll.getAsJsonObject());
                    if (distanceToSegmentKm(at, from, to) < 5) {
                        tolls.add(toll);
                        cost += toll.getAsJsonObject().has("importe") ? toll.getAsJsonObject().get("importe").getAsDouble() : 0;
                    }
                }
            }
            long seconds = Math.max(1, Math.round(km / (walking ? 5 : 70) * 3600));
            JsonObject route = new JsonObject();
            route.addProperty("polyline", line.append(" )").toString());
            route.addProperty("time", String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            route.addProperty("cost", BillingService.round(cost));
            route.addProperty("distance", BillingService.round(km));
            route.add("poiList", tolls);
            return route;
        });
        on("GET", "tiempo", r -> {
            double[] northWest = point(r.query("no"));
            double[] southEast = point(r.query("se"));
            JsonArray found = new JsonArray();
            for (JsonElement city : store.seedArray("meteorologia")) {
                double[] at = point(city.getAsJsonObject());
                if (northWest == null || southEast == null
                        || (at[0] <= northWest[0] && at[0] >= southEast[0] && at[1] >= northWest[1] && at[1] <= southEast[1])) {
                    JsonObject poi = city.getAsJsonObject().deepCopy();
                    JsonObject today = poi.getAsJsonArray("dias").get(0).getAsJsonObject();
                    poi.addProperty("min", today.get("minTemperature").getAsString());
                    poi.addProperty("max", today.get("maxTemperature").getAsString());
                    poi.add("image", today.get("stateImage"));
                    poi.remove("dias");
                    found.add(poi);
                }
            }
            return found;
        });
        on("GET", "meteorologia", r -> {
            double[] at = point(r.query("location"));
            JsonObject nearest = null;
            for (JsonElement city : store.seedArray("meteorologia")) {
                if (nearest == null || (at != null && distanceKm(at, point(city.getAsJsonObject())) < distanceKm(at, point(nearest)))) {
                    nearest = city.getAsJsonObject();
                }
            }
            JsonArray days = new JsonArray();
            if (nearest == null) return days;
            LocalDate day = LocalDate.now();
            for (JsonElement forecast : nearest.getAsJsonArray("dias")) {
                JsonObject copy = forecast.getAsJsonObject().deepCopy();
                copy.addProperty("date", day.toString());
                day = day.plusDays(1);
                days.add(copy);
            }
            return days;
        });
    }

    // endregion

    // region points of interest

    private void pointsOfInterest() {
        on("GET", "pois/parking/{parkingId}", r -> {
            r.user();
            JsonObject parking = Store.find(store.seedArray("pois.parking"), "idExternalStore", r.param("parkingId"));
            if (parking == null) parking = Store.find(store.seedArray("pois.parking"), "idStore", r.param("parkingId"));
            if (parking == null) throw new Router.Fail(404, "El parking no existe");
            JsonArray instructions = new JsonArray();
            JsonObject access = new JsonObject();
            access.add("titulo", parking.get("nameParkingAccess"));
            access.add("descripcion", parking.get("instructionParkingAccess"));
            instructions.add(access);
            return instructions;
        });
        on("GET", "pois/{type}", r -> {
            JsonArray all = store.seedArray("pois." + r.param("type"));
            double[] center = point(r.query("posicion"));
            int distance = r.query("distancia") == null ? 0 : Integer.parseInt(r.query("distancia"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : all) {
                JsonObject poi = element.getAsJsonObject();
                if (center != null && distance > 0 && distanceKm(center, point(poi)) * 1000 > distance) continue;
                if (!matches(poi, r)) continue;
                found.add(poi);
            }
            if (center != null) found.sort((a, b) -> Double.compare(distanceKm(center, point(a)), distanceKm(center, point(b))));
            String limit = r.query("limite");
            int max = limit == null || !limit.matches("\\d+") ? Integer.MAX_VALUE : Integer.parseInt(limit);
            JsonArray result = new JsonArray();
            for (JsonObject poi : found) {
                if (result.size() < max) result.add(poi);
            }
            return result;
        });
    }

    /** The filters the app sends with some kinds: parking type, charger power and connector types. */
    private static boolean matches(JsonObject poi, Router.Request r) {
        String parkingType = r.query("tipoParking");
        if (parkingType != null && poi.has("tipoParking") && !parkingType.equals(Store.text(poi, "tipoParking"))) return false;
        String power = r.query("potencia");
        String connectors = r.query("tipoConnector");
        if (poi.has("conectors") && (power != null && !power.isEmpty() || connectors != null && !connectors.isEmpty())) {
            for (JsonElement element : poi.getAsJsonArray("conectors")) {
                JsonObject connector = element.getAsJsonObject();
                boolean powerOk = power == null || power.isEmpty() || Double.parseDouble(Store.text(connector, "potencia")) >= Double.parseDouble(power);
                boolean typeOk = connectors == null || connectors.isEmpty() || (";" + connectors + ";").contains(";" + Store.text(connector, "idTipo") + ";");
                if (powerOk && typeOk) return true;
            }
            return false;
        }
        return true;
    }

    // endregion

    // region ratings

    private void ratings() {
        on("GET", "valoracion/comercio/{idComercio}", r -> {
            double sum = 0;
            int count = 0;
            for (JsonElement rating : store.shared("valoraciones")) {
                if (r.param("idComercio").equals(Store.text(rating.getAsJsonObject(), "idComercio"))) {
                    sum += rating.getAsJsonObject().get("puntuacion").getAsDouble();
                    count++;
                }
            }
            JsonObject seeded = store.seedObject("valoraciones").getAsJsonObject(r.param("idComercio"));
            if (seeded != null) {
                sum += seeded.get("valoracion").getAsDouble() * seeded.get("opiniones").getAsInt();
                count += seeded.get("opiniones").getAsInt();
            }
            JsonObject rating = new JsonObject();
            rating.addProperty("valoracion", count == 0 ? 0 : BillingService.round(sum / count));
            rating.addProperty("opiniones", count);
            return rating;
        });
        on("POST", "valoracion", r -> {
            Store.User user = r.user();
            JsonObject rating = r.object();
            String operation = Store.text(rating, "idOperacion");
            JsonObject movement = Store.find(user.list("movimientos"), "idOperacion", operation);
            if (movement == null) throw new Router.Fail(404, "La operación " + operation + " no existe");
            double score = rating.get("puntuacion").getAsDouble();
            if (score < 0 || score > 5) throw new Router.Fail(400, "La puntuación debe estar entre 0 y 5");
            rating.addProperty("fecha", LocalDate.now().toString());
            if (!rating.has("idComercio")) rating.add("idComercio", movement.get("idComercio"));
            Store.remove(store.shared("valoraciones"), "idOperacion", operation);
            store.shared("valoraciones").add(rating);
            return Router.Reply.ok();
        });
        on("GET", "valoracion/{operationId}", r -> {
            r.user();
            JsonObject rating = Store.find(store.shared("valoraciones"), "idOperacion", r.param("operationId"));
            return rating == null ? new Router.Reply(204, "application/json", new byte[0]) : rating;
        });
    }

    // endregion

    // region ITV

    private void itv() {
        on("GET", "itvs/productos", r -> {
            r.user();
            JsonArray products = new JsonArray();
            for (JsonElement element : store.seedArray("itv.productos")) {
                JsonObject product = element.getAsJsonObject().deepCopy();
                String fuel = Store.text(product, "combustible");
                if (fuel != null && r.query("tipoCombustible") != null && !fuel.equals(r.query("tipoCombustible"))) continue;
                product.addProperty("comercio", r.query("centro"));
                products.add(product);
            }
            return products;
        });
        on("GET", "itvs/horas", r -> {
            LocalDateTime from = LocalDateTime.parse(r.query("horaDesde"), ISO);
            LocalDateTime to = LocalDateTime.parse(r.query("horaHasta"), ISO);
            JsonObject opening = store.seedObject("itv.horario");
            LocalTime open = LocalTime.parse(Store.text(opening, "apertura"));
            LocalTime close = LocalTime.parse(Store.text(opening, "cierre"));
            int step = opening.get("minutos").getAsInt();
            JsonArray hours = new JsonArray();
            for (LocalDateTime slot = from.toLocalDate().atTime(open); slot.toLocalTime().isBefore(close); slot = slot.plusMinutes(step)) {
                if (slot.isBefore(from) || slot.isAfter(to) || slot.isBefore(LocalDateTime.now())) continue;
                if (itvSlotTaken(r.query("centro"), slot.format(ISO))) continue;
                hours.add(slot.toLocalTime().toString());
            }
            return hours;
        });
        on("POST", "itvs/reserva", r -> {
            Store.User user = r.user();
            PaymentsService.requireBipPay(user);
            PaymentsService.checkPin(user, r.header("PIN"));
            JsonObject request = r.object();
            String centre = Store.text(request, "idCentroITV");
            JsonObject poi = Store.find(store.seedArray("pois.itvs"), "idStore", centre);
            if (poi == null) throw new Router.Fail(404, "El centro ITV no existe");
            if (itvSlotTaken(centre, Store.text(request, "fecha"))) throw new Router.Fail(490, "La hora elegida ya está reservada");
            JsonObject product = Store.find(store.seedArray("itv.productos"), "producto", Store.text(request, "servicio"));
            double price = product == null ? store.seedArray("itv.productos").get(0).getAsJsonObject().get("precio").getAsDouble() : product.get("precio").getAsDouble();
            double saving = product == null || !product.has("ahorro") ? 0 : product.get("ahorro").getAsDouble();
            JsonObject movement = BillingService.charge(store, user, "ITV", Store.text(poi, "title"), price, saving, centre);
            JsonObject vehicle = request.has("vehiculo") && request.get("vehiculo").isJsonObject() ? request.getAsJsonObject("vehiculo") : new JsonObject();
            JsonObject reservation = new JsonObject();
            reservation.add("idOperacion", movement.get("idOperacion"));
            reservation.addProperty("idReserva", "R" + store.nextId());
            reservation.add("fecha", request.get("fecha"));
            Store.copy(reservation, vehicle, "idVehiculo=id", "matricula");
            reservation.add("centroITV", poi);
            reservation.add("servicio", request.get("servicio"));
            reservation.addProperty("estado", 1);
            reservation.addProperty("precio", price);
            reservation.addProperty("ahorro", saving);
            user.list("reservasITV").add(reservation);
            store.shared("horasITV").add(slotKey(centre, Store.text(request, "fecha")));
            return reservation.get("idReserva").getAsString();
        });
        on("POST", "itvs/reserva/confirmar", r -> {
            Store.User user = r.user();
            JsonArray reservations = user.list("reservasITV");
            if (reservations.size() == 0) throw new Router.Fail(404, "No hay ninguna reserva que confirmar");
            reservations.get(reservations.size() - 1).getAsJsonObject().addProperty("estado", 1);
            return Router.Reply.ok();
        });
        on("PUT", "itvs/reserva/{idReserva}", r -> {
            Store.User user = r.user();
            JsonObject reservation = Store.find(user.list("reservasITV"), "idReserva", r.param("idReserva"));
            if (reservation == null) throw new Router.Fail(404, "La reserva no existe");
            JsonObject change = r.object();
            String centre = Store.text(reservation.getAsJsonObject("centroITV"), "idStore");
            String date = Store.text(change, "fecha");
            if (date != null && !date.equals(Store.text(reservation, "fecha"))) {
                if (itvSlotTaken(centre, date)) throw new Router.Fail(490, "La hora elegida ya está reservada");
                store.shared("horasITV").remove(new com.google.gson.JsonPrimitive(slotKey(centre, Store.text(reservation, "fecha"))));
                store.shared("horasITV").add(slotKey(centre, date));
                reservation.addProperty("fecha", date);
            }
            if (change.has("vehiculo") && change.get("vehiculo").isJsonObject()) {
                reservation.add("idVehiculo", change.getAsJsonObject("vehiculo").get("id"));
                reservation.add("matricula", change.getAsJsonObject("vehiculo").get("matricula"));
            }
            return Store.text(reservation, "idReserva");
        });
        on("GET", "itvs/reserva", r -> {
            JsonArray all = r.user().list("reservasITV");
            if (r.query("idReserva") == null) return all;
            JsonArray one = new JsonArray();
            JsonObject reservation = Store.find(all, "idReserva", r.query("idReserva"));
            if (reservation != null) one.add(reservation);
            return one;
        });
        on("GET", "reservas", r -> {
            Store.User user = r.user();
            JsonObject all = new JsonObject();
            all.add("reservasITV", user.list("reservasITV"));
            all.add("reservasParking", user.list("reservasParking"));
            return all;
        });
    }

    private boolean itvSlotTaken(String centre, String date) {
        return store.shared("horasITV").contains(new com.google.gson.JsonPrimitive(slotKey(centre, date)));
    }

    private static String slotKey(String centre, String date) {
        return centre + "@" + date.substring(0, Math.min(16, date.length()));
    }

    // endregion

    // region car wash

    private void wash() {
        on("GET", "lavados/servicios/{idStore}", r -> {
            r.user();
            JsonElement products = store.seed("lavados.servicios." + r.param("idStore"));
            if (products == null) throw new Router.Fail(404, "El centro de lavado no vende en la app");
            return products;
        });
        on("POST", "lavados", r -> {
            Store.User user = r.user();
            if (user.state("lavadoPendiente") != null) throw new Router.Fail(493, "Ya tiene un lavado pendiente de usar");
            PaymentsService.requireBipPay(user);
            JsonObject request = r.object();
            String storeId = Store.text(request, "idStore");
            JsonObject centre = Store.find(store.seedArray("pois.lavados"), "idStore", storeId);
            JsonElement catalogue = store.seed("lavados.servicios." + storeId);
            if (centre == null || catalogue == null) throw new Router.Fail(404, "El centro de lavado no existe");
            JsonObject product = Store.find(catalogue.getAsJsonArray(), "id", Store.text(request, "idProducto"));
            if (product == null) throw new Router.Fail(404, "El lavado elegido no existe");
            JsonArray bought = new JsonArray();
            bought.add(product);
            double price = total(product, "precio");
            double saving = total(product, "descuento");
            if (request.has("extras") && request.get("extras").isJsonArray()) {
                for (JsonElement extraId : request.getAsJsonArray("extras")) {
                    JsonObject extra = product.has("serviciosRelacionados")
                            ? Store.find(product.getAsJsonArray("serviciosRelacionados"), "id", extraId.getAsString()) : null;
                    if (extra == null) throw new Router.Fail(404, "El extra " + extraId + " no existe");
                    bought.add(extra);
                    price += total(extra, "precio");
                    saving += total(extra, "descuento");
                }
            }
            JsonObject movement = BillingService.charge(store, user, "LVD", Store.text(centre, "title"), price, saving, storeId);
            JsonObject purchase = new JsonObject();
            purchase.addProperty("id", "L" + store.nextId());
            purchase.addProperty("idExterno", "EXT" + store.nextId());
            purchase.add("idOperacion", movement.get("idOperacion"));
            purchase.add("precio", BillingService.amount(price));
            purchase.add("ahorro", BillingService.amount(saving));
            purchase.add("centroLavado", centre);
            purchase.add("serviciosLavado", bought);
            purchase.addProperty("estado", 0);
            purchase.add("duracion", product.get("duracion"));
            purchase.addProperty("fechaCompra", Store.now());
            purchase.addProperty("ticketId", String.format(Locale.ROOT, "%012d", Long.parseLong(store.nextId())));
            String vehicleId = Store.text(request, "idVehiculo");
            if (vehicleId != null) purchase.add("vehiculoLavado", Store.find(user.list("vehiculos"), "id", vehicleId));
            user.state("lavadoPendiente", purchase);
            JsonObject answer = new JsonObject();
            answer.add("idLavado", purchase.get("id"));
            answer.add("ticketId", purchase.get("ticketId"));
            JsonArray steps = new JsonArray();
            for (JsonElement type : centre.getAsJsonArray("entranceTypes")) {
                for (JsonElement step : type.getAsJsonObject().getAsJsonArray("instrucciones")) steps.add(step.getAsJsonObject().get("descripcion"));
            }
            answer.add("instrucciones", steps);
            return answer;
        });
        on("GET", "lavados", r -> {
            JsonObject pending = r.user().state("lavadoPendiente");
            return pending == null ? new Router.Reply(204, "application/json", new byte[0]) : pending;
        });
        on("PUT", "lavados/start", r -> {
            Store.User user = r.user();
            JsonObject pending = pendingWash(user);
            pending.addProperty("estado", 1);
            pending.addProperty("fechaConsumo", Store.now());
            user.list("lavados").add(pending);
            user.state("lavadoPendiente", null);
            return Router.Reply.ok();
        });
        on("PUT", "lavados/{idVehiculo}", r -> {
            Store.User user = r.user();
            JsonObject pending = pendingWash(user);
            JsonObject vehicle = Store.find(user.list("vehiculos"), "id", r.param("idVehiculo"));
            if (vehicle == null) throw new Router.Fail(404, "El vehículo no existe");
            pending.add("vehiculoLavado", vehicle);
            return Router.Reply.ok();
        });
    }

    private static JsonObject pendingWash(Store.User user) {
        JsonObject pending = user.state("lavadoPendiente");
        if (pending == null) throw new Router.Fail(404, "No tiene ningún lavado pendiente");
        return pending;
    }

    private static double total(JsonObject product, String field) {
        JsonElement amount = product.get(field);
        return amount == null || !amount.isJsonObject() ? 0 : amount.getAsJsonObject().get("importeTotal").getAsDouble();
    }

    // endregion

    // region car parks

    private void parking() {
        on("GET", "parking/filtro", r -> {
            r.user();
            JsonObject dates = new JsonObject();
            LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
            int interval = store.seedObject("parkingReservas").get("tramoMinutos").getAsInt();
            now = now.plusMinutes(interval - now.getMinute() % interval);
            dates.addProperty("fechaIni", now.format(PARKING));
            dates.addProperty("fechaLimite", now.plusDays(store.seedObject("parkingReservas").get("diasMaximo").getAsInt()).format(PARKING));
            dates.addProperty("tramoReserva", String.valueOf(interval));
            return dates;
        });
        on("GET", "parking/reserva/validar", r -> {
            r.user();
            JsonObject parking = parkingPoi(r.query("parkingId"));
            LocalDateTime from = LocalDateTime.parse(r.query("fechaIni"), PARKING);
            LocalDateTime to = LocalDateTime.parse(r.query("fechaFin"), PARKING);
            if (!to.isAfter(from)) throw new Router.Fail(400, "La salida debe ser posterior a la entrada");
            double hours = Math.ceil(java.time.Duration.between(from, to).toMinutes() / 60.0);
            double price = BillingService.round(hours * parking.get("precioHora").getAsDouble());
            JsonObject validation = new JsonObject();
            validation.addProperty("fechaIni", r.query("fechaIni"));
            validation.addProperty("fechaFin", r.query("fechaFin"));
            validation.addProperty("fechaIniFormat", from.format(ISO));
            validation.addProperty("fechaFinFormat", to.format(ISO));
            validation.addProperty("precio", String.valueOf(price));
            validation.addProperty("ahorro", String.valueOf(BillingService.round(price * 0.1)));
            validation.add("formulario", store.seedArray("parkingReservas.formulario"));
            return validation;
        });
        on("POST", "parking/reserva", r -> {
            Store.User user = r.user();
            JsonObject request = r.object();
            JsonObject parking = parkingPoi(Store.text(request, "idParking"));
            double price = request.get("precio").getAsDouble();
            double saving = request.has("ahorro") ? request.get("ahorro").getAsDouble() : 0;
            JsonObject movement = BillingService.charge(store, user, "PAR", Store.text(parking, "title"), price, saving, Store.text(parking, "idStore"));
            JsonObject reservation = new JsonObject();
            reservation.add("idOperacion", movement.get("idOperacion"));
            reservation.addProperty("idReserva", "P" + store.nextId());
            reservation.add("idBandera", parking.get("idFlag"));
            // The app sends its dates as it asked for the validation ("yyyy-MM-dd HH:mm"); the
            // reservations list reads them back as "yyyy-MM-dd'T'HH:mm".
            LocalDateTime from = LocalDateTime.parse(Store.text(request, "fechaIni"), PARKING);
            reservation.addProperty("fecha", from.format(ISO));
            reservation.addProperty("fechaIni", from.format(ISO));
            reservation.addProperty("fechaFin", LocalDateTime.parse(Store.text(request, "fechaFin"), PARKING).format(ISO));
            Store.copy(reservation, request, "matricula");
            reservation.addProperty("estado", 1);
            reservation.addProperty("precio", price);
            reservation.addProperty("ahorro", saving);
            reservation.addProperty("cancelable", true);
            reservation.addProperty("fechaCancelable", from.minusHours(1).format(CANCELLABLE));
            reservation.addProperty("pin", String.format(Locale.ROOT, "%04d", Long.parseLong(store.nextId()) % 10000));
            reservation.addProperty("qr", "PK|" + Store.text(reservation, "idReserva"));
            reservation.addProperty("intrucciones", "https://127.0.0.1:" + BackendServer.TLS_PORT + "/imagenes/instrucciones_"
                    + Store.text(parking, "idExternalStore") + ".pdf");
            reservation.add("centroParking", Store.copy(new JsonObject(), parking, "nombre=title", "direccion=address",
                    "longitud=longitude", "latitud=latitude", "codigoPostal", "localidad=city"));
            user.list("reservasParking").add(reservation);
            return reservation;
        });
        on("DELETE", "parking/reserva", r -> {
            Store.User user = r.user();
            JsonObject reservation = Store.find(user.list("reservasParking"), "idReserva", r.query("idReserva"));
            if (reservation == null) throw new Router.Fail(404, "La reserva no existe");
            if (!reservation.get("cancelable").getAsBoolean()) throw new Router.Fail(400, "La reserva ya no se puede cancelar");
            // A cancelled reservation is deleted: the reservations list no longer shows it.
            user.list("reservasParking").remove(reservation);
            return reservation;
        });
    }

    private JsonObject parkingPoi(String id) {
        JsonObject parking = Store.find(store.seedArray("pois.parking"), "idExternalStore", id);
        if (parking == null || !parking.has("precioHora")) throw new Router.Fail(404, "El parking " + id + " no admite reservas");
        return parking;
    }

    // endregion

    // region geometry

    /** "lat,lng" as the app writes positions; null when absent or unreadable. */
    static double[] point(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double[] point(JsonObject poi) {
        return new double[]{Double.parseDouble(Store.text(poi, "latitude")), Double.parseDouble(Store.text(poi, "longitude"))};
    }

    static double distanceKm(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** Distance from a point to the straight segment between two others (flat approximation). */
    private static double distanceToSegmentKm(double[] p, double[] a, double[] b) {
        double dx = b[1] - a[1];
        double dy = b[0] - a[0];
        double t = dx == 0 && dy == 0 ? 0 : ((p[1] - a[1]) * dx + (p[0] - a[0]) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        return distanceKm(p, new double[]{a[0] + t * dy, a[1] + t * dx});
    }

    // endregion
}
