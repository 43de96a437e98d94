package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the back-end replacement (stubs/backend): the CONTENIDO service - screen slides, legal
 * and news texts, screen notifications, the pay tutorial, promotion claims and the
 * member-get-member screen (api/ContenidoAPI v1, services/apis/ContentAPI v2 and v3), all from the
 * seed.
 */
final class ContentService extends Router.Service {

    ContentService(Store store) {
        super(store);
        for (String text : new String[]{"Blog", "Planes", "Ayuda", "Telpark"}) {
            on("GET", text, r -> LoginService.serviceResponse(store.seedObject("textos").get(text).getAsString()));
        }
        on("GET", "Pantalla/{tipo}/{versionApp}", r -> store.seedArray("pantallas." + r.param("tipo")));
        on("GET", "Condiciones/{contentID}", r -> {
            JsonObject content = store.seedObject("condiciones").getAsJsonObject(r.param("contentID"));
            if (content == null) throw new Router.Fail(404, "Contenido no encontrado");
            return content;
        });
        on("GET", "Novedades/HTML", r -> store.seedObject("novedades"));
        on("GET", "NotificacionesPantalla/{idPantalla}/{agrupacion}/{versionApp}", r -> {
            JsonElement screen = store.seed("notificacionesPantalla." + r.param("idPantalla"));
            return screen == null ? new Router.Reply(204, "application/json", new byte[0]) : screen;
        });
        on("GET", "ConfPantalla/{id}/{agrupacion}/{versionApp}", r -> {
            JsonElement screen = store.seed("confPantalla." + r.param("id"));
            if (screen == null) throw new Router.Fail(404, "Pantalla no configurada");
            return screen;
        });
        on("GET", "Claim/ConsultaPromocion", r -> store.seedObject("claim"));
        on("GET", "Promociones/Configuracion", r -> {
            JsonObject mgm = store.seedObject("mgm");
            mgm.addProperty("codigo_promocion", store.invitationCode(r.user()));
            return mgm;
        });
    }
}
