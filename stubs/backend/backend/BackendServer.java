package backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back end, which can't be had: the services LOGIN, CRM, CONTENIDO, MAPAS,
 * PAGOS, FACTURADOR, ORA, ELECTROMAPS and ALTA_UNIFICADA as one small HTTP server on 127.0.0.1
 * (the port of assets/app.properties), answering the calls of the app's Retrofit interfaces from
 * an in-memory store seeded by backend/seed.json, plus the MQTT side of QR payments and electric
 * charging through Debian's mosquitto. Card payments are billing: declined unless a test sets
 * {@link #setCardPaymentsPaid(boolean)}.
 *
 * Alone: {@code mvn -q -o test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test}
 */
public final class BackendServer {

    /** The HTTPS port of the same services, for the images the app fetches over TLS. */
    public static final int TLS_PORT = 18443;

    private static BackendServer running;
    private static volatile boolean cardPaymentsPaid;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;
    private final Store store;

    private BackendServer(int port) throws IOException, InterruptedException {
        store = new Store();
        Router router = new Router(store);
        router.add(new LoginService(store), "login");
        router.add(new CrmService(store), "crm");
        router.add(new ContentService(store), "contenido");
        router.add(new MapsService(store), "mapas");
        router.add(new PaymentsService(store), "pagos");
        router.add(new BillingService(store), "facturador");
        router.add(new OraService(store), "ora");
        router.add(new ElectroMapsService(store), "electromaps");
        router.add(new UnifiedRegistrationService(store), "altaUnificada");
        router.add(new ImageService(store), "imagenes");
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "backend-http");
            thread.setDaemon(true);
            return thread;
        });
        http = (HttpServer) bind(port, false);
        https = (HttpsServer) bind(TLS_PORT, true);
        https.setHttpsConfigurator(new HttpsConfigurator(Mosquitto.sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", router);
            server.setExecutor(executor);
            server.start();
        }
    }

    /** Another run may hold the port for a while (tests side by side): wait for it, up to five minutes. */
    private static HttpServer bind(int port, boolean tls) throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
                return tls ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
            } catch (BindException e) {
                if (attempt == 600) throw new BindException("Port " + port + " stays in use: " + e.getMessage());
                if (attempt == 0) System.err.println("backend: port " + port + " in use, waiting for it");
                Thread.sleep(500);
            }
        }
    }

    /** Starts the back end and its MQTT broker on 127.0.0.1, or returns the one already running. */
    public static synchronized BackendServer start(int port) {
        if (running == null) {
            Mosquitto.start();
            try {
                running = new BackendServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the back end on port " + port, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** Stops the back end (its data is lost) and the broker it started. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.https.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
        Mosquitto.stop();
    }

    /** Billing: card payments are declined unless a test sets them paid. */
    public static void setCardPaymentsPaid(boolean paid) {
        cardPaymentsPaid = paid;
    }

    static boolean cardPaymentsPaid() {
        return cardPaymentsPaid;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The port that assets/app.properties gives the services (puerto_servicio_login), 18080 if unreadable. */
    public static int configuredPort() {
        Path file = Paths.get("src", "main", "assets", "app.properties");
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
            return Integer.parseInt(properties.getProperty("puerto_servicio_login", ":18080").replace(":", "").trim());
        } catch (IOException | NumberFormatException e) {
            return 18080;
        }
    }

    /** Runs the back end alone until the process is stopped; the port is the argument or the setting's. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
        start(port);
        System.out.println("Back end on http://127.0.0.1:" + port + "/ (https " + TLS_PORT + "), MQTT on " + Mosquitto.HOST + ":"
                + Mosquitto.PORT + " (TLS " + Mosquitto.TLS_PORT + "). Ctrl-C stops it.");
        Thread.currentThread().join();
    }
}
