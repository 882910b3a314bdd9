/*
 * Measures with a simulated monitor while a local MQTT broker runs, and checks what the app
 * publishes to ecg/realtime/<phone>. Before each test the account is registered, the broker is
 * started through AppDriver and a listener subscribes, collecting payloads into frames. After each
 * test the listener disconnects, the broker stops and the mqtt.broker property is cleared so no
 * later test picks it up.
 */
package com.example.hp.xinmimagicmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.moquette.broker.Server;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.monitor.MagitorMonitor;
import stubs.server.EcgServer;

/** J15 real-time transmission of the live ECG to an MQTT broker (moquette, on this machine). */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest extends AppTestBase {
    private static final String PHONE = "13312345678";
    private EcgServer.Account account;
    private Server broker;
    private MqttClient listener;
    /**
     * Payloads are added on the MQTT client's callback thread while the test thread reads them,
     * hence a copy-on-write list.
     */
    private final List<byte[]> frames = new CopyOnWriteArrayList<>();

    @Before
    public void startBroker() throws Exception {
        account = server.addAccount(PHONE, "abc12345");
        broker = AppDriver.startBroker();
        // The listener connects to the address in the mqtt.broker system property, the same one
        // the @After hook clears.
        listener = new MqttClient(System.getProperty("mqtt.broker"), "listener", new MemoryPersistence());
        listener.connect();
        listener.subscribe("ecg/realtime/" + PHONE, (topic, message) -> frames.add(message.getPayload()));
    }

    @After
    public void stopBroker() throws Exception {
        listener.disconnect();
        broker.stopServer();
        System.clearProperty("mqtt.broker");
    }

    private AppDriver measure() throws Exception {
        new MagitorMonitor("C4:BE:84:10:20:50").powerOn().heartRate = 70;
        // Six simulated seconds of measuring is the window in which frames are counted.
        return AppDriver.logIn(PHONE, "abc12345").tap("button_start").tap("image_start").waitSeconds(6);
    }

    @Test
    public void anAccountFlaggedForItSendsEveryFivePacketsAsOneFrame() throws Exception {
        // Only an account flagged isRtm publishes. Each frame is 504 bytes read little-endian,
        // with the heart rate as the first short and the battery as the second.
        account.isRtm = true;
        measure();
        assertTrue(frames.size() >= 3);
        byte[] frame = frames.get(frames.size() - 1);
        assertEquals(504, frame.length);
        ByteBuffer values = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(70, values.getShort(0));       // heart rate
        assertEquals(80, values.getShort(2));       // battery
    }

    @Test
    public void otherAccountsSendNothing() throws Exception {
        measure();
        // Without the flag, six seconds of measuring publish nothing.
        assertEquals(0, frames.size());
    }
}
