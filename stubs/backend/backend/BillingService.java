package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end replacement (stubs/backend): the FACTURADOR service - the user's movements,
 * monthly expenses and savings, invoices and their PDFs (api/FacturadorAPI v1, api/FacturadorAPIv2,
 * services/apis/FacturadorAPIv3). Every purchase the back end charges ends here as a movement
 * through {@link #charge}; card payments are billing and are declined unless a test sets them paid.
 */
final class BillingService extends Router.Service {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("HH:mm");

    BillingService(Store store) {
        super(store);
        on("GET", "movimientos", r -> {
            Store.User user = r.user();
            List<JsonObject> movements = movements(user, r.query("tipoConsumo"), r.query("fechaInicio"), r.query("fechaFin"), r.query("codigoObe"));
            // The billing type filter, as the filter screen sends it: 1 professional, 2 personal.
            String billing = r.query("tipoFacturacion");
            if (billing != null) movements.removeIf(m -> m.get("profesional").getAsBoolean() != "1".equals(billing));
            if ("v2".equals(r.version)) return movementsV2(movements);
            JsonObject page = new JsonObject();
            page.addProperty("paginacion", "1/1");
            JsonArray list = new JsonArray();
            for (JsonObject movement : movements) list.add(summary(movement));
            page.add("movimientos", list);
            return page;
        });
        on("GET", "detalleMovimiento", r -> {
            JsonObject movement = movement(r.user(), r.query("idMovimiento"));
            JsonObject details = summary(movement);
            for (String field : new String[]{"idOperacion", "idComercio", "desglose", "trayecto", "tarjetaOfuscada", "imagen"}) {
                if (movement.has(field)) details.add(field, movement.get(field));
            }
            return details;
        });
        on("POST", "movimientos/actualizarFacturacion", r -> {
            Store.User user = r.user();
            for (JsonElement change : r.array()) {
                JsonObject update = change.getAsJsonObject();
                JsonObject movement = movement(user, Store.text(update, "idConsumo"));
                // The new billing type, as invoices carry it: 1 professional, 2 personal.
                if (update.has("tipoFacturacion")) movement.addProperty("profesional", "1".equals(Store.text(update, "tipoFacturacion")));
            }
            return Router.Reply.ok();
        });
        on("GET", "consumos", r -> expenses(r.user(), "v3".equals(r.version)));
        on("GET", "bolsaMensual", r -> {
            Store.User user = r.user();
            JsonObject bag = new JsonObject();
            JsonArray months = new JsonArray();
            double total = 0;
            for (Map.Entry<String, double[]> month : monthly(user).entrySet()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("fecha", month.getKey().substring(0, 4) + "-" + month.getKey().substring(4) + "-01");
                entry.addProperty("importeAcumulado", round(month.getValue()[1]));
                entry.addProperty("importePendiente", round(month.getValue()[1]));
                entry.addProperty("importeRedimido", 0.0);
                months.add(entry);
                total += month.getValue()[1];
            }
            String thisMonth = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMM"));
            double[] current = monthly(user).getOrDefault(thisMonth, new double[2]);
            bag.addProperty("saldoBolsaDescuento", round(total));
            bag.addProperty("bolsaAcumuladaMesActual", round(current[1]));
            bag.add("meses", months);
            bag.addProperty("importePendienteFactura", round(current[0]));
            bag.add("codCliente", user.client().get("claveUnica"));
            return bag;
        });
        on("GET", "facturas", r -> {
            Store.User user = r.user();
            JsonArray invoices = new JsonArray();
            int max = r.query("maxLineas") == null ? Integer.MAX_VALUE : Integer.parseInt(r.query("maxLineas"));
            // The latest first: the app's chart ends on the first one, maxLineas keeps the latest.
            List<JsonObject> latestFirst = new ArrayList<>();
            for (JsonElement invoice : user.list("facturas")) latestFirst.add(invoice.getAsJsonObject());
            latestFirst.sort((a, b) -> Store.text(b, "fechaFactura").compareTo(Store.text(a, "fechaFactura")));
            for (JsonObject invoice : latestFirst) {
                if (invoices.size() < max) invoices.add(invoice);
            }
            return invoices;
        });
        on("POST", "getMovimientoPDF", r -> {
            Store.User user = r.user();
            List<String> lines = new ArrayList<>();
            for (JsonElement id : r.array()) {
                JsonObject movement = movement(user, id.getAsString());
                lines.add(Store.text(movement, "fecha") + "  " + Store.text(movement, "titulo") + "  "
                        + movement.getAsJsonObject("importe").get("importeTotal").getAsString() + " EUR");
            }
            return Pdf.base64("Extracto de movimientos - " + user.email(), lines.toArray(new String[0]));
        });
        on("GET", "reglasReparto", r -> {
            JsonArray rules = deliveryRules(r.user());
            if (r.query("orden") == null) return rules.get(rules.size() - 1);
            JsonObject rule = Store.find(rules, "orden", r.query("orden"));
            if (rule == null) throw new Router.Fail(404, "La regla no existe");
            return rule;
        });
        on("POST", "reglasReparto", r -> {
            // A change is a future set of rules from next month; the set in force stays until then.
            JsonArray rules = deliveryRules(r.user());
            JsonObject last = rules.get(rules.size() - 1).getAsJsonObject();
            JsonObject rule = r.object();
            boolean future = last.get("estado").getAsInt() == 2;
            rule.addProperty("orden", last.get("orden").getAsInt() + (future ? 0 : 1));
            if (future) rules.remove(last);
            rule.addProperty("estado", 2);
            rule.addProperty("fecha_inicio", LocalDate.now().plusMonths(1).withDayOfMonth(1).format(DateTimeFormatter.BASIC_ISO_DATE));
            rule.addProperty("fecha_modificacion", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
            rules.add(rule);
            return rule;
        });
        version1();
    }

    /** The user's sets of split rules (DeliveryRule), oldest first: an empty set in force when none was made. */
    private static JsonArray deliveryRules(Store.User user) {
        JsonArray rules = user.list("reglasReparto");
        if (rules.size() == 0) {
            JsonObject current = new JsonObject();
            current.addProperty("orden", 1);
            current.addProperty("estado", 1);
            current.addProperty("fecha_inicio", LocalDate.now().withDayOfMonth(1).format(DateTimeFormatter.BASIC_ISO_DATE));
            current.addProperty("modificable", 1);
            current.add("reglas", new JsonArray());
            rules.add(current);
        }
        return rules;
    }

    /** api/FacturadorAPI: ?token= and ServiceResponse answers. */
    private void version1() {
        on("GET", "factura/getFacturaPDF", r -> {
            Store.User user = store.userByToken(r.token());
            if (user == null) return LoginService.invalidToken();
            JsonObject invoice = Store.find(user.list("facturas"), "idFactura", r.query("id_factura"));
            if (invoice == null) return LoginService.serviceError("404", "La factura no existe");
            return LoginService.serviceResponse(Pdf.base64("Factura " + Store.text(invoice, "idFactura"),
                    "Cliente: " + Store.text(user.client(), "nombre") + " " + Store.text(user.client(), "apellidos"),
                    "Fecha: " + Store.text(invoice, "fechaFactura"),
                    "Base imponible: " + Store.text(invoice, "baseImponible") + " EUR",
                    "Impuestos: " + Store.text(invoice, "impuestos") + " EUR",
                    "Total: " + Store.text(invoice, "importeTotal") + " EUR"));
        });
        on("GET", "transito/configuracion", r -> movementsConfiguration(r, null));
        on("POST", "transito/configuracion", r -> movementsConfiguration(r, r.object()));
        on("PUT", "transito/configuracion", r -> movementsConfiguration(r, r.object()));
        on("DELETE", "transito/configuracion", r -> movementsConfiguration(r, new JsonObject()));
    }

    private Object movementsConfiguration(Router.Request r, JsonObject replacement) {
        Store.User user = store.userByToken(r.token());
        if (user == null) return LoginService.invalidToken();
        if (replacement != null) user.state("configuracionMovimientos", replacement);
        JsonObject configuration = user.state("configuracionMovimientos");
        return LoginService.serviceResponse(configuration == null ? "{}" : configuration.toString());
    }

    /**
     * Billing: takes an amount from the user's default payment method and keeps it as a movement.
     * No payment method answers 487; the payment is declined (492) unless a test set it paid.
     */
    static JsonObject charge(Store store, Store.User user, String type, String title, double amount, double saving, String establishment) {
        JsonObject card = authorise(user);
        LocalDateTime now = LocalDateTime.now();
        JsonObject movement = new JsonObject();
        movement.addProperty("idMovimiento", "M" + store.nextId());
        movement.addProperty("idOperacion", "O" + store.nextId());
        movement.add("idPan", card.get("numeroTarjeta"));
        movement.add("tarjetaOfuscada", card.get("numeroTarjeta"));
        movement.addProperty("tipoMovimiento", type);
        movement.addProperty("titulo", title);
        movement.addProperty("fecha", now.format(DAY));
        movement.addProperty("hora", now.format(HOUR));
        movement.addProperty("movible", true);
        movement.addProperty("profesional", card.has("profesional") && card.get("profesional").getAsBoolean());
        movement.add("importe", amount(amount));
        JsonObject savingObject = new JsonObject();
        savingObject.addProperty("tipoAhorro", "1");
        savingObject.add("importe", amount(saving));
        movement.add("ahorro", savingObject);
        movement.addProperty("detalle", title);
        movement.addProperty("idComercio", establishment);
        user.list("movimientos").add(movement);
        return movement;
    }

    /** The user's default card, once billing accepts paying with it (487 without one, 492 declined). */
    static JsonObject authorise(Store.User user) {
        JsonObject card = Store.find(user.list("mediosPago"), "predeterminado", "true");
        if (card == null) throw new Router.Fail(487, "No tiene ningún medio de pago");
        if (!BackendServer.cardPaymentsPaid()) throw new Router.Fail(492, "La entidad emisora ha denegado el pago");
        return card;
    }

    /** A ComplexAmount with 21 % VAT included. */
    static JsonObject amount(double total) {
        JsonObject amount = new JsonObject();
        amount.addProperty("importeTotal", round(total));
        amount.addProperty("importeBase", round(total / 1.21));
        amount.addProperty("impuestos", round(total - total / 1.21));
        return amount;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JsonObject movement(Store.User user, String id) {
        JsonObject movement = Store.find(user.list("movimientos"), "idMovimiento", id);
        if (movement == null) throw new Router.Fail(404, "El movimiento " + id + " no existe");
        return movement;
    }

    /** The user's movements, newest first, of one type and between two dates (yyyy-MM-dd) when given. */
    private static List<JsonObject> movements(Store.User user, String type, String from, String to, String device) {
        List<JsonObject> movements = new ArrayList<>();
        for (JsonElement element : user.list("movimientos")) {
            JsonObject movement = element.getAsJsonObject();
            String day = Store.text(movement, "fecha");
            if (type != null && !type.isEmpty() && !type.equals(Store.text(movement, "tipoMovimiento"))) continue;
            if (from != null && !from.isEmpty() && day.compareTo(from) < 0) continue;
            if (to != null && !to.isEmpty() && day.compareTo(to) > 0) continue;
            if (device != null && !device.isEmpty() && !device.equals(Store.text(movement, "codigoObe"))) continue;
            movements.add(movement);
        }
        movements.sort((a, b) -> (Store.text(b, "fecha") + Store.text(b, "hora")).compareTo(Store.text(a, "fecha") + Store.text(a, "hora")));
        return movements;
    }

    /** A movement as the v3 list (Movement) shows it. */
    private static JsonObject summary(JsonObject movement) {
        JsonObject summary = new JsonObject();
        for (String field : new String[]{"idMovimiento", "idPan", "tipoMovimiento", "titulo", "fecha", "hora", "ahorro", "movible", "profesional", "importe", "detalle"}) {
            summary.add(field, movement.get(field));
        }
        return summary;
    }

    /** v2 (MovimientosSm): flat Movimiento records. */
    private static JsonObject movementsV2(List<JsonObject> movements) {
        JsonArray list = new JsonArray();
        for (JsonObject movement : movements) {
            JsonObject flat = new JsonObject();
            Store.copy(flat, movement, "idMovimiento", "numOperacion=idOperacion", "tipoMovimiento", "descripcionComercio=titulo", "fecha", "hora", "detalle", "profesional", "movible", "idPan", "numeroOfuscado=idPan");
            JsonObject amount = movement.getAsJsonObject("importe");
            Store.copy(flat, amount, "importeServicio=importeTotal", "importeBase", "impuesto=impuestos");
            flat.add("importeBonificacion", movement.getAsJsonObject("ahorro").getAsJsonObject("importe").get("importeTotal"));
            list.add(flat);
        }
        JsonObject result = new JsonObject();
        result.add("movimientos", list);
        result.add("tramos", new JsonArray());
        return result;
    }

    /** Spending and saving per month (yyyyMM), newest first. */
    private static Map<String, double[]> monthly(Store.User user) {
        Map<String, double[]> months = new LinkedHashMap<>();
        for (JsonObject movement : movements(user, null, null, null, null)) {
            String month = Store.text(movement, "fecha").substring(0, 7).replace("-", "");
            double[] sums = months.computeIfAbsent(month, m -> new double[2]);
            sums[0] += movement.getAsJsonObject("importe").get("importeTotal").getAsDouble();
            sums[1] += movement.getAsJsonObject("ahorro").getAsJsonObject("importe").get("importeTotal").getAsDouble();
        }
        return months;
    }

    /**
     * MonthExpenses (v2) or MonthExpensesV3: per month, oldest first, spending and saving by movement
     * type, savings apart by their type: the movement's tipoAhorro (1 through the app, 2 direct, 3 discount),
     * and v3 adds each saving as a line of the month (consumosDesglose).
     */
    private static JsonArray expenses(Store.User user, boolean v3) {
        Map<String, Map<String, double[]>> months = new LinkedHashMap<>();
        Map<String, JsonArray> details = new LinkedHashMap<>();
        List<JsonObject> oldestFirst = movements(user, null, null, null, null);
        Collections.reverse(oldestFirst);
        for (JsonObject movement : oldestFirst) {
            String month = Store.text(movement, "fecha").substring(0, 7).replace("-", "");
            double[] sums = months.computeIfAbsent(month, m -> new LinkedHashMap<>())
                    .computeIfAbsent(Store.text(movement, "tipoMovimiento"), t -> new double[4]);
            JsonObject saving = movement.getAsJsonObject("ahorro");
            double saved = saving.getAsJsonObject("importe").get("importeTotal").getAsDouble();
            sums[0] += movement.getAsJsonObject("importe").get("importeTotal").getAsDouble();
            sums[Integer.parseInt(Store.text(saving, "tipoAhorro"))] += saved;
            if (saved > 0) {
                JsonObject detail = new JsonObject();
                detail.add("fecha", movement.get("fecha"));
                detail.add("tipoServicio", movement.get("tipoMovimiento"));
                detail.add("tipo", saving.get("tipoAhorro"));
                detail.addProperty("importe", saved);
                detail.add("nombre", movement.get("titulo"));
                details.computeIfAbsent(month, m -> new JsonArray()).add(detail);
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Map<String, double[]>> month : months.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("mes", month.getKey());
            JsonArray spent = new JsonArray();
            JsonArray saved = new JsonArray();
            for (Map.Entry<String, double[]> type : month.getValue().entrySet()) {
                spent.add(expense(type.getKey(), 1, type.getValue()[0]));
                for (int savingType = 1; savingType <= 3; savingType++) {
                    if (type.getValue()[savingType] > 0) saved.add(expense(type.getKey(), savingType, type.getValue()[savingType]));
                }
            }
            entry.add("consumos", spent);
            entry.add("ahorros", saved);
            if (v3) entry.add("consumosDesglose", details.getOrDefault(month.getKey(), new JsonArray()));
            result.add(entry);
        }
        return result;
    }

    private static JsonObject expense(String id, int type, double amount) {
        JsonObject expense = new JsonObject();
        expense.addProperty("id", id);
        expense.addProperty("type", type);
        expense.addProperty("amount", round(amount));
        expense.add("desglose", new JsonArray());
        return expense;
    }
}
