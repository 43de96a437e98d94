package backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.Attribute;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the app's back end, which can't be had: the services LOGIN, CRM, CONTENIDO, MAPAS,
 * PAGOS, FACTURADOR, ORA, ELECTROMAPS and ALTA_UNIFICADA as one small HTTPS server on 127.0.0.1
 * (the port of assets/app.properties, also {@link #TLS_PORT} and the home banner's {@link #BANNER_PORT}), answering the calls of the app's Retrofit interfaces from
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
    /** The port that the home's payment banner appends to the server (BannerPay: baseurl + ":8196/pay/..."). */
    public static final int BANNER_PORT = 8196;

    /** How the running server is driven from any class loader of the JVM. */
    public interface Control {
        int getPort();

        boolean isPaid();

        void setPaid(boolean paid);

        void shutdown();
    }

    private static final ObjectName NAME = name();
    private static final String TRUST_PASS = "backend";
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

    /** The services over TLS on the port, {@link #TLS_PORT} and {@link #BANNER_PORT}, and how to drive them. */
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
        router.add(new ImageService(store), "imagenes", "pay");
        router.add(new WebService(store), "web");
        router.add(new MocaService(store), "moca");
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "backend-http");
            thread.setDaemon(true);
            return thread;
        });
        trustBackendCertificate();
        SSLContext tls = Mosquitto.sslContext();
        // The JDK's TLS, when it is the one chosen (before Robolectric makes Conscrypt the first
        // provider), readies its classes now: started later, with Conscrypt first, they fail to load
        // (Conscrypt refuses the binary EC curves they list).
        tls.createSSLEngine();
        HttpsServer[] servers = {bind(port), bind(TLS_PORT), bind(BANNER_PORT)};
        for (HttpsServer server : servers) {
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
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
                for (HttpsServer server : servers) server.stop(0);
                executor.shutdownNow();
            }
        };
    }

    /** Another run may hold the port for a while (tests side by side): wait for it, up to five minutes. */
    private static HttpsServer bind(int port) throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (attempt == 600) throw new BindException("Port " + port + " stays in use: " + e.getMessage());
                if (attempt == 0) System.err.println("backend: port " + port + " in use, waiting for it");
                Thread.sleep(500);
            }
        }
    }

    /**
     * The device of this host trusts the back end's certificate as a phone trusts the authority
     * that signs a real server's: the JVM's default TLS (MOCA's cloud client, image downloads,
     * OkHttp's platform trust) trusts the JDK's authorities and the certificate the app bundles,
     * which signs the back end's. The app's own REST calls trust that one alone (RestClient).
     */
    private static void trustBackendCertificate() throws IOException {
        try {
            TrustManagerFactory jdk = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            jdk.init((KeyStore) null);
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            for (X509Certificate authority : ((X509TrustManager) jdk.getTrustManagers()[0]).getAcceptedIssuers()) {
                trusted.setCertificateEntry(authority.getSubjectX500Principal().getName() + authority.getSerialNumber(), authority);
            }
            Path dir = Mosquitto.certificates();
            try (InputStream in = Files.newInputStream(dir.resolve("ca.pem"))) {
                trusted.setCertificateEntry("backend-ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
            Path file = dir.resolve("trusted.p12");
            try (OutputStream out = Files.newOutputStream(file)) {
                trusted.store(out, TRUST_PASS.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASS);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, factory.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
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
        System.out.println("Back end on https://127.0.0.1:" + port + "/ (also " + TLS_PORT + " and " + BANNER_PORT + "), MQTT on " + Mosquitto.HOST + ":"
                + Mosquitto.PORT + " (TLS " + Mosquitto.TLS_PORT + "). Ctrl-C stops it.");
        Thread.currentThread().join();
    }
}
