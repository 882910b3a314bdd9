/*
 * Static helpers for click throttling, input checks, hex display and the intent filter for
 * Bluetooth LE broadcasts.
 */
package com.example.hp.xinmimagicmed.CommonUtils;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;

/**
 * 应用的工具方法；配置存储与 SDK 的 com.zenletro.utils.Utils 共用
 */
public class Utils extends com.zenletro.utils.Utils {
    private static final long MIN_CLICK_INTERVAL = 1000;
    /**
     * Shared by every caller, so a tap on one control counts toward the interval of any other.
     */
    private static long lastClickTime;

    /**
     * @return 距上次调用不足 1 秒时为 true
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_INTERVAL;
        // Updated even when the click is judged fast, and each gap is measured from the previous
        // call, so after a long pause calls at t, t+600 and t+1500 ms give false, true, true.
        lastClickTime = now;
        return fast;
    }

    /**
     * 密码为 6-16 位字母或数字
     */
    public static boolean isPassWord(String password) {
        // "abc123" passes; "abc12" is too short and "abc_123" has a disallowed character.
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * 名字为 2-12 个汉字或字母
     */
    public static boolean isLegalName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5A-Za-z]{2,12}");
    }

    public static String replaceBlank(String str) {
        // Removes every whitespace character; null gives "".
        return str == null ? "" : str.replaceAll("\\s*", "");
    }

    public static String ByteArraytoHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Formatting a Byte with %X prints its unsigned value, so {0x0A, (byte) 0xFF}
                // gives "0A FF" once the trailing space is trimmed.
                sb.append(String.format("%02X ", b));
            }
        }
        return sb.toString().trim();
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        // Receivers registered with this filter get the GATT events of BluetoothLeService, the
        // device-not-found event of MagitorMonitorControl, an OTA status action and bond state
        // changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED_UNEXPECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_WRITE_SUCCESS);
        filter.addAction(MagitorMonitorControl.ACTION_DEVICE_NOFOUND);
        filter.addAction("com.example.bluetooth.le.ACTION_OTA_STATUS");
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return filter;
    }
}
