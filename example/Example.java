/*
 * Builds an SDK for product P1 and serial SN1 from chained builder settings plus a callback
 * overriding three events. It then prints the SDK's state and topics, turns on debugging, sends
 * run data and three test messages, and prints the ids they return. The callback's one field,
 * value, is shared by the control and run data handlers.
 */
import io.dalnovan.mqtt.IotMqttSdk;
import io.dalnovan.mqtt.MqttOptions;
import io.dalnovan.mqtt.OnMqttCallBack;

/** OnMqttCallBack's defaults print the other events. */
public class Example {
    public static void main(String[] args) throws Exception {
        IotMqttSdk sdk = new IotMqttSdk.Builder()
                .setAuthLevelLow("P1", "SN1")
                .setProductVer(3)
                .setVer("1.0.0")
                .setPriority(MqttOptions.Priority.HIGH)
                .setAuthMode(MqttOptions.AuthMode.DEVICE_KEY)
                .addDevVer(new MqttOptions.DevVer("1.0", "A", 1))
                .addDevVer(new MqttOptions.DevVer("2.0", "B", 2))
                .setOnMqttCallBack(new OnMqttCallBack() {
                    String value = "temperature=21";

                    protected String onRunDataEventRequest(long id, String msg) {
                        System.out.println("run data request " + id + ": " + msg);
                        return value;
                    }

                    protected String onControlDataEvent(long id, String msg) {
                        System.out.println("control " + id + ": " + msg);
                        // An empty message keeps value as temperature=21 and returns ok
                        // temperature=21; a message x stores x and returns ok x, so later run data
                        // requests answer x.
                        return "ok " + (value = msg.isEmpty() ? value : msg);
                    }

                    protected void onPhysicalModel(String model) { System.out.println("model: " + model); }
                })
                .build();
        sdk.print();
        System.out.println("up: " + sdk.getUpwardTopic() + ", down: " + sdk.getDowwardTopic());
        sdk.jniDebug();
        Thread.sleep(1000);
        System.out.println("ids: " + sdk.sendRunData("temperature=21") + " " + sdk.testTargetDevice("SN2") + " "
                + sdk.testRunDataRequest() + " " + sdk.testControlData() + "; press Enter to stop");
        // Blocks main until Enter is pressed so that callbacks can still arrive.
        System.in.read();
    }
}
