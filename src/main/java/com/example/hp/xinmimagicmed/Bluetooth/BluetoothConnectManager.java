/*
 * Keeps a single GATT connection to one BLE device for a background service and turns GATT
 * callbacks into broadcast intents. A connection goes connectDevice, then onConnectionStateChange,
 * then an MTU request, then service discovery, with a broadcast at each stage. Incoming
 * characteristic values either go straight to the monitor control (ECG) or are broadcast with
 * their value and UUIDs. Connection state and the OTA exit-bootloader flag are shared between
 * caller threads and the GATT callback thread, and both lock on the callback object. init must run
 * before getManager returns anything other than null.
 */
package com.example.hp.xinmimagicmed.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Service.BluetoothLeService;
import com.example.hp.xinmimagicmed.bluetoothle.BlueUUIDS;
import com.example.hp.xinmimagicmed.mgcmonitor.MagitorMonitorControl;
import com.zenletro.protocol.parser.MagitorMonitorDataParser;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.List;

public class BluetoothConnectManager {

    /**
     * Holds one of the two constants below, whose values match BluetoothProfile's disconnected (0)
     * and connected (2) codes.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 2;
    /**
     * Used as the MTU requested right after connecting.
     */
    private static final int MAX_PACKET_SIZE = 512;
    /**
     * Number of extra write attempts allowed after the first failed OTA write.
     */
    private static final int MAX_CHARACTERISTIC_RETRIES = 20;
    private MagitorMonitorDataParser mMagitorMonitorDataParser;
    private BluetoothGatt mBluetoothGatt;
    private final BluetoothLeService mService;
    /**
     * Created once by init and handed out by getManager.
     */
    private static BluetoothConnectManager sManager;
    private BluetoothAdapter mAdapter;
    private String mBluetoothDeviceAddress;
    private String mBluetoothDeviceName;
    /**
     * Signal level from 1 to 4 set by onReadRemoteRssi, and 0 before the first RSSI result.
     */
    private int mRemoteRSSI;
    // OTA 过程中退出引导的命令需要特殊处理
    private boolean mOtaExitBootloaderCmdInProgress;

    /**
     * Holds index ECG records of 57 bytes each, stored back to back and drained before the next
     * live ECG packet is forwarded.
     */
    private final byte[] ecgDataArray=new byte[1000*17+100];
    private int index;
    /**
     * Scratch buffer for one 57-byte record copied out of ecgDataArray.
     */
    private final byte[] ecgData=new byte[57];

    private BluetoothConnectManager(BluetoothLeService service) {
        this.mService = service;
        mMagitorMonitorDataParser=new MagitorMonitorDataParser();
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Later calls do nothing, so a second service passed in is ignored and the first one keeps
     * receiving broadcasts.
     */
    public static void init(BluetoothLeService service) {
        if (sManager==null)
            sManager=new BluetoothConnectManager(service);
    }

    public static BluetoothConnectManager getManager(){
        return sManager;
    }

    public int getRemoteRSSI(){
        return mRemoteRSSI;
    }

    public int getConnectionState(){
        return mConnectionState;
    }

    /**
     * Called from onConnectionStateChange while holding the callback lock, so an OTA write cannot
     * change the shared flag during the MTU request.
     */
    public void exchangeGattMtu(BluetoothGatt gatt, int mtuSize) {

        boolean status = false;
        int attempt = 5;
        // Up to 5 requestMtu calls, stopping at the first one accepted. When none is sent or
        // accepted, onMtuChanged never fires, so services are discovered here.
        while (!status && attempt > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                status = gatt.requestMtu(mtuSize);
            }
            attempt--;
        }
        if (!status) {
            gatt.discoverServices();
        }
    }

    // 连接到GATT服务
    private final BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        // Shared by all callbacks and overwritten on each connection change.
        String intentAction;

        //连接状态改变
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Transitional states such as connecting are ignored, and the status code is not
            // checked.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
                synchronized (mBluetoothGattCallback) {
                    mConnectionState = STATE_CONNECTED;
                    // Services are found later, in onMtuChanged or in exchangeGattMtu's fallback,
                    // not here.
                    exchangeGattMtu(gatt, MAX_PACKET_SIZE);
                }
                sendBroadcast(intentAction);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
                synchronized (mBluetoothGattCallback) {
                    mConnectionState = STATE_DISCONNECTED;

                }
                sendBroadcast(intentAction);
            }
        }

        // 当 GATT服务的描述被发现，正常返回 GATT_SUCCESS
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendBroadcast("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
            }
        }

        // 读取描述GATT 服务下的特征值
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastNotifyUpdate(characteristic);
            }
        }

        // 当通过写描述向服务中写数据，该函数中回调写的结果
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            boolean isOtaWrite;
            // Reads and clears the flag in one locked step, so only the first write result after
            // an exit command is reported and later writes produce no broadcast.
            synchronized (mBluetoothGattCallback) {
                isOtaWrite = mOtaExitBootloaderCmdInProgress;
                if (mOtaExitBootloaderCmdInProgress) {
                    mOtaExitBootloaderCmdInProgress = false;
                }
            }

            if (isOtaWrite) {
                onOtaExitBootloaderComplete(status);
            }
        }

        // 当读取server中的数据通知（即notify或indicate）
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            broadcastNotifyUpdate(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Broadcasts success or failure for every descriptor write, which makes it the result
            // of setCharacteristicNotification.
            Intent intent;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                intent = new Intent(BluetoothLeService.ACTION_WRITE_SUCCESS);
                mService.sendBroadcast(intent);
            } else {
                intent = new Intent(BluetoothLeService.ACTION_WRITE_FAILED);
                mService.sendBroadcast(intent);
            }
        }

        // 当设置MTU完成后进行GATT服务的查找
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Runs whether or not the MTU change succeeded, so discovery always follows an
            // accepted request.
            gatt.discoverServices();
        }

        // 当读取到设备的RSSI
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Example values: -55 gives 4, -65 gives 3, -75 gives 2, and -80 gives 1 because -80
            // is not above -80.
            if (rssi > -60) mRemoteRSSI = 4;
            else if (-70 < rssi && rssi <= -60) mRemoteRSSI = 3;
            else if (-80 < rssi && rssi <= -70) mRemoteRSSI = 2;
            else mRemoteRSSI = 1;
        }
    };

    //发送广播的定义，说明连接是否成功。
    private void sendBroadcast(String action) {
        final Intent intent = new Intent(action);
        mService.sendBroadcast(intent);
    }

//接收数据时的定义
    private void broadcastNotifyUpdate(final BluetoothGattCharacteristic characteristic) {
        // Every non-ECG value ends up in this intent, including UUIDs none of the branches below
        // recognise.
        final Intent intent = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        //存储数据的包
        final Bundle extras = new Bundle();
        //提到更新 UI的特征值
        extras.putByteArray("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE", characteristic.getValue());
        extras.putString("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_UUID_VALUE", characteristic.getUuid().toString());
        extras.putInt("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_INSTANCE_VALUE", characteristic.getInstanceId());
        extras.putString("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_UUID_VALUE", characteristic.getService().getUuid().toString());
        extras.putInt("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_INSTANCE_VALUE", characteristic.getService().getInstanceId());
        // ECG 数据直接交给监测控制，不发送广播
        if (characteristic.getUuid().equals(BlueUUIDS.BLUE_CHARACTERISTIC_UUID)) {
            // For example, index 2 sends bytes 0–56 and then 57–113 with the flag false, after
            // which the live packet is sent with the flag true.
            if(index!=0){
                for(int i=0;i<index;i++){
                    System.arraycopy(ecgDataArray,i*57,ecgData,0,57);
                    MagitorMonitorControl.sendData(mMagitorMonitorDataParser.BlueDataParser(ecgData),mRemoteRSSI,false);
                }
                index=0;
            }
            MagitorMonitorControl.sendData(mMagitorMonitorDataParser.BlueDataParser(characteristic.getValue()),mRemoteRSSI,true);
            return;
        }

        else if (characteristic.getUuid().equals(BlueUUIDS.FIRMWARE_REVISION_UUID)) {
            // Firmware revision and battery level are read as strings from offset 0.
            extras.putString("FirwareVersion", characteristic.getStringValue(0));
        } else if (characteristic.getUuid().equals(BlueUUIDS.BATTERY_LEVEL)) {
            extras.putString("Battery level", characteristic.getStringValue(0));
        } else if (characteristic.getUuid().equals(BlueUUIDS.UUID_OTA_UPDATE_CHARACTERISTIC)) {
            Logger.i("OTA Data avaliable");
            // OTA values go out twice: once under this OTA action, and once more under the generic
            // action after the branch chain.
            final Intent otaIntent = new Intent("com.example.bluetooth.le.ACTION_OTA_DATA_AVAILABLE");
            otaIntent.putExtras(extras);
            mService.sendBroadcast(otaIntent);
        } else if (characteristic.getUuid().equals(BlueUUIDS.BLUE_CMD_UUID)) {
            Logger.i("命令状态读取成功");
            extras.putByteArray("Command", characteristic.getValue());

        }

        intent.putExtras(extras);
        mService.sendBroadcast(intent);
    }

    //OTA升级后退出
    private void onOtaExitBootloaderComplete(int status) {
        Bundle b = new Bundle();
        // The GATT status is narrowed to one byte, so GATT_SUCCESS (0) arrives as {0}.
        b.putByteArray("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE", new byte[] {
                (byte) (status)
        });
        final Intent intent = new Intent("com.example.bluetooth.le.ACTION_OTA_DATA_AVAILABLE");
        intent.putExtras(b);
        mService.sendBroadcast(intent);
    }
//连接设备
    public boolean connectDevice(String address, String name) {
        if (mAdapter == null || address == null) {
            return false;
        }
        final BluetoothDevice device = mAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.i("获取设备失败");
            return false;
        }

        //复用已有的连接
        if (mBluetoothGatt != null && address.equals(mBluetoothDeviceAddress)) {
            Logger.i("Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                return false;
            }
        }
        // The old handle is closed before a new connectGatt.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = null;

        //连接上设备,建造链接
        mBluetoothGatt = device.connectGatt(mService, false, mBluetoothGattCallback);
        Logger.i("Trying to create a new connection.");

        if (mBluetoothGatt == null) {
            Logger.i("mBluetoothGatt  = null");
            return false;
        }

        //刷新内存
        refreshDeviceCache(mBluetoothGatt);
        // Address and name are stored only after a handle exists, and reconnect relies on them.
        mBluetoothDeviceAddress = address;
        mBluetoothDeviceName = name;
        return true;
    }

    private boolean refreshDeviceCache(final BluetoothGatt gatt) {
        try {
            // The hidden refresh method is found by reflection. getMethod throws instead of
            // returning null when it is absent, so that case ends in the catch and returns false.
            final Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                final boolean success = (Boolean) refresh.invoke(gatt);
                return success;
            }
        } catch (Exception e) {
            Logger.i("An exception occured while refreshing device");
        }
        return false;
    }

    //关闭GATT
    public boolean disconnect() {
        // Calling this with no handle does nothing and still returns true.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            // after close() no "disconnected" callback arrives: announce it here unless it already came
            if (mConnectionState != STATE_DISCONNECTED) {
                mConnectionState = STATE_DISCONNECTED;
                sendBroadcast("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            }
        }
        return true;
    }

    public void reconnect() {
        disconnect();
        // TextUtils.isEmpty also covers null, so no connection is attempted before the first
        // successful connectDevice.
        if (!TextUtils.isEmpty(mBluetoothDeviceAddress))
            connectDevice(mBluetoothDeviceAddress, mBluetoothDeviceName);
    }

    //返回所有可获取的序列
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null rather than an empty list when there is no connection.
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    //启用特征值设定
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null)
            return false;
        if (enabled) {
            // The characteristic must have at least one descriptor, or get(0) throws. The first
            // descriptor is assumed to be the notification configuration one.
            BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // If the descriptor write cannot be queued, the method returns false before enabling
            // local notification delivery.
            if (!mBluetoothGatt.writeDescriptor(descriptor))
                return false;
        } else {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            if (!mBluetoothGatt.writeDescriptor(descriptor))
                return false;
        }
        return mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    //读取特征
    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        return mBluetoothGatt.readCharacteristic(characteristic);
    }

    //写入数据到特征
    public final boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }

        int charaProp = characteristic.getProperties();
        // Example: a read-only characteristic (0x02) masked with WRITE|WRITE_NO_RESPONSE
        // (0x08|0x04) gives 0, so it is rejected without any GATT call.
        if ((charaProp & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) == 0) {
            return false;
        }
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    //读取gatt描述
    public void readDescriptor(final BluetoothGattDescriptor descriptor) {
        if (mBluetoothGatt == null) return;
        // Fire-and-forget: there is no return value, and nothing happens without a connection.
        mBluetoothGatt.readDescriptor(descriptor);
    }

//向OTA字符写入命令
    public void writeOTABootLoaderCommand(BluetoothGattCharacteristic otaCharacteristic,
                                          byte[] value, boolean isExitBootLoader) {
        // The flag is set inside the same lock that onCharacteristicWrite takes, so the callback
        // for this write cannot check the flag before it is raised.
        synchronized(mBluetoothGattCallback) {
            writeOTABootLoaderCommand(otaCharacteristic, value);
            if (isExitBootLoader) {
                mOtaExitBootloaderCmdInProgress = true;
            }
        }
    }
    //写入蓝牙启动时的命令
    public void writeOTABootLoaderCommand(BluetoothGattCharacteristic otaCharacteristic,
                                          byte[] value) {
        // Computed before the connection check only to be logged after the write loop.
        String hexValue = Utils.ByteArraytoHex(value);
        if (mBluetoothGatt == null) {
            return;
        }
        int maxRetries;
        //OTA
        otaCharacteristic.setValue(value);

        maxRetries = MAX_CHARACTERISTIC_RETRIES;
        boolean result = false;
        do {
            // Default write type means the device acknowledges each write, which is what triggers
            // onCharacteristicWrite.
            otaCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            result = mBluetoothGatt.writeCharacteristic(otaCharacteristic);
            if (!result) {
                try {
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (!result && maxRetries-- > 0);
        Logger.i(hexValue);
    }

}
