package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Part of the back-end replacement (stubs/backend): hands each request to the service named by
 * the first segment of its path (/login/, /crm/, /contenido/ ... as in assets/app.properties) and
 * writes the service's reply. A service declares its routes with {@link Service#on}.
 */
final class Router implements HttpHandler {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Service> services = new HashMap<>();
    private final Store store;

    Router(Store store) {
        this.store = store;
    }

    void add(Service service, String... prefixes) {
        for (String prefix : prefixes) services.put(prefix.toLowerCase(), service);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange, store);
            Service service = services.get(request.service.toLowerCase());
            if (service == null) throw new Fail(404, "Servicio desconocido: " + request.service);
            synchronized (store) {
                reply = service.handle(request);
            }
            if ("application/gzip".equalsIgnoreCase(request.header("Accept-Encoding")) && reply.status == 200) {
                reply = reply.gzipped();
            }
        } catch (Fail fail) {
            reply = fail.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "Error interno: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean noBody = reply.body.length == 0 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!noBody) out.write(reply.body);
        }
    }

    /** What a handler does with a matched request. */
    interface Handler {
        Object handle(Request request);
    }

    /**
     * One back-end service. Its routes are tried in the order they were declared; a handler returns
     * a {@link Reply}, a JsonElement, a String (sent as a JSON string) or any object Gson writes.
     */
    abstract static class Service {
        final Store store;
        private final List<Object[]> routes = new ArrayList<>();

        Service(Store store) {
            this.store = store;
        }

        void on(String verb, String pattern, Handler handler) {
            routes.add(new Object[]{verb, pattern.split("/"), handler});
        }

        Reply handle(Request request) {
            boolean pathKnown = false;
            for (Object[] route : routes) {
                Map<String, String> params = match((String[]) route[1], request.segments);
                if (params == null) continue;
                pathKnown = true;
                if (!route[0].equals(request.method)) continue;
                request.params = params;
                return Reply.of(((Handler) route[2]).handle(request));
            }
            throw new Fail(pathKnown ? 405 : 404, "No existe " + request.method + " " + request.path);
        }

        private static Map<String, String> match(String[] pattern, String[] segments) {
            if (pattern.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{")) {
                    params.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                } else if (!pattern[i].equals(segments[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** A request as the services see it: the path after the service prefix and its version. */
    static final class Request {
        final String method;
        final String service;
        /** "v2", "v3", "v4" when the path carries one after the service prefix, else "". */
        final String version;
        final String path;
        final String[] segments;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        Map<String, String> params = new HashMap<>();
        private final HttpExchange exchange;
        private final Store store;
        private final byte[] body;

        Request(HttpExchange exchange, Store store) throws IOException {
            this.exchange = exchange;
            this.store = store;
            this.method = exchange.getRequestMethod();
            String full = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            String[] parts = full.split("/", 2);
            this.service = parts[0];
            String rest = parts.length > 1 ? parts[1] : "";
            if (rest.matches("v\\d+(/.*)?")) {
                String[] v = rest.split("/", 2);
                this.version = v[0];
                rest = v.length > 1 ? v[1] : "";
            } else {
                this.version = "";
            }
            this.path = rest;
            String[] raw = rest.split("/");
            this.segments = new String[raw.length];
            for (int i = 0; i < raw.length; i++) segments[i] = decode(raw[i]);
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                this.body = bytes.toByteArray();
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String param(String name) {
            return params.get(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON body; JsonNull when there is none. */
        JsonElement json() {
            String text = text().trim();
            return text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        }

        JsonObject object() {
            JsonElement json = json();
            if (!json.isJsonObject()) throw new Fail(400, "Faltan los datos de la petición");
            return json.getAsJsonObject();
        }

        JsonArray array() {
            JsonElement json = json();
            if (!json.isJsonArray()) throw new Fail(400, "Faltan los datos de la petición");
            return json.getAsJsonArray();
        }

        /** The token the app sends in Authorization (with or without its type) or as ?token=. */
        String token() {
            String token = header("Authorization");
            if (token == null || token.isEmpty()) token = query("token");
            if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7);
            return token == null ? null : token.trim();
        }

        /** The signed-in user; a missing or unknown token is refused with 403, as the app expects. */
        Store.User user() {
            Store.User user = store.userByToken(token());
            if (user == null) throw new Fail(403, "La sesión ha caducado, vuelva a iniciar sesión");
            return user;
        }
    }

    /** A reply: status, content type and body bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply of(Object value) {
            if (value instanceof Reply) return (Reply) value;
            return json(200, value);
        }

        static Reply json(int status, Object value) {
            String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
            return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String contentType, String text) {
            return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        /** An empty success, as the app's Call&lt;ResponseBody&gt; calls take it. */
        static Reply ok() {
            return new Reply(200, "application/json; charset=utf-8", new byte[0]);
        }

        /** An error body as BaseCallback and Common_operations.concatenateJsonStrings read it. */
        static Reply error(int status, String message) {
            JsonArray messages = new JsonArray();
            messages.add(message);
            return json(status, messages);
        }

        /** The form the app's GzipInterceptor undoes: gzip data as Base64 text, typed application/gzip. */
        Reply gzipped() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(body);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Reply(status, "application/gzip", Base64.getEncoder().encode(bytes.toByteArray()));
        }
    }

    /** Thrown by a handler to answer with an error body. */
    static final class Fail extends RuntimeException {
        final Reply reply;

        Fail(int status, String message) {
            super(message);
            this.reply = Reply.error(status, message);
        }

        Fail(Reply reply) {
            super(new String(reply.body, StandardCharsets.UTF_8));
            this.reply = reply;
        }
    }
}
