package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Part of the back-end replacement (stubs/backend): the PAGOS service - Bip!Pay sign-up and PIN,
 * the user's payment status and methods, fuel pre-authorisations and the QR payment operation,
 * whose conversation runs over MQTT on the operation's topic as services/mqtt/MqttMessageCodes
 * names it (services/apis/PaymentsAPI, services/PaymentsAPIv2).
 */
final class PaymentsService extends Router.Service {

    /** UserStatusBipPay codes (NO_PIN: the provisional PIN is still to be changed). */
    static final int UNREGISTERED = -1, ACTIVE = 1, NO_PIN = 2, BLOCKED = 3;
    static final int PIN_TRIES = 3;

    PaymentsService(Store store) {
        super(store);
        on("GET", "estadoUsuario", r -> {
            JsonObject status = new JsonObject();
            status.addProperty("estadoUsuario", status(r.user()));
            return status;
        });
        on("POST", "altaUsuario", r -> signUp(r.user(), r.object()));
        on("PUT", "altaUsuario", r -> signUp(r.user(), r.object()));
        on("POST", "altaPIN", r -> {
            Store.User user = r.user();
            String pin = "v2".equals(r.version) ? r.header("pin") : Store.text(r.object(), "pin");
            boolean registered = status(user) != UNREGISTERED;
            setPin(user, pin);
            // A PIN set before the sign-up (a new card, an upgrade) waits for the conditions to be accepted.
            if (!registered) user.data.remove("estadoBipPay");
            return Router.Reply.ok();
        });
        on("PUT", "cambioPIN", r -> {
            Store.User user = r.user();
            JsonObject change = r.object();
            checkPin(user, Store.text(change, "antiguoPIN"));
            setPin(user, Store.text(change, "nuevoPIN"));
            return Router.Reply.ok();
        });
        on("POST", "resetPIN", r -> {
            Store.User user = r.user();
            if (status(user) == UNREGISTERED) throw new Router.Fail(484, "Debe darse de alta en Bip!Pay");
            sendProvisionalPin(user);
            return Router.Reply.ok();
        });
        on("GET", "mediosPago", r -> paymentMethods(r.user()));
        on("GET", "anticipos", r -> {
            JsonArray refunds = new JsonArray();
            for (JsonElement refund : r.user().list("anticipos")) {
                if (r.query("tipoServicio") == null || r.query("tipoServicio").equals(Store.text(refund.getAsJsonObject(), "tipoServicio"))) refunds.add(refund);
            }
            return refunds;
        });
        on("GET", "galpDesasistido/validarPIN", r -> {
            Store.User user = r.user();
            requireBipPay(user);
            checkPin(user, r.header("PIN"));
            return new JsonObject();
        });
        on("POST", "galpDesasistido/preautorizacion", r -> fuelPreauthorisation(r.user(), r.object()));
        on("PUT", "galpDesasistido/actualizar/{idOperacion}", r -> {
            Store.User user = r.user();
            JsonObject operation = Store.find(user.list("anticipos"), "numOperacion", r.param("idOperacion"));
            if (operation == null) throw new Router.Fail(404, "La operación " + r.param("idOperacion") + " no existe");
            JsonObject result = r.object();
            operation.addProperty("estado", "20040".equals(Store.text(result, "codigoResultado")) ? "PAGADO" : "DENEGADO");
            operation.add("numAutorizacion", result.get("codigoAutorizacionLorlavan"));
            return operation;
        });
        on("GET", "operacion", r -> qrOperation(r.user(), r.query("tipoServicio")));
    }

    static int status(Store.User user) {
        return user.data.has("estadoBipPay") ? user.data.get("estadoBipPay").getAsInt() : UNREGISTERED;
    }

    private Object signUp(Store.User user, JsonObject body) {
        if (!body.has("condicionesAceptadas") || !body.get("condicionesAceptadas").getAsBoolean()) {
            user.data.addProperty("estadoBipPay", 5);
            throw new Router.Fail(486, "Debe aceptar las condiciones de Bip!Pay");
        }
        if (user.get("pin") == null) sendProvisionalPin(user);
        else user.data.addProperty("estadoBipPay", ACTIVE);
        return Router.Reply.ok();
    }

    /**
     * A new Bip!Pay user, or one who asked for a new PIN, gets a provisional PIN in the app's inbox
     * (the CRM's notifications) and must change it before paying (status 2, answered 485).
     */
    private void sendProvisionalPin(Store.User user) {
        String pin = String.format("%04d", new java.security.SecureRandom().nextInt(10000));
        user.set("pin", pin);
        user.data.addProperty("intentosPin", PIN_TRIES);
        user.data.addProperty("estadoBipPay", NO_PIN);
        JsonObject notice = new JsonObject();
        notice.addProperty("id", store.nextId());
        notice.addProperty("titulo", "Su PIN de Bip!Pay");
        notice.addProperty("texto", "Su PIN provisional de Bip!Pay es " + pin + ". Cámbielo en la configuración de Bip!Pay antes de pagar.");
        notice.addProperty("fecha", LocalDateTime.now().format(DateTimeFormatter.ofPattern("ddMMyyyy")));
        notice.addProperty("leida", false);
        user.list("notificaciones").add(notice);
    }

    private static void setPin(Store.User user, String pin) {
        if (pin == null || !pin.matches("\\d{4}")) throw new Router.Fail(400, "El PIN debe tener 4 cifras");
        user.set("pin", pin);
        user.data.addProperty("intentosPin", PIN_TRIES);
        user.data.addProperty("estadoBipPay", ACTIVE);
    }

    /** The checks the back end makes before a Bip!Pay payment, with the codes the app's screens handle. */
    static void requireBipPay(Store.User user) {
        switch (status(user)) {
            case ACTIVE:
                break;
            case NO_PIN:
                throw new Router.Fail(485, "Debe configurar su PIN de Bip!Pay");
            case BLOCKED:
                throw new Router.Fail(482, "Su usuario de Bip!Pay está bloqueado");
            case 4:
                throw new Router.Fail(488, "Su usuario de Bip!Pay está bloqueado");
            case 5:
                throw new Router.Fail(486, "Tiene condiciones de Bip!Pay pendientes de aceptar");
            default:
                throw new Router.Fail(484, "No está dado de alta en Bip!Pay");
        }
    }

    /** A wrong PIN answers 481 with the tries left; the last wrong try blocks the user (482). */
    static void checkPin(Store.User user, String pin) {
        if (pin != null && pin.equals(user.get("pin"))) {
            user.data.addProperty("intentosPin", PIN_TRIES);
            return;
        }
        int tries = (user.data.has("intentosPin") ? user.data.get("intentosPin").getAsInt() : PIN_TRIES) - 1;
        user.data.addProperty("intentosPin", tries);
        if (tries <= 0) {
            user.data.addProperty("estadoBipPay", BLOCKED);
            throw new Router.Fail(482, "Su usuario de Bip!Pay ha quedado bloqueado");
        }
        throw new Router.Fail(481, String.valueOf(tries));
    }

    /** The card methods the user pays with, and the default one. */
    static JsonObject paymentMethods(Store.User user) {
        JsonObject result = new JsonObject();
        JsonArray methods = new JsonArray();
        for (JsonElement method : user.list("mediosPago")) {
            JsonObject object = method.getAsJsonObject();
            if (object.has("numeroTarjeta")) methods.add(object);
            if (object.get("predeterminado").getAsBoolean()) result.add("defecto", object.get("idMedioPago"));
        }
        result.add("mediosPago", methods);
        return result;
    }

    /**
     * A fuel pre-authorisation, kept as the user's advance: the card step runs in the app's payment
     * library, so the answer is 418 with what it needs (operation, merchant, card token, amount);
     * galpDesasistido/actualizar then records the library's result. A full tank (-1) reserves the
     * dispenser's maximum.
     */
    private Object fuelPreauthorisation(Store.User user, JsonObject request) {
        requireBipPay(user);
        String stationId = Store.text(request, "estacionServicioId");
        JsonObject station = Store.find(store.seedArray("pois.gasolinera"), "idExternalStore", stationId);
        if (station == null) throw new Router.Fail(404, "La estación " + stationId + " no existe");
        JsonObject card = Store.find(user.list("mediosPago"), "predeterminado", "true");
        if (card == null) throw new Router.Fail(487, "No tiene ningún medio de pago");
        double amount = Double.parseDouble(Store.text(request, "importeTotal").replace(",", "."));
        if (amount < 0) {
            JsonElement dispensers = store.seed("surtidores." + stationId);
            JsonObject dispenser = dispensers == null ? null : Store.find(dispensers.getAsJsonArray(), "idSurtidor", Store.text(request, "surtidorId"));
            if (dispenser == null) throw new Router.Fail(404, "El surtidor no existe");
            amount = Double.parseDouble(Store.text(dispenser, "importeMaximo"));
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject advance = new JsonObject();
        advance.addProperty("numOperacion", "O" + store.nextId());
        advance.addProperty("fecha", now.format(BillingService.DAY));
        advance.addProperty("hora", now.format(BillingService.HOUR));
        Store.copy(advance, card, "numTarjeta=numeroTarjeta", "pan=numeroTarjeta");
        advance.add("comercio", station.get("title"));
        advance.addProperty("importeServicio", amount);
        advance.add("bandera", station.get("idFlag"));
        advance.addProperty("tipoServicio", "EESS");
        advance.addProperty("estado", "PREAUTORIZADO");
        user.list("anticipos").add(advance);
        JsonObject payment = new JsonObject();
        payment.add("idOperacion", advance.get("numOperacion"));
        payment.add("merchantCode", store.seedObject("galpDesasistido").get("merchantCode"));
        payment.add("tokenTarjeta", card.get("token"));
        payment.addProperty("importe", String.valueOf(amount));
        throw new Router.Fail(Router.Reply.json(418, payment));
    }

    /** A QR payment operation: its code, the card and the broker to talk on, topic = operation id. */
    private Object qrOperation(Store.User user, String serviceType) {
        requireBipPay(user);
        JsonObject methods = paymentMethods(user);
        if (!methods.has("defecto")) throw new Router.Fail(487, "No tiene ningún medio de pago");
        String id = "OP" + store.nextId() + "-" + java.util.UUID.randomUUID().toString().substring(0, 8);
        String pan = "7078" + String.format("%012d", Math.abs(user.email().hashCode()) % 1_000_000_000_000L);
        JsonObject operation = new JsonObject();
        operation.addProperty("qr", "DNX|" + id + "|" + pan);
        operation.addProperty("pan", pan);
        operation.addProperty("panTexto", pan);
        operation.addProperty("idOperacion", id);
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("ip", Mosquitto.HOST);
        mqtt.addProperty("puerto", String.valueOf(Mosquitto.TLS_PORT));
        operation.add("mqtt", mqtt);
        operation.add("mediosPago", methods);
        // The sale the till sends, by the app's tipoServicio (TipoGasto: EESS fuel, REST service area).
        JsonObject sale = store.seedObject("operacionQR." + (serviceType == null ? "EESS" : serviceType));
        if (sale.size() == 0) sale = store.seedObject("operacionQR.EESS");
        JsonObject order = sale;
        Mosquitto.listen(id, (topic, message) -> {
            synchronized (store) {
                onQrMessage(user, topic, message, order);
            }
        });
        return operation;
    }

    /**
     * The server's side of a QR payment: hello (20001) gets the server hello and, as the till
     * that read the code sends it, the payment request (10010); the PIN (20010) gets its check
     * and then the result (10020 paid, 10021 declined).
     */
    private void onQrMessage(Store.User user, String topic, String message, JsonObject order) {
        if (message.length() < 5) return;
        String code = message.substring(0, 5);
        String content = message.substring(5);
        if ("20001".equals(code)) {
            Mosquitto.publish(topic, "10001");
            JsonObject card = Store.find(user.list("mediosPago"), "predeterminado", "true");
            JsonObject details = new JsonObject();
            JsonObject method = new JsonObject();
            method.add("numeroTarjeta", card.get("numeroTarjeta"));
            method.add("alias", card.get("tipo"));
            details.add("medioPago", method);
            details.add("establecimiento", order.get("establecimiento"));
            details.add("importe", order.get("importe"));
            details.add("timeout", order.get("timeout"));
            Mosquitto.publish(topic, "10010" + details);
        } else if ("20010".equals(code)) {
            String pin = Store.text(JsonParser.parseString(content).getAsJsonObject(), "pin");
            try {
                checkPin(user, pin);
            } catch (Router.Fail fail) {
                if (fail.reply.status == 482) {
                    Mosquitto.publish(topic, "10013");
                } else {
                    JsonObject tries = new JsonObject();
                    tries.addProperty("intentosRestantes", fail.getMessage().replaceAll("\\D", ""));
                    Mosquitto.publish(topic, "10012" + tries);
                }
                return;
            }
            Mosquitto.publish(topic, "10011");
            double amount = order.get("importe").getAsDouble();
            double saving = order.has("ahorro") ? order.get("ahorro").getAsDouble() : 0;
            JsonObject result = new JsonObject();
            result.addProperty("importe", amount);
            result.addProperty("ahorro", saving);
            JsonArray cards = new JsonArray();
            for (JsonElement loyalty : user.list("fidelizacion")) cards.add(loyalty.getAsJsonObject().get("id"));
            result.add("tarjetasFidelizacion", cards);
            try {
                BillingService.charge(store, user, Store.text(order, "tipoMovimiento"), Store.text(order, "establecimiento"), amount, saving, Store.text(order, "idComercio"));
                result.addProperty("codigo", 0);
                Mosquitto.publish(topic, "10020" + result);
            } catch (Router.Fail declined) {
                result.addProperty("codigo", declined.reply.status);
                Mosquitto.publish(topic, "10021" + result);
            }
        }
    }
}
