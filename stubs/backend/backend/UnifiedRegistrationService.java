package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the back-end replacement (stubs/backend): the ALTA_UNIFICADA service
 * (services/apis/UnifiedRegistrationAPI, paths from the host root /altaUnificada/...). It makes the
 * account that LOGIN then signs in; social sign-up needs an outside service and is refused.
 */
final class UnifiedRegistrationService extends Router.Service {

    UnifiedRegistrationService(Store store) {
        super(store);
        on("POST", "", r -> register(r.object(), null));
        on("POST", "simplified", r -> register(r.object(), r.header("password")));
        on("POST", "social/{socialNetwork}", r -> {
            throw new Router.Fail(400, "No se ha podido verificar el usuario de " + r.param("socialNetwork"));
        });
    }

    private Object register(JsonObject registration, String password) {
        JsonObject client = registration.has("cliente") && registration.get("cliente").isJsonObject()
                ? registration.getAsJsonObject("cliente") : new JsonObject();
        String email = Store.text(client, "email");
        if (password == null) password = Store.text(client, "pass");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Router.Fail(400, "El email no es válido");
        if (password == null || password.isEmpty()) throw new Router.Fail(400, "La contraseña es obligatoria");
        if (store.user(email) != null) throw new Router.Fail(400, "Ya existe un usuario registrado con el email " + email);
        client.remove("pass");
        JsonObject config = registration.has("variablesAlta") && registration.get("variablesAlta").isJsonObject()
                ? registration.getAsJsonObject("variablesAlta") : new JsonObject();
        if (config.has("agrupacion")) client.addProperty("tipoAgrupacion", config.get("agrupacion").getAsString());
        if (config.has("comunicacionComercial")) client.add("comunicacionComercial", config.get("comunicacionComercial"));
        Store.User user = store.createUser(email, password, client);
        JsonElement addresses = registration.get("direcciones");
        if (addresses != null && addresses.isJsonArray()) {
            for (JsonElement address : addresses.getAsJsonArray()) {
                JsonObject copy = address.getAsJsonObject().deepCopy();
                copy.addProperty("idDireccion", store.nextId());
                user.list("direcciones").add(copy);
            }
        }
        JsonObject created = new JsonObject();
        created.addProperty("claveUnica", Store.text(user.client(), "claveUnica"));
        return Router.Reply.json(201, created);
    }
}
