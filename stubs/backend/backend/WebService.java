package backend;

import com.google.gson.JsonElement;

/**
 * Part of the back-end replacement (stubs/backend): the web pages the app opens in a browser or a
 * web view (/web/NAME, as the drawer's legal links name them), plain HTML from the seed's "web",
 * served without a session.
 */
final class WebService extends Router.Service {

    WebService(Store store) {
        super(store);
        on("GET", "{page}", r -> {
            JsonElement page = store.seed("web." + r.param("page"));
            if (page == null) throw new Router.Fail(404, "La página no existe");
            return Router.Reply.text("text/html; charset=utf-8", page.getAsString());
        });
    }
}
