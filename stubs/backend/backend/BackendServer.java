package backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Stand-in for the app's back end, which can't be had: the services LOGIN, CRM, CONTENIDO, MAPAS,
 * PAGOS, FACTURADOR, ORA, ELECTROMAPS and ALTA_UNIFICADA as one small HTTP server on 127.0.0.1
 * (the port of assets/app.properties), answering the calls of the app's Retrofit interfaces from
 * an in-memory store seeded by backend/seed.json, plus the MQTT side of QR payments and electric
 * charging through Debian's mosquitto. Card payments are billing: declined unless a test sets
 * {@link #setCardPaymentsPaid(boolean)}.
 *
 * One server runs per JVM, whichever class loader (Robolectric makes one per sandbox) started it:
 * it is found and driven through the platform MBean server.
 *
 * Alone: {@code mvn -q -o test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test}
 */
public final class BackendServer {

    /** The HTTPS port of the same services, for the images the app fetches over TLS. */
    public static final int TLS_PORT = 18443;

    /** How the running server is driven from any class loader of the JVM. */
    public interface Control {
        int getPort();

        boolean isPaid();

        void setPaid(boolean paid);

        void shutdown();
    }

    private static final ObjectName NAME = name();
    private static boolean pendingPaid;

    private final int port;

    private BackendServer(int port) {
        this.port = port;
    }

    /** Starts the back end and its MQTT broker on 127.0.0.1, or returns the one already running. */
    public static BackendServer start(int port) {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        synchronized (BackendServer.class.getName().intern()) {
            try {
                if (!beans.isRegistered(NAME)) {
                    Mosquitto.start();
                    beans.registerMBean(new StandardMBean(serve(port), Control.class), NAME);
                }
                return new BackendServer((Integer) beans.getAttribute(NAME, "Port"));
            } catch (IOException | JMException e) {
                throw new IllegalStateException("Cannot start the back end on port " + port, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    /** The services on the port (HTTP) and on {@link #TLS_PORT} (HTTPS), and how to drive them. */
    private static Control serve(int port) throws IOException, InterruptedException {
        Store store = new Store();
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
        router.add(new MocaService(store), "moca");
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "backend-http");
            thread.setDaemon(true);
            return thread;
        });
        HttpServer http = bind(port, false);
        HttpsServer https = (HttpsServer) bind(TLS_PORT, true);
        https.setHttpsConfigurator(new HttpsConfigurator(Mosquitto.sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", router);
            server.setExecutor(executor);
            server.start();
        }
        boolean paid = pendingPaid;
        return new Control() {
            private volatile boolean cardPaymentsPaid = paid;

            public int getPort() {
                return port;
            }

            public boolean isPaid() {
                return cardPaymentsPaid;
            }

            public void setPaid(boolean paid) {
                cardPaymentsPaid = paid;
            }

            public void shutdown() {
                http.stop(0);
                https.stop(0);
                executor.shutdownNow();
            }
        };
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

    /** Stops the back end (its data is lost) and the broker it started. */
    public static void stop() {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        synchronized (BackendServer.class.getName().intern()) {
            try {
                if (beans.isRegistered(NAME)) {
                    beans.invoke(NAME, "shutdown", null, null);
                    beans.unregisterMBean(NAME);
                }
            } catch (JMException e) {
                throw new IllegalStateException(e);
            }
        }
        Mosquitto.stop();
    }

    /** Billing: card payments are declined unless a test sets them paid. */
    public static void setCardPaymentsPaid(boolean paid) {
        pendingPaid = paid;
        try {
            if (ManagementFactory.getPlatformMBeanServer().isRegistered(NAME)) {
                ManagementFactory.getPlatformMBeanServer().setAttribute(NAME, new Attribute("Paid", paid));
            }
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean cardPaymentsPaid() {
        try {
            return (Boolean) ManagementFactory.getPlatformMBeanServer().getAttribute(NAME, "Paid");
        } catch (JMException e) {
            return false;
        }
    }

    public int port() {
        return port;
    }

    private static ObjectName name() {
        try {
            return new ObjectName("backend:type=BackendServer");
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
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
