package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the back-end replacement (stubs/backend): the LOGIN service (api/LoginAPI, v1, answers
 * in ServiceResponse form; services/apis/LoginAPIv2, v2, answers LoginContent). Social and Caixa
 * sign-in are outside services that can't be had here: their tokens are refused.
 */
final class LoginService extends Router.Service {

    static final String WRONG_CREDENTIALS = "Usuario o contraseña incorrectos";
    static final int EXPIRES_IN = 3600;

    LoginService(Store store) {
        super(store);
        on("POST", "Login", this::loginV1);
        on("PUT", "Login", r -> {
            Store.User user = v1User(r);
            if (user == null) return invalidToken();
            JsonObject body = r.object();
            user.set("tokenGCM", Store.text(body, "tokenGCM"));
            return serviceResponse("OK");
        });
        on("DELETE", "Login", r -> {
            if (v1User(r) == null) return invalidToken();
            store.logout(r.token());
            return serviceResponse("OK");
        });
        on("POST", "login", this::loginV2);
        on("POST", "login/caixa", r -> {
            throw new Router.Fail(400, "El acceso con CaixaBank no está disponible");
        });
        on("POST", "login/{socialNetwork}", r -> {
            throw new Router.Fail(400, "No existe ninguna cuenta asociada a este usuario de " + r.param("socialNetwork"));
        });
        on("PUT", "login", r -> {
            Store.User user = store.userByRefreshToken(r.header("Authorization"));
            if (user == null) throw new Router.Fail(401, "La sesión ha caducado, vuelva a iniciar sesión");
            return loginContent(user, r.header("Authorization").replaceFirst("(?i)^Bearer ", "").trim());
        });
        on("DELETE", "login", r -> {
            store.logout(r.header("Authorization"));
            return serviceResponse("OK");
        });
    }

    private Object loginV1(Router.Request r) {
        JsonObject credentials = r.object();
        Store.User user = store.login(Store.text(credentials, "username"), Store.text(credentials, "password"));
        if (user == null) return serviceError("336", WRONG_CREDENTIALS);
        if (credentials.has("tokenGCM")) user.set("tokenGCM", Store.text(credentials, "tokenGCM"));
        return serviceResponse(store.issueAccessToken(user));
    }

    /** v2: credentials in the body, or a session token of the app in Authorization to exchange. */
    private Object loginV2(Router.Request r) {
        Store.User user;
        JsonObject credentials = r.json().isJsonObject() ? r.object() : null;
        if (credentials != null && credentials.has("username")) {
            user = store.login(Store.text(credentials, "username"), Store.text(credentials, "password"));
            if (user == null) throw new Router.Fail(400, WRONG_CREDENTIALS);
        } else {
            user = store.userByToken(r.token());
            if (user == null) throw new Router.Fail(400, "El token de acceso no es válido");
        }
        return loginContent(user, store.issueRefreshToken(user));
    }

    private JsonObject loginContent(Store.User user, String refreshToken) {
        JsonObject content = new JsonObject();
        content.addProperty("accessToken", store.issueAccessToken(user));
        content.addProperty("refreshToken", refreshToken);
        content.addProperty("tokenType", "Bearer");
        content.addProperty("expiresIn", String.valueOf(EXPIRES_IN));
        return content;
    }

    private Store.User v1User(Router.Request r) {
        return store.userByToken(r.token());
    }

    /** A v1 ServiceResponse body: the result travels as "resultado", as RestClient's deserializer reads it. */
    static JsonObject serviceResponse(String result) {
        JsonObject response = new JsonObject();
        response.addProperty("hayError", false);
        response.addProperty("codigo", "200");
        response.addProperty("resultado", result);
        return response;
    }

    /** A v1 error: hayError with its code and the messages as an array. */
    static JsonObject serviceError(String code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("hayError", true);
        response.addProperty("codigo", code);
        JsonArray messages = new JsonArray();
        messages.add(message);
        response.add("resultado", messages);
        return response;
    }

    /** ServiceCodes.INVALID_TOKEN: the app closes the session. */
    static JsonObject invalidToken() {
        return serviceError("335", "La sesión ha caducado, vuelva a iniciar sesión");
    }
}
