package backend.tpvv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the card-payment gateway that the TPVV library (com.lorlavan.tpvvinapplibrary) calls.
 * Billing is not rebuilt: this plain HTTP server on 127.0.0.1, where the app's setting
 * tpvv_gateway_url points the library, declines every payment (Ds_Response 0190) unless a test has
 * called pay(). It signs nothing: the payment page gets the request's own signature back.
 * - /sis/virtualControllerV2/generaFirmaPagoVirtual: the signed request of a web-view payment comes
 *   back as the form of the payment page (datosPeticion).
 * - /sis/realizarPago: the payment page; it sends the browser to the OK or KO address of the
 *   request, with the answer as query parameters.
 * - /sis/virtualControllerV2/pagoVirtual: a direct payment, the card in the request.
 */
public final class Gateway {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Every signed request received ({"firma", "mensaje"}), oldest first. */
    public static final List<JsonObject> received = new CopyOnWriteArrayList<>();

    private static HttpServer server;
    private static String paidPan;
    private static String paidExpiry;

    /** Starts the gateway, once; while another run holds the port (tests side by side), waits for it. */
    public static synchronized void start(int port) throws IOException, InterruptedException {
        if (server != null) {
            return;
        }
        for (int waited = 0; server == null; waited++) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (waited == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        server.createContext("/sis/virtualControllerV2/generaFirmaPagoVirtual", Gateway::sign);
        server.createContext("/sis/realizarPago", Gateway::paymentPage);
        server.createContext("/sis/virtualControllerV2/pagoVirtual", Gateway::directPayment);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Tests only: the payments that follow are paid; the web page's card is this one (expiry YYMM). */
    public static void pay(String pan, String expiry) {
        paidPan = pan;
        paidExpiry = expiry;
    }

    /** Back to declining every payment, with nothing received. */
    public static void reset() {
        paidPan = null;
        paidExpiry = null;
        received.clear();
    }

    private static void sign(HttpExchange exchange) throws IOException {
        JsonObject signed = signedRequest(exchange);
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/sis/realizarPago");
        form.put("merchantParameters", text(message(signed).get("parametros")));
        form.put("signature", signed.get("firma").getAsString());
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("code", "0");
        message.put("datosPeticion", form);
        reply(exchange, message);
    }

    private static void paymentPage(HttpExchange exchange) throws IOException {
        Map<String, String> params = fields(form(exchange).get("merchantParameters"));
        Map<String, String> answer = answer(params, paidPan, paidExpiry);
        StringBuilder location = new StringBuilder(params.get(paidPan != null ? "Ds_Merchant_UrlOK" : "Ds_Merchant_UrlKO"));
        char separator = '?';
        for (Map.Entry<String, String> field : answer.entrySet()) {
            location.append(separator).append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        exchange.getResponseHeaders().add("Location", location.toString());
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static void directPayment(HttpExchange exchange) throws IOException {
        Map<String, String> params = fields(text(message(signedRequest(exchange)).get("datosPeticion")));
        String pan = params.get("DS_MERCHANT_PAN");
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("code", "0");
        message.put("datosRespuesta", pan == null || pan.isEmpty() ? answer(params, paidPan, paidExpiry)
                : answer(params, pan, params.get("DS_MERCHANT_EXPIRYDATE")));
        reply(exchange, message);
    }

    /** The gateway's answer to a payment: paid only when a test has said so. */
    private static Map<String, String> answer(Map<String, String> params, String pan, String expiry) {
        boolean paid = paidPan != null;
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("Ds_Amount", params.get("Ds_Merchant_Amount"));
        answer.put("Ds_Currency", params.get("Ds_Merchant_Currency"));
        answer.put("Ds_Order", params.get("Ds_Merchant_Order"));
        answer.put("Ds_MerchantCode", params.get("Ds_Merchant_MerchantCode"));
        answer.put("Ds_Terminal", params.get("Ds_Merchant_Terminal"));
        answer.put("Ds_TransactionType", params.get("Ds_Merchant_TransactionType"));
        answer.put("Ds_Response", paid ? "0000" : "0190");
        answer.put("Ds_AuthorisationCode", paid ? String.format("%06d", RANDOM.nextInt(1000000)) : "");
        if (paid) {
            String identifier = params.get("Ds_Merchant_Identifier");
            answer.put("Ds_Card_Number", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4));
            answer.put("Ds_ExpiryDate", expiry);
            answer.put("Ds_Merchant_Identifier", "REQUIRED".equals(identifier) || identifier == null
                    ? UUID.randomUUID().toString().replace("-", "") : identifier);
        }
        answer.values().removeIf(value -> value == null);
        return answer;
    }

    /** The request's signed envelope, which is kept. */
    private static JsonObject signedRequest(HttpExchange exchange) throws IOException {
        JsonObject signed = JsonParser.parseString(form(exchange).get("datoEntrada")).getAsJsonObject();
        received.add(signed);
        return signed;
    }

    private static JsonObject message(JsonObject signed) {
        return JsonParser.parseString(signed.get("mensaje").getAsString()).getAsJsonObject();
    }

    /** A JSON object's fields, whatever the case of their names; the object may come as text. */
    private static Map<String, String> fields(String json) {
        Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            fields.put(field.getKey(), text(field.getValue()));
        }
        return fields;
    }

    private static String text(JsonElement element) {
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, Map<String, Object> message) throws IOException {
        Map<String, String> envelope = new HashMap<>();
        envelope.put("mensaje", GSON.toJson(message));
        byte[] body = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
