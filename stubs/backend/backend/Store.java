package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the back-end replacement (stubs/backend): the in-memory store. It starts from
 * backend/seed.json (shared data such as points of interest, prices and slides, plus seeded
 * accounts) and keeps what the app sends: accounts, their sessions and each user's lists.
 */
final class Store {

    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, JsonArray> shared = new HashMap<>();
    private final Map<String, User> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private long lastId = 1000;

    Store() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("backend/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement user : seed.getAsJsonArray("usuarios")) {
            JsonObject data = user.getAsJsonObject().deepCopy();
            users.put(data.get("email").getAsString().toLowerCase(), new User(data));
            for (String bookings : new String[]{"reservasParking", "reservasITV"}) {
                if (data.has(bookings)) for (JsonElement booking : data.getAsJsonArray(bookings)) datesFromToday(booking.getAsJsonObject());
            }
        }
        shared.put("direcciones", seedArray("direcciones"));
    }

    /**
     * A seeded booking still to come gives its dates as days from today and a time ("+2 10:00"), so that it stays
     * to come whenever the back end starts; they are written as MapsService writes a booking's dates.
     */
    private static void datesFromToday(JsonObject booking) {
        for (String field : new String[]{"fecha", "fechaIni", "fechaFin", "fechaCancelable"}) {
            String[] day = String.valueOf(text(booking, field)).split(" ");
            if (!day[0].startsWith("+")) continue;
            LocalDateTime date = LocalDate.now().plusDays(Integer.parseInt(day[0])).atTime(LocalTime.parse(day[1]));
            booking.addProperty(field, date.format(field.equals("fechaCancelable") ? MapsService.CANCELLABLE : MapsService.ISO));
        }
    }

    /** A copy of the seed value at a dotted path such as "pois.gasolinera"; null when absent. */
    JsonElement seed(String path) {
        JsonElement node = seed;
        for (String key : path.split("\\.")) {
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(key);
        }
        return node == null ? null : node.deepCopy();
    }

    JsonArray seedArray(String path) {
        JsonElement value = seed(path);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    JsonObject seedObject(String path) {
        JsonElement value = seed(path);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    /** A list kept for all users (addresses, which the app creates before it names their owner). */
    JsonArray shared(String name) {
        return shared.computeIfAbsent(name, n -> new JsonArray());
    }

    /** Now, as the back end writes dates: yyyy-MM-dd'T'HH:mm:ss. */
    static String now() {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(java.time.LocalDateTime.now());
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase());
    }

    /** A new account from the seed's new-client template, with the fields given over it. */
    User createUser(String email, String password, JsonObject clientFields) {
        JsonObject data = seedObject("nuevoUsuario");
        data.addProperty("email", email.trim());
        data.addProperty("password", password);
        JsonObject client = data.getAsJsonObject("cliente");
        for (Map.Entry<String, JsonElement> field : clientFields.entrySet()) {
            if (!field.getValue().isJsonNull()) client.add(field.getKey(), field.getValue());
        }
        client.addProperty("email", email.trim());
        client.addProperty("claveUnica", UUID.randomUUID().toString());
        User user = new User(data);
        users.put(email.trim().toLowerCase(), user);
        return user;
    }

    /** The client's own invitation code (member-get-member), made the first time it is asked for: MGM and a number of this store's. */
    String invitationCode(User user) {
        if (user.get("codigoInvitacion") == null) user.set("codigoInvitacion", "MGM" + nextId());
        return user.get("codigoInvitacion");
    }

    /** The account whose invitation code this is (any case), or null. */
    User userByInvitationCode(String code) {
        for (User user : users.values()) {
            if (code != null && code.equalsIgnoreCase(user.get("codigoInvitacion"))) return user;
        }
        return null;
    }

    /** The account whose password matches, or null. */
    User login(String email, String password) {
        User user = user(email);
        return user != null && password != null && password.equals(user.password()) ? user : null;
    }

    String issueAccessToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, user);
        return token;
    }

    String issueRefreshToken(User user) {
        String token = UUID.randomUUID().toString();
        refreshTokens.put(token, user);
        return token;
    }

    User userByToken(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    User userByRefreshToken(String token) {
        if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7);
        return token == null ? null : refreshTokens.get(token.trim());
    }

    /** Ends a session: the token given (access or refresh) and the user's other tokens of that kind. */
    void logout(String token) {
        User user = accessTokens.containsKey(token) ? accessTokens.get(token) : userByRefreshToken(token);
        if (user == null) return;
        accessTokens.values().removeIf(u -> u == user);
        refreshTokens.values().removeIf(u -> u == user);
    }

    /** The element of a list whose field has the value given, or null. */
    static JsonObject find(JsonArray list, String field, String value) {
        if (value == null) return null;
        for (JsonElement element : list) {
            JsonObject object = element.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && value.equals(object.get(field).getAsString())) {
                return object;
            }
        }
        return null;
    }

    static boolean remove(JsonArray list, String field, String value) {
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonObject object = it.next().getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** Copies every non-null field of the update over the target. */
    static void merge(JsonObject target, JsonObject update) {
        for (Map.Entry<String, JsonElement> field : update.entrySet()) {
            if (!field.getValue().isJsonNull()) target.add(field.getKey(), field.getValue());
        }
    }

    /** Copies fields from one object to another, each given as "target=source" or as one shared name. */
    static JsonObject copy(JsonObject target, JsonObject source, String... fields) {
        for (String field : fields) {
            String[] names = field.split("=");
            target.add(names[0], source.get(names[names.length - 1]));
        }
        return target;
    }

    static String text(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** One account: its password, PIN, client record and named lists, all as JSON. */
    static final class User {
        final JsonObject data;

        User(JsonObject data) {
            this.data = data;
        }

        String email() {
            return data.get("email").getAsString();
        }

        String password() {
            return text(data, "password");
        }

        JsonObject client() {
            return data.getAsJsonObject("cliente");
        }

        /** A named list of the user's (vehiculos, mediosPago, movimientos ...), made empty when new. */
        JsonArray list(String name) {
            if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
            return data.getAsJsonArray(name);
        }

        /** A named object of the user's state (the active parking, the pending wash ...), or null. */
        JsonObject state(String name) {
            JsonElement value = data.get(name);
            return value != null && value.isJsonObject() ? value.getAsJsonObject() : null;
        }

        void state(String name, JsonObject value) {
            if (value == null) data.remove(name);
            else data.add(name, value);
        }

        String get(String field) {
            return text(data, field);
        }

        void set(String field, String value) {
            data.addProperty(field, value);
        }
    }
}
