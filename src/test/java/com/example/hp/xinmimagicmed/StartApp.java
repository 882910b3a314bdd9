package com.example.hp.xinmimagicmed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.monitor.MagitorMonitor;
import stubs.server.EcgServer;
import stubs.server.WeChatServer;

/**
 * The start command (see README): starts the server stand-in and the app from its launcher activity, then carries
 * out the steps given in -Dsteps (separated by ';'), printing each screen it reaches. -Doffline=true starts without
 * a network; -Dapp.version=X makes the update server offer version X. The step "restart" starts the app again.
 * -Daccount=PHONE:PASSWORD gives the server that account (PHONE:PASSWORD:rtm flagged for real-time transmission);
 * -Dbroker=on starts an MQTT broker on this machine and prints the frames it receives. -Ddiagnosis=TEXT makes the
 * server's doctor diagnose each record sent for a doctor report with TEXT. The ECG monitor stand-in is switched on, beating at
 * -Dmonitor.bpm (72), unless -Dmonitor=off. -Ddoctor.code=CODE makes the server know a doctor's card, -Dscan=TEXT is what
 * the camera scans, -Dpick=FILE what the gallery gives. The step "wechat:UNIONID" is WeChat's answer when that WeChat user
 * agrees to sign in ("wechat:cancel" when the user cancels); "alipay:USERID" the Alipay app's when that user agrees.
 * In a step, {sms:PHONE} stands for the last code the server sent to that phone, as the user reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        EcgServer server = new EcgServer().start();
        WeChatServer weChat = new WeChatServer("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET").start();
        // Keeps the server's own version when app.version is not set.
        server.appVersion = System.getProperty("app.version", server.appVersion);
        if (System.getProperty("account") != null) {
            // PHONE:PASSWORD is required; a value without a colon throws here on account[1].
            String[] account = System.getProperty("account").split(":");
            server.addAccount(account[0], account[1]).isRtm = account.length > 2 && account[2].equals("rtm");
        }
        server.doctorDiagnosis = System.getProperty("diagnosis");
        io.moquette.broker.Server broker = "on".equals(System.getProperty("broker")) ? startBroker() : null;
        try {
            if (System.getProperty("doctor.code") != null) {      // a doctor's service card the server knows
                // Valid for one year: 365 * 24 * 3600 * 1000 = 31,536,000,000 ms, beyond int
                // range, hence the long literal.
                server.doctorCodes.put(System.getProperty("doctor.code"), System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
            }
            com.yzq.zxinglibrary.android.CaptureActivity.scannedText = System.getProperty("scan");
            if (System.getProperty("pick") != null) {
                com.luck.picture.lib.PictureSelectorActivity.pickedPaths.add(System.getProperty("pick"));
            }
            if (!"off".equals(System.getProperty("monitor"))) {
                // Defaults to 72 beats per minute when monitor.bpm is not set.
                new MagitorMonitor("C4:BE:84:10:20:30").powerOn().heartRate = Integer.getInteger("monitor.bpm", 72);
            }
            // Online unless offline=true.
            AppDriver driver = new AppDriver().start(!Boolean.getBoolean("offline"));
            System.out.print(driver.screen());
            // An unset or empty steps property gives one empty step, which is skipped below.
            for (String step : System.getProperty("steps", "").split(";")) {
                java.util.regex.Matcher sms = java.util.regex.Pattern.compile("\\{sms:(\\d+)}").matcher(step);
                if (sms.find()) {
                    // Every placeholder in the step gets the code of the first one's phone; a
                    // phone with no code sent gives "null".
                    step = sms.replaceAll(String.valueOf(server.sms.get(sms.group(1))));
                }
                if (!step.trim().isEmpty()) {
                    System.out.println(">> " + step.trim());
                    if (step.trim().equals("restart")) {
                        driver = new AppDriver().start(!Boolean.getBoolean("offline"));
                    } else if (step.trim().startsWith("wechat:")) {
                        // 7 is the length of "wechat:", and of "alipay:" below.
                        String user = step.trim().substring(7);
                        driver.weChatAnswers(user.equals("cancel") ? null : weChat.authorize(user));
                    } else if (step.trim().startsWith("alipay:")) {
                        driver.alipayAnswers(step.trim().substring(7));
                    } else {
                        driver.step(step.trim());
                    }
                    System.out.print(driver.screen());
                }
            }
        } finally {
            server.stop();
            weChat.stop();
            if (broker != null) {
                broker.stopServer();
            }
        }
    }

    /** an MQTT broker on this machine for the app, printing each real-time frame it receives */
    private static io.moquette.broker.Server startBroker() throws Exception {
        io.moquette.broker.Server broker = AppDriver.startBroker();
        org.eclipse.paho.client.mqttv3.MqttClient listener = new org.eclipse.paho.client.mqttv3.MqttClient(
                System.getProperty("mqtt.broker"), "listener", new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
        listener.connect();
        // The # wildcard takes every phone's topic; capacity is the whole payload length.
        listener.subscribe("ecg/realtime/#", (topic, message) -> {
            java.nio.ByteBuffer frame = java.nio.ByteBuffer.wrap(message.getPayload()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            System.out.println("[mqtt] " + topic + " " + frame.capacity() + " bytes, heart rate " + frame.getShort(0)
                    + ", battery " + frame.getShort(2));
        });
        return broker;
    }
}
