/*
 * Publishes measurement frames over MQTT from a started Android service, with all state held in
 * static fields so other code can publish without binding. Login code calls setClientIdAndTopic
 * first. Starting the service then connects on a background thread, and sClient becomes non-null
 * only after connect succeeds, which is the gate publishBytes checks. Destroying the service
 * clears sClient before disconnecting, so publishes that arrive afterwards are dropped instead of
 * sent.
 */
package com.example.hp.xinmimagicmed.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.orhanobut.logger.Logger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * 实时传输：把测量中的心电帧发布到登录时设定的主题。
 * 服务器地址取系统属性 mqtt.broker（默认 tcp://localhost:1883）
 */
public class MQTTService extends Service {
    private static String sClientId = "";
    private static String sTopic = "";
    /**
     * volatile so the connect thread's assignment is seen by threads calling publishBytes; null
     * means not yet connected, failed, or destroyed.
     */
    private static volatile MqttClient sClient;

    /**
     * 登录后设定客户端标识与主题
     */
    public static void setClientIdAndTopic(String phoneNo, String appuserId) {
        // Example: phone "123" and user id "42" give client id "xinmi_android_42" and topic
        // "ecg/realtime/123". The id is read once when the client is created, while the topic is
        // read on every publish.
        sClientId = "xinmi_android_" + appuserId;
        sTopic = "ecg/realtime/" + phoneNo;
    }

    /**
     * 发布一帧数据；尚未连上服务器时丢弃
     */
    public static void publishBytes(byte[] payload) {
        MqttClient client = sClient;
        if (client == null || !client.isConnected()) {
            return;
        }
        try {
            client.publish(sTopic, payload, 0, false);
        } catch (MqttException e) {
            Logger.e(e, "MQTT 发布失败");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sClient == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, "mqtt-connect").start();
        }
        return START_NOT_STICKY;
    }

    private void connect() {
        try {
            MqttClient client = new MqttClient(System.getProperty("mqtt.broker", "tcp://localhost:1883"),
                    sClientId, new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            client.connect(options);
            sClient = client;
            Logger.i("MQTT 已连接，主题 " + sTopic);
        } catch (MqttException e) {
            Logger.e(e, "MQTT 连接失败");
        }
    }

    @Override
    public void onDestroy() {
        MqttClient client = sClient;
        sClient = null;
        if (client != null) {
            try {
                client.disconnect();
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
