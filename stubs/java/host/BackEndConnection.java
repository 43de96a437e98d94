/*
 * Part of the host's stand-ins (stubs/java): how a stand-in for a device service (Places, the
 * geocoder) reaches the back end that assets/app.properties names, over its TLS, trusting the
 * certificate the app bundles as the app's own RestClient does.
 */
package host;

import android.content.Context;

import com.dalvonex.appmovil.plataformaServicios.services.RestClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.X509TrustManager;

public final class BackEndConnection {

    private BackEndConnection() {
    }

    /**
     * A GET on a path of a back-end service, e.g. ("mapas", "places/autocomplete?input=..."): the
     * URL is ip_servidor + puerto_servicio_SERVICE + servicio_SERVICE + path.
     */
    public static InputStream open(Context context, String service, String path) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("app.properties")) {
            properties.load(in);
        }
        URL url = new URL(properties.getProperty("ip_servidor") + properties.getProperty("puerto_servicio_" + service)
                + properties.getProperty("servicio_" + service) + path);
        URLConnection connection = url.openConnection();
        if (connection instanceof HttpsURLConnection) {
            X509TrustManager trust = RestClient.getDefaultTrustManager(RestClient.getDalvoNexCertificate(context));
            try {
                ((HttpsURLConnection) connection).setSSLSocketFactory(RestClient.getDefaultSslSocketFactory(trust));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return connection.getInputStream();
    }
}
