package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.msgpack.MessagePack;
import org.msgpack.type.Value;
import org.msgpack.unpacker.Unpacker;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end replacement (stubs/backend): the MOCA SDK's cloud (deviceApiUrl in
 * assets/MOCA.properties, /moca/v2/...). It keeps the events the SDK uploads (POST track) and the
 * instances and users it saves (POST entity/{id}), both sent as a form field "payload" holding a
 * Base64 MessagePack record; it hands out the proximity and campaign data set for the app
 * (GET proximity/sync: backend/moca.json, or the set a test gives) and a user's CRM properties and
 * cloud tags.
 */
public final class MocaService extends Router.Service {

    private static final List<JsonObject> EVENTS = new ArrayList<>();
    private static final Map<String, JsonObject> ENTITIES = new LinkedHashMap<>();
    private static JsonObject campaignData;

    MocaService(Store store) {
        super(store);
        on("POST", "track", r -> {
            JsonElement records = unpack(r);
            synchronized (EVENTS) {
                for (JsonElement e : records.isJsonArray() ? records.getAsJsonArray() : single(records)) {
                    EVENTS.add(e.getAsJsonObject());
                }
            }
            return Router.Reply.ok();
        });
        on("POST", "entity/{id}", r -> {
            synchronized (ENTITIES) {
                ENTITIES.put(r.param("id"), unpack(r).getAsJsonObject());
            }
            return Router.Reply.ok();
        });
        on("GET", "proximity/sync", r -> proximityData());
        on("GET", "user/sync", r -> {
            JsonObject user = entity(r.query("uid"));
            JsonObject properties = new JsonObject();
            properties.add("crm", user != null && user.has("crmProperties") ? user.get("crmProperties") : new JsonObject());
            JsonObject reply = new JsonObject();
            reply.addProperty("digest", String.valueOf(properties.hashCode()));
            reply.add("properties", properties);
            return reply;
        });
        on("GET", "tags/sync", r -> {
            JsonObject reply = new JsonObject();
            reply.add("instance", tags(entity(r.query("iid"))));
            reply.add("user", tags(entity(r.query("uid"))));
            reply.addProperty("digest", String.valueOf(reply.hashCode()));
            return reply;
        });
    }

    /** The campaign data the app gets from now on (as its administrators would publish it); null for the seeded set. */
    public static synchronized void setCampaignData(JsonObject data) {
        campaignData = data;
    }

    /** Copies of the events uploaded so far. */
    public static List<JsonObject> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** The last saved instance or user with that id, or null. */
    public static JsonObject entity(String id) {
        synchronized (ENTITIES) {
            return id == null ? null : ENTITIES.get(id);
        }
    }

    private static synchronized JsonObject proximityData() {
        if (campaignData != null) return campaignData;
        try (InputStream in = MocaService.class.getResourceAsStream("moca.json")) {
            if (in == null) throw new IllegalStateException("backend/moca.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray tags(JsonObject entity) {
        return entity != null && entity.has("cloud.tags") && entity.get("cloud.tags").isJsonArray()
                ? entity.getAsJsonArray("cloud.tags") : new JsonArray();
    }

    private static JsonArray single(JsonElement e) {
        JsonArray array = new JsonArray();
        array.add(e);
        return array;
    }

    /** The "payload" form field: Base64 of a MessagePack record, as JSON. */
    private static JsonElement unpack(Router.Request r) {
        String payload = null;
        for (String pair : r.text().split("&")) {
            if (pair.startsWith("payload=")) {
                payload = URLDecoder.decode(pair.substring("payload=".length()), StandardCharsets.UTF_8);
            }
        }
        if (payload == null) throw new Router.Fail(400, "Missing payload");
        try {
            Unpacker unpacker = new MessagePack().createBufferUnpacker(Base64.getDecoder().decode(payload));
            return toJson(unpacker.readValue());
        } catch (IOException | IllegalArgumentException e) {
            throw new Router.Fail(400, "Invalid payload: " + e.getMessage());
        }
    }

    private static JsonElement toJson(Value v) {
        if (v.isNilValue()) return JsonNull.INSTANCE;
        if (v.isBooleanValue()) return new JsonPrimitive(v.asBooleanValue().getBoolean());
        if (v.isIntegerValue()) return new JsonPrimitive(v.asIntegerValue().getLong());
        if (v.isFloatValue()) return new JsonPrimitive(v.asFloatValue().getDouble());
        if (v.isRawValue()) return new JsonPrimitive(v.asRawValue().getString());
        if (v.isArrayValue()) {
            JsonArray array = new JsonArray();
            for (Value item : v.asArrayValue()) array.add(toJson(item));
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<Value, Value> e : v.asMapValue().entrySet()) {
            object.add(e.getKey().asRawValue().getString(), toJson(e.getValue()));
        }
        return object;
    }
}
