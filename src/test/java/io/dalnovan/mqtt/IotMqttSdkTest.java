/*
 * Reuses or starts a local broker on port 1883, with a Paho client acting as the platform on the
 * P1/SN1 up and down topics. The SDK's callbacks record events in a queue and answer requests with
 * strings built from the id and message. Tests share the static SDK and queues and run in name
 * order. t1 needs the first connect event, the ids 1 to 4 in t5 assume no earlier sends, and t6
 * must run last because it ends the connection.
 */
package io.dalnovan.mqtt;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.*;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** Plays the platform; offline runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IotMqttSdkTest {
    /**
     * events holds callback names in arrival order; upward holds every payload the platform
     * receives on the up topic.
     */
    static final BlockingQueue<String> events = new LinkedBlockingQueue<>(), upward = new LinkedBlockingQueue<>();
    static Process broker;
    static MqttClient platform;
    static IotMqttSdk sdk;

    @BeforeClass
    public static void setUp() throws Exception {
        try {
            // If the probe connects, a broker is already running and broker stays null, so
            // tearDown destroys only a broker this class started.
            new java.net.Socket("localhost", 1883).close();
        } catch (java.io.IOException e) {
            broker = new ProcessBuilder("/usr/sbin/mosquitto").inheritIO().start();
            Thread.sleep(1000);
        }
        // A null persistence argument gives the Paho client no persistence store.
        platform = new MqttClient("tcp://localhost:1883", "platform", null);
        platform.connect();
        platform.subscribe("P1/SN1/up", (topic, m) -> upward.add(new String(m.getPayload())));
        sdk = new IotMqttSdk.Builder().setAuthLevelLow("P1", "SN1").setOnMqttCallBack(new OnMqttCallBack() {
            protected void onConnected(String msg) { events.add("connected"); }
            protected void onConnectionLost(String msg) { events.add("lost"); }
            protected void onUnBindEvent() { events.add("unbind"); }
            protected void onForceOffLineEvent() { events.add("offline"); }
            protected void onPhysicalModel(String model) { events.add("model " + model); }
            protected String onRunDataEventRequest(long id, String msg) { return "data" + id + msg; }
            protected String onControlDataEvent(long id, String msg) { return "done" + id + msg; }
        }).build();
    }

    @AfterClass
    public static void tearDown() {
        if (broker != null) broker.destroy();
    }

    static String next(BlockingQueue<String> q) throws Exception {
        // Returns null after ten seconds, so a missing message fails the assertion instead of
        // hanging.
        return q.poll(10, TimeUnit.SECONDS);
    }

    static void down(String msg) throws Exception {
        platform.publish("P1/SN1/down", msg.getBytes(), 1, false);
    }

    @Test
    public void t1_connects() throws Exception {
        assertEquals("connected", next(events));
        assertEquals("P1/SN1/up", sdk.getUpwardTopic());
        assertEquals("P1/SN1/down", sdk.getDowwardTopic());
    }

    @Test
    public void t2_controlCommandIsAnswered() throws Exception {
        down("control 7 open");
        // The reply repeats the command word and id, followed by the callback's result, "done" + 7
        // + "open".
        assertEquals("control 7 done7open", next(upward));
    }

    @Test
    public void t3_runDataRequestIsAnswered() throws Exception {
        down("runData 8 all");
        assertEquals("runData 8 data8all", next(upward));
    }

    @Test
    public void t4_modelAndUnbindReachTheirCallbacks() throws Exception {
        down("model {\"t\":1}");
        down("unbind");
        // Both messages are published before either is read, so this also checks that the queue
        // keeps their order.
        assertEquals("model {\"t\":1}", next(events));
        assertEquals("unbind", next(events));
    }

    @Test
    public void t5_sendsGoUpWithTheirIds() throws Exception {
        assertEquals("1 runData 1 21", sdk.sendRunData("21") + " " + next(upward));
        assertEquals("2 target 2 SN2", sdk.testTargetDevice("SN2") + " " + next(upward));
        // data3 shows that the test request reaches the callback with an empty message, giving
        // "data" + 3 + "".
        assertEquals("3 runData 3 data3", sdk.testRunDataRequest() + " " + next(upward));
        assertEquals("4 control 4 done4", sdk.testControlData() + " " + next(upward));
    }

    @Test
    public void t6_offlineEndsTheConnection() throws Exception {
        down("offline");
        assertEquals("offline", next(events));
        assertEquals("lost", next(events));
        // Once the connection is lost, a send returns -1 instead of an id.
        assertEquals(-1, sdk.sendRunData("late"));
    }
}
