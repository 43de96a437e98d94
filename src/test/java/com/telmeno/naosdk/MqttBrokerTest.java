/*
 * Runs the SDK's MqttBroker against a broker started by the Mosquitto back end. The MqttBroker is
 * taken from the NAO service that NaoHost.install and NaoServiceManager.startService bring up.
 * startedBroker attaches an IMqttCallback that adds each connection status to the caller's list.
 * One test connects, publishes a MessagePack payload and reads it back through a separate Paho
 * client subscribed to the same topic. The other points the broker at a port with nothing
 * listening and expects a single connectionLost.
 */
package com.telmeno.naosdk;

import android.app.Application;
import android.os.Looper;

import com.dortaro.moca.proximity.drivers.nao.NaoHelperService;
import com.telmeno.naosdk.api.IMqttCallback;
import com.telmeno.naosdk.managers.NaoServiceManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.broker.MqttBroker;
import backend.Mosquitto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's MQTT broker (NaoContext.mqttBroker) on the real broker of the back end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MqttBrokerTest {

    @After
    public void tearDown() {
        System.clearProperty(NaoHost.BIND_REAL_SERVICES);
    }

    /** The broker of the SDK as the NAO service starts it, its connection changes added to statuses. */
    private static MqttBroker startedBroker(final List<String> statuses) {
        Application app = NaoHost.install();
        NaoServiceManager.startService(app, NaoHelperService.class);
        // The main looper is idled so the work posted by startService has run before getService()
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        MqttBroker broker = NaoServiceManager.getService().getNaoContext().mqttBroker;
        broker.setCallback(new IMqttCallback() {
            @Override
            public void onConnectionChanged(String status) {
                statuses.add(status);
            }
        });
        return broker;
    }

    @Test
    public void sdkBrokerConnectsAndPublishes() throws Exception {
        String url = "tcp://" + Mosquitto.HOST + ":" + Mosquitto.start();
        // The callback writes this list and the test thread reads it, so a concurrent list is
        // used.
        final List<String> statuses = new CopyOnWriteArrayList<>();
        MqttBroker broker = startedBroker(statuses);

        MqttClient reader = new MqttClient(url, "nao-test-reader", new MemoryPersistence());
        reader.connect();
        final BlockingQueue<byte[]> received = new ArrayBlockingQueue<>(1);
        // The reader subscribes before the SDK broker connects and publishes, so the one message
        // is not missed; the queue holds just that message.
        reader.subscribe("nao/measures", (topic, message) -> received.add(message.getPayload()));

        broker.connect(url, null, null);
        // The status comes through the callback, so the test polls up to 50 times at 100 ms, about
        // five seconds, before reading the first entry.
        for (int i = 0; i < 50 && statuses.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("connectionComplete", statuses.get(0));
        assertTrue(broker.isConnected(""));

        byte[] payload = new MessagePack().write("site-1");
        assertTrue(broker.send("", "nao/measures", payload));
        assertArrayEquals(payload, received.poll(5, TimeUnit.SECONDS));

        broker.disconnect("");
        reader.disconnect();
        // After disconnect, both the Paho client inside the broker and the broker's own
        // isConnected must report false.
        assertFalse(broker.client.isConnected());
        assertFalse(broker.isConnected(""));
    }

    @Test
    public void anUnreachableBrokerIsReportedToTheCallback() throws Exception {
        int closedPort;
        // A server socket on port 0 gets a free port and closes at once, leaving a port with no
        // listener, so the connect attempt below is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final List<String> statuses = new CopyOnWriteArrayList<>();
        MqttBroker broker = startedBroker(statuses);

        broker.connect("tcp://" + Mosquitto.HOST + ":" + closedPort, null, null);
        // No polling here: connectionLost must already be the one and only status by the time
        // connect returns.
        assertEquals(Collections.singletonList("connectionLost"), statuses);
        assertFalse(broker.isConnected(""));
    }
}
