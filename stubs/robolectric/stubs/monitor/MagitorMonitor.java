/*
 * Stand-in for the ECG monitor (a Bluetooth LE device that advertises as "MagitorCell"), plugged into
 * Robolectric's Bluetooth shadows. It is found by scans, accepts GATT connections, answers the MTU request and
 * offers the command, data, battery and firmware-revision characteristics (UUIDs of SupportedDevice). The command
 * characteristic holds what was last written: {0x23, 0x01, ...} starts measuring, {0x23, 0x00} stops, and a read
 * gives it back. While measuring, once the phone has switched notifications on, it sends a 57-byte packet every 200 ms (sequence, battery,
 * accelerometer, one absolute int16 sample, 49 signed deltas: 50 samples at 250 Hz) of a synthetic ECG whose beat
 * rate is heartRate. packetsPerTick > 1 speeds its clock. dropLink() ends the connection as a lost link would.
 */
package stubs.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.zenletro.utils.SupportedDevice;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

public class MagitorMonitor {
    public static final String NAME = "MagitorCell";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final double RATE = 250;

    public final String mac;
    public volatile int heartRate = 72;
    public volatile int battery = 80;
    public volatile int packetsPerTick = 1;
    public volatile String firmware = "2.0.2";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic command;
    private BluetoothGattCharacteristic data;
    private int sequence;
    private long sampleIndex;
    private int lastSample;
    private int packetsSent;
    private int connections;
    private boolean dropped;

    public MagitorMonitor(String mac) {
        this.mac = mac;
    }

    /** switches the monitor on: the phone's Bluetooth is on, and scans find the monitor */
    public MagitorMonitor powerOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.postDelayed(this::tick, 200);
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] advertisement = new byte[name.length + 5];
        advertisement[0] = 2;           // flags
        advertisement[1] = 0x01;
        advertisement[2] = 0x06;
        advertisement[3] = (byte) (name.length + 1);
        advertisement[4] = 0x09;        // complete local name
        System.arraycopy(name, 0, advertisement, 5, name.length);
        // The signal strength is a fixed -60 and the timestamp 0, where a real scan result carries
        // the measured signal and the time it was received.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -60, 0);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        advertise(adapter, device, advertisement);
        return this;
    }

    /** the older scan API: every 500 ms each running LE scan hears the advertisement */
    private void advertise(BluetoothAdapter adapter, BluetoothDevice device, byte[] advertisement) {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, advertisement);
        }
        handler.postDelayed(() -> advertise(adapter, device, advertisement), 500);
    }

    public int packetsSent() {
        return packetsSent;
    }

    public int connections() {
        return connections;
    }

    /** true while the last command written is "start" */
    public boolean isMeasuring() {
        byte[] value = command == null ? null : command.getValue();
        return value != null && value.length >= 2 && value[0] == 0x23 && value[1] == 0x01;
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService ecg = new BluetoothGattService(SupportedDevice.BLUE_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        boolean wasMeasuring = isMeasuring();
        command = characteristic(ecg, SupportedDevice.BLUE_CMD_UUID, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE, new byte[]{0x23, (byte) (wasMeasuring ? 0x01 : 0x00)});
        data = characteristic(ecg, SupportedDevice.BLUE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[0]);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService info = new BluetoothGattService(SupportedDevice.DEVICE_INFORMATION_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(info, SupportedDevice.FIRMWARE_REVISION_UUID, BluetoothGattCharacteristic.PROPERTY_READ,
                firmware.getBytes(StandardCharsets.US_ASCII));
        BluetoothGattService power = new BluetoothGattService(SupportedDevice.BATTERY_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The readable battery level is fixed at the value battery had when the phone connected
        // and is never notified, while each data packet carries the current battery; on a real
        // device the level would change during a long connection.
        BluetoothGattCharacteristic level = characteristic(power, SupportedDevice.BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                new byte[]{(byte) battery});
        shadow.addDiscoverableService(ecg);
        shadow.addDiscoverableService(info);
        shadow.addDiscoverableService(power);
        shadow.allowCharacteristicNotification(data);
        shadow.allowCharacteristicNotification(level);
        // the device answers the connection a moment later, as a radio link would
        handler.postDelayed(() -> {
            if (gatt == newGatt) {
                dropped = false;
                connections++;
                shadow.notifyConnection(mac);
            }
        }, 100);
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties,
                                                              byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(value);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** ends the link as if the monitor went out of range; the phone may connect again */
    public void dropLink() {
        BluetoothGatt lost = gatt;
        if (lost != null && shadowOf(lost).isConnected() && shadowOf(lost).getGattCallback() != null) {
            dropped = true;
            // the link is down before the phone hears of it: a disconnect() then has nothing to end
            ReflectionHelpers.setField(shadowOf(lost), "isConnected", false);
            shadowOf(lost).getGattCallback().onConnectionStateChange(lost, 8 /* link supervision timeout */,
                    BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** sends one notification of any content on the data characteristic, as a faulty packet would come */
    public void sendRaw(byte[] packet) {
        BluetoothGatt current = gatt;
        if (current != null && shadowOf(current).isConnected()) {
            data.setValue(packet);
            shadowOf(current).getGattCallback().onCharacteristicChanged(current, data);
        }
    }

    private void tick() {
        handler.postDelayed(this::tick, 200);
        BluetoothGatt current = gatt;
        boolean connected = current != null && shadowOf(current).isConnected();
        if (connected && dropped) {
            connections++;          // the phone connected again on the same link
            dropped = false;
        }
        if (!connected) {
            return;
        }
        BluetoothGattCallback callback = shadowOf(current).getGattCallback();
        byte[] notify = data.getDescriptor(CCCD).getValue();
        boolean notifying = notify != null && notify.length > 0 && notify[0] == 0x01;
        if (isMeasuring() && notifying && callback != null) {
            for (int i = 0; i < packetsPerTick; i++) {
                data.setValue(packet());
                callback.onCharacteristicChanged(current, data);
                packetsSent++;
            }
        }
    }

    private byte[] packet() {
        byte[] packet = new byte[57];
        packet[0] = (byte) sequence;
        packet[1] = (byte) (sequence >> 8);
        sequence = (sequence + 1) & 0xffff;
        packet[2] = (byte) battery;
        packet[3] = (byte) 128;
        packet[4] = (byte) 128;
        packet[5] = (byte) 192;
        int first = sample(sampleIndex++);
        packet[6] = (byte) first;
        packet[7] = (byte) (first >> 8);
        lastSample = first;
        for (int k = 1; k < 50; k++) {
            int delta = Math.max(-128, Math.min(127, sample(sampleIndex++) - lastSample));
            packet[7 + k] = (byte) delta;
            lastSample += delta;
        }
        return packet;
    }

    private int sample(long n) {
        return sample(n, heartRate);
    }

    /** the synthetic ECG in ADC units (81.24 per mV): P, QRS and T waves at heartRate beats a minute */
    public static int sample(long n, int heartRate) {
        double period = 60.0 / heartRate;
        double t = (n / RATE) % period;
        double mv = wave(t, 0.10, 0.025, 0.15) + wave(t, 0.20, 0.010, -0.10) + wave(t, 0.22, 0.012, 1.2)
                + wave(t, 0.24, 0.010, -0.25) + wave(t, 0.45, 0.040, 0.30);
        return (int) Math.round(mv * 81.24);
    }

    private static double wave(double t, double centre, double width, double height) {
        double x = (t - centre) / width;
        return height * Math.exp(-x * x);
    }
}
