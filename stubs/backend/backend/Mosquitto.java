package backend;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Part of the back-end replacement (stubs/backend): the MQTT broker of the back end is Debian's
 * mosquitto, run as a subprocess on 127.0.0.1 with a plain port and a TLS port. Its certificate is
 * made at the first start under target/mqtt, signed by the certificate the app bundles and trusts
 * (src/main/res/raw/bipdriveoriginal.pem, whose key is backend/mqtt-ca.key). A broker already
 * listening on both ports is used as it is. The back end talks to the app through {@link #publish} and {@link #listen}.
 */
public final class Mosquitto {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18830;
    public static final int TLS_PORT = 18831;
    private static final String PASS = "backend";

    private static Process process;
    private static MqttClient client;

    private Mosquitto() {
    }

    /**
     * Makes sure a broker listens on 127.0.0.1 ({@link #PORT} plain, {@link #TLS_PORT} TLS) and
     * returns the plain port. Idempotent; the broker this starts ends with the JVM.
     */
    public static synchronized int start() {
        if (listening(PORT) && listening(TLS_PORT)) return PORT;
        if (process != null && process.isAlive()) process.destroy();
        try {
            Path dir = certificates();
            Path config = dir.resolve("mosquitto.conf");
            Files.writeString(config, String.join("\n",
                    "per_listener_settings false",
                    "allow_anonymous true",
                    "persistence false",
                    "listener " + PORT + " " + HOST,
                    "listener " + TLS_PORT + " " + HOST,
                    "cafile " + dir.resolve("ca.pem"),
                    "certfile " + dir.resolve("server.pem"),
                    "keyfile " + dir.resolve("server.key"),
                    ""));
            String binary = Files.isExecutable(Paths.get("/usr/sbin/mosquitto")) ? "/usr/sbin/mosquitto" : "mosquitto";
            process = new ProcessBuilder(binary, "-c", config.toString())
                    .redirectErrorStream(true)
                    .redirectOutput(dir.resolve("mosquitto.log").toFile())
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(Mosquitto::stop));
            for (int i = 0; i < 100 && !(listening(PORT) && listening(TLS_PORT)); i++) {
                if (!process.isAlive()) throw new IllegalStateException("mosquitto stopped, see " + dir.resolve("mosquitto.log"));
                Thread.sleep(50);
            }
            if (!listening(TLS_PORT)) throw new IllegalStateException("mosquitto did not open its ports, see " + dir.resolve("mosquitto.log"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start mosquitto (Debian package mosquitto)", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return PORT;
    }

    /** Stops the back end's client and the broker this class started, if any. */
    public static synchronized void stop() {
        try {
            if (client != null && client.isConnected()) client.disconnect();
        } catch (MqttException ignored) {
        }
        client = null;
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** TLS with the broker's certificate, for the back end's HTTPS ports (and a test's server in its place). */
    public static javax.net.ssl.SSLContext sslContext() {
        try (InputStream in = Files.newInputStream(certificates().resolve("server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASS.toCharArray());
            javax.net.ssl.KeyManagerFactory factory = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASS.toCharArray());
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (IOException | java.security.GeneralSecurityException e) {
            throw new IllegalStateException("No certificate under target/mqtt", e);
        }
    }

    /** Publishes a message from the back end on a topic. */
    static void publish(String topic, String payload) {
        try {
            client().publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the back end hear a topic; listener gets the topic and the payload as text. */
    static void listen(String topic, java.util.function.BiConsumer<String, String> listener) {
        IMqttMessageListener adapter = (t, message) -> listener.accept(t, new String(message.getPayload(), StandardCharsets.UTF_8));
        try {
            client().subscribe(topic, 1, adapter);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized MqttClient client() throws MqttException {
        if (client == null || !client.isConnected()) {
            start();
            client = new MqttClient("tcp://" + HOST + ":" + PORT, "backend-" + UUID.randomUUID(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            options.setCleanSession(true);
            client.connect(options);
        }
        return client;
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The directory target/mqtt with the broker's key and certificate for 127.0.0.1, made at the
     * first start and signed by the bundled CA with the JDK's keytool.
     */
    static synchronized Path certificates() throws IOException {
        Path dir = Paths.get("target", "mqtt").toAbsolutePath();
        if (Files.exists(dir.resolve("server.pem")) && Files.exists(dir.resolve("server.key"))) return dir;
        Files.createDirectories(dir);
        String caPem = Files.readString(Paths.get("src", "main", "res", "raw", "bipdriveoriginal.pem"));
        String caKey = resource("mqtt-ca.key");
        Files.writeString(dir.resolve("ca.pem"), caPem);
        try {
            Certificate ca = CertificateFactory.getInstance("X.509").generateCertificate(
                    new java.io.ByteArrayInputStream(caPem.getBytes(StandardCharsets.US_ASCII)));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pemBytes(caKey)));
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("ca", key, PASS.toCharArray(), new Certificate[]{ca});
            try (java.io.OutputStream out = Files.newOutputStream(dir.resolve("ca.p12"))) {
                store.store(out, PASS.toCharArray());
            }
            Files.deleteIfExists(dir.resolve("server.p12"));
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + HOST,
                    "-validity", "3650", "-keystore", dir.resolve("server.p12").toString());
            keytool("-certreq", "-alias", "server", "-keystore", dir.resolve("server.p12").toString(),
                    "-file", dir.resolve("server.csr").toString());
            keytool("-gencert", "-alias", "ca", "-keystore", dir.resolve("ca.p12").toString(), "-rfc", "-startdate", "-1d",
                    "-validity", "3650", "-ext", "SAN=ip:" + HOST + ",dns:localhost", "-ext", "EKU=serverAuth",
                    "-infile", dir.resolve("server.csr").toString(), "-outfile", dir.resolve("server.crt").toString());
            KeyStore server = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
                server.load(in, PASS.toCharArray());
            }
            PrivateKey serverKey = (PrivateKey) server.getKey("server", PASS.toCharArray());
            Certificate signed = CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(dir.resolve("server.crt")));
            server.setKeyEntry("server", serverKey, PASS.toCharArray(), new Certificate[]{signed, ca});
            try (java.io.OutputStream out = Files.newOutputStream(dir.resolve("server.p12"))) {
                server.store(out, PASS.toCharArray());
            }
            Files.writeString(dir.resolve("server.key"), "-----BEGIN PRIVATE KEY-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(serverKey.getEncoded())
                    + "\n-----END PRIVATE KEY-----\n");
            Files.writeString(dir.resolve("server.pem"), Files.readString(dir.resolve("server.crt")).trim() + "\n" + caPem);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return dir;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS, "-noprompt"));
        Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        keytool.getInputStream().transferTo(output);
        if (keytool.waitFor() != 0) throw new IOException("keytool " + args[0] + ": " + output);
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = Mosquitto.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("backend/" + name + " is not on the class path");
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    private static byte[] pemBytes(String pem) {
        return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
    }
}
