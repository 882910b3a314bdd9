/*
 * Drives one Bluetooth ECG device and registers itself as both the state and the data receiver of
 * the DeviceActionHandle that connect obtains. connect, startMeasure, stopMeasure and disconnect
 * each check mState when they are called and either return a call with a fixed answer or a call
 * whose execute runs a blocking action through DispatchUtils and updates mState, mHandle,
 * mUseScenario and mConfig on success. When a session ends, doStopSuccess either starts automatic
 * reconnection (timer scenario not yet stopped) or closes the scenario and sends a result code to
 * the data listener.
 */
package com.zenletro.device;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.zenletro.SdkApp;
import com.zenletro.bluetooth.Bluetooth4_0ConnectAction;
import com.zenletro.bluetooth.action.BluetoothDisconnectAction;
import com.zenletro.bluetooth.action.ECGDataProcessAction;
import com.zenletro.bluetooth.action.ECGDeviceAutoConnectAction;
import com.zenletro.bluetooth.action.ECGStartAction;
import com.zenletro.bluetooth.action.ECGStopAction;
import com.zenletro.device.factory.ScanDeviceInfo;
import com.zenletro.dispatch.DispatchTask;
import com.zenletro.dispatch.DispatchUtils;
import com.zenletro.dispatch.MedCall;
import com.zenletro.dispatch.MedCallBack;
import com.zenletro.dispatch.MedResult;
import com.zenletro.dispatch.SimpleMedCall;
import com.zenletro.handle.DeviceActionHandle;
import com.zenletro.listener.ECGDeviceDataListener;
import com.zenletro.listener.MedDeviceStateListener;
import com.zenletro.model.ECGData;
import com.zenletro.model.EcgConfig;
import com.zenletro.model.EcgDataTransmitted;
import com.zenletro.scenario.ECGDeviceUseScenario;
import com.zenletro.scenario.ECGTimerUseScenario;
import com.zenletro.utils.SupportedDevice;

import io.reactivex.schedulers.Schedulers;

//实便携式心电设备的处理类
public class RealECGDevice implements ECGDevice, MedDeviceStateListener, ECGDeviceDataListener {


    private BluetoothDevice mDevice;
    /**
     * Obtained by connect; it is null while disconnected and is destroyed and cleared on every
     * transition to DISCONNECTED.
     */
    private DeviceActionHandle mHandle;

    private ScanDeviceInfo mDeviceInfo;
    /**
     * Starts as DISCONNECTED, so the guard in connect lets the first connection through.
     */
    private int mState = DISCONNECTED;
    private MedDeviceStateListener mDeviceStateListener;
    private ECGDeviceDataListener mDeviceDataListener;

    /**
     * Last positive heart rate seen in transmitted data; reset to 0 on disconnect.
     */
    private int mHeartRate;

    private ECGDeviceUseScenario mUseScenario ;//测量使用场景
    /**
     * Holds the reconnect window and a stop flag; the flag is false only between a successful
     * start and a stop, and doStopSuccess reads it to choose between reconnecting and finishing.
     */
    private EcgConfig mConfig;



    public RealECGDevice(BluetoothDevice device, ScanDeviceInfo info) {
        mDevice = device;
        mDeviceInfo = info;
        getDeviceInfo().setMaxScan(false);
        // The reconnect time is multiplied by 60 000, e.g. 5 becomes 300 000; the long cast makes
        // the multiplication 64-bit so large settings do not overflow int.
        mConfig = new EcgConfig(((long) SdkApp.getReconnectTime() * 60 * 1000));
        mConfig.setStop(true);
    }

    @Override
    public MedCall<String> queryDeviceVersion() {

        return null;
    }

    @Override
    public MedCall<Boolean> startMeasure() {
        // The state guard runs when the call is created, not when it executes; a rejected start
        // yields false with the message.
        if (mState == MEASURING) {
            return createCallByErrorMessage(false, "设备已经开始测量");
        }
        return new SimpleMedCall<Boolean>() {
            @Override
            public MedResult<Boolean> execute() {
                MedResult<Boolean> result = DispatchUtils.performSyncAction(new ECGStartAction(mHandle));
                // Only a true result moves the device into measuring through doStartSuccess.
                if (result.getReturnData()) {
                    doStartSuccess();
                }
                return result;
            }
        };
    }

    @Override
    public MedCall<Boolean> stopMeasure() {

        // A timer session whose link is already lost has nothing to send the stop to, so it is
        // finished locally; setting the stop flag first makes doStopSuccess finish the session
        // instead of reconnecting, and the call reports true with an empty message.
        if (mUseScenario instanceof ECGTimerUseScenario && mState == DISCONNECTED) {
            //当前设备已经断开连接
            getDeviceInfo().setMaxScan(false);
            mConfig.setStop(true);
            doStopSuccess();
            return createCallByErrorMessage(true, "");
        }

        // CONNECTED means no measurement is running; DISCONNECTED without a timer scenario falls
        // through and still sends the stop action.
        if (mState == CONNECTED) {
            return createCallByErrorMessage(false, "设备已停止");
        }
        return new SimpleMedCall<Boolean>() {
            @Override
            public MedResult<Boolean> execute() {

                MedResult<Boolean> result = DispatchUtils.performSyncAction(new ECGStopAction(mHandle));

                if (result.getReturnData()) {
                    getDeviceInfo().setMaxScan(false);
                    // The stop flag is set before doStopSuccess so it takes the finishing branch,
                    // and the state becomes CONNECTED before results are produced.
                    mConfig.setStop(true);
                    onStateChange(CONNECTED);
                    doStopSuccess();
                }
                return result;
            }
        };
    }


    //首次连接设备
    @Override
    public MedCall<Boolean> connect() {
        // Any state other than DISCONNECTED, including MEASURING, rejects the connect.
        if (mState != DISCONNECTED) {
            return createCallByErrorMessage(false, "设备已连接");
        }
        return new SimpleMedCall<Boolean>() {
            @Override
            public MedResult<Boolean> execute() {
                MedResult<DeviceActionHandle> result = DispatchUtils.performSyncAction(new Bluetooth4_0ConnectAction(RealECGDevice.this, 1));
                mHandle = result.getReturnData();
                if (mHandle != null) {
                    Log.e("dfth_sdk", "创建socket成功");
                    // Registering here routes the handle's data and state events into
                    // onDataChanged and onStateChange below.
                    mHandle.bindDataChange(RealECGDevice.this);
                    mHandle.bindStateChange(RealECGDevice.this);
                    onStateChange(CONNECTED);
                }
                // Success is derived only from whether a handle was obtained, and the error code
                // is set to 0 in either case.
                MedResult<Boolean> callResult = new MedResult<>(mHandle != null, result.getErrorMessage());
                callResult.setErrorCode(0);
                return callResult;
            }
        };
    }


    @Override
    public MedCall<Boolean> disconnect() {
        if (mState == DISCONNECTED) {
            return createCallByErrorMessage(false, "设备已断开");
        }
        return new SimpleMedCall<Boolean>() {
            @Override
            public MedResult<Boolean> execute() {
                MedResult<Boolean> medResult = DispatchUtils.performSyncAction(new BluetoothDisconnectAction(mHandle));
                if (medResult.getReturnData()) {
                    if (mHandle != null) {
                        mHandle.destroy();
                    }

                    // Clearing the handle after destroying it keeps onStateChange from destroying
                    // it a second time.
                    mHandle = null;
                    // runs the stop logic (doStopSuccess) once
                    onStateChange(DISCONNECTED);

                }
                return medResult;
            }
        };

    }


    @Override
    public String getMacAddress() {
        return mDevice.getAddress();
    }

    @Override
    public String getDeviceName() {
        return mDevice.getName();
    }

    @Override
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    @Override
    public void bindStateListener(MedDeviceStateListener deviceStateListener) {
        mDeviceStateListener = deviceStateListener;
    }


    @Override
    public void unBindDataListener() {
        mDeviceDataListener = null;
    }

    @Override
    public int getDeviceState() {
        return mState;
    }

    @Override
    public void setDevice(BluetoothDevice newDevice) {
        mDevice = newDevice;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void bindUserId(String userId) {

    }

    //开始测量成功后，创建测量场景并开始接收数据
    private void doStartSuccess() {
        if (mUseScenario == null) {
            // An existing scenario, for example one kept across a timer-mode reconnect, is reused,
            // and measureStart is not called again for it.
            mUseScenario = new ECGTimerUseScenario(this);
            mUseScenario.measureStart();
        }
        if (mHandle != null) {
            // Enabling notifications on this characteristic starts the data events that reach
            // onDataChanged.
            mHandle.notifyData(SupportedDevice.BLUE_CHARACTERISTIC_UUID);
        }
        getDeviceInfo().setMaxScan(false);
        // From here on a disconnect makes doStopSuccess reconnect instead of ending the session.
        mConfig.setStop(false);
        onStateChange(MEASURING);
    }

    private void doStopSuccess() {
        if (mUseScenario == null) return;
        // The reconnect branch keeps mUseScenario, which is what makes isReconnect return true
        // while disconnected.
        if (mUseScenario instanceof ECGTimerUseScenario && !mConfig.isStop()) {
            //定时模式且未停止测量，设备自动重新连接
            DispatchUtils.performAsyncAction(new ECGDeviceAutoConnectAction(Integer.MAX_VALUE, this, mConfig), Schedulers.newThread());
        } else {
            // Detaching the scenario first means a repeated call returns at the null check, so
            // each session is reported once.
            ECGDeviceUseScenario scenario = mUseScenario;
            mUseScenario = null;
            long start = scenario.getProcessor().getStartTime();
            int result = ECG_DATA_NORMAL;
            // Example: a session started 45 s ago gives LESS_TIME; after 90 s with 8 heart counts
            // it gives INVALID_DATA; after 90 s with 12 counts it gives NORMAL.
            if (System.currentTimeMillis() - start < 60 * 1000) {
                result = ECG_DATA_LESS_TIME;
            } else if (scenario.getProcessor().getEcgHeartCount() < 10) {
                result = ECG_DATA_INVALID_DATA;
            }
            if (result == ECG_DATA_NORMAL) {
                // Only a normal session runs the scenario's stop action, and its ECGData is
                // forwarded with ECG_DATA_NORMAL.
                DispatchUtils.performAsyncAction(scenario.measureStop(), new MedCallBack<ECGData>() {
                    @Override
                    public void onResponse(MedResult<ECGData> callResult) {
                        onResultData(callResult.getReturnData(), ECG_DATA_NORMAL);
                    }
                });
            } else {
                // a session that is not kept must not leave the algorithm recording into its files
                scenario.getProcessor().ecgMeasureDiscard();
                // Copied into an effectively final local so the anonymous task can capture it.
                int finalResult = result;
                DispatchUtils.performMainThread(new DispatchTask() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onResultData(null, finalResult);
                    }
                });
            }
        }

    }

    /**
     * Builds a call that performs no device action and returns the given value and message; used
     * for state-guard rejections and the local timer stop.
     */
    private <T> MedCall<T> createCallByErrorMessage(T t, String errorMessage) {
        return new SimpleMedCall<T>() {
            @Override
            public MedResult<T> execute() {
                MedResult<T> result = new MedResult<>(t, errorMessage);
                return result;
            }
        };
    }


    @Override
    public void onStateChange(int newState) {
        // The new state is stored before cleanup and before the listener is notified.
        mState = newState;

        // DISCONNECTED may come from the handle or from disconnect; either way the handle is
        // released, the heart rate is zeroed, and doStopSuccess decides between reconnecting and
        // reporting.
        if (newState == DISCONNECTED) {
            if (mHandle != null) {
                mHandle.destroy();
            }
            mHeartRate=0;
            mHandle = null;
            doStopSuccess();
        }
        if (mDeviceStateListener != null) {
            // The state travels inside the task, so the listener receives this value even if
            // mState changes before the task runs.
            DispatchUtils.performMainThread(new DispatchTask<Integer>(newState) {
                @Override
                public void accept(Integer aState) throws Exception {
                    mDeviceStateListener.onStateChange(aState);
                }
            });
        }
    }


    @Override
    public void onBatteryChanged(int level) {

    }


    @Override
    public void onDataChanged(final EcgDataTransmitted newDataTransmitted) {
        // Data arriving outside a session is ignored.
        if (mUseScenario == null) return;
        final ECGDataProcessAction action = mUseScenario.dataHandle(newDataTransmitted);
        // The scenario may return null to skip a packet.
        if (action == null) return;
        action.run();
        // Only positive readings replace the stored heart rate, so a packet carrying 0 keeps the
        // previous value.
        if (newDataTransmitted.getHeartRate() > 0) {
            mHeartRate = newDataTransmitted.getHeartRate();
        }
        // Processing at action.run happens regardless; forwarding to the UI listener happens only
        // when the screen is on or the flag is set.
        if (SdkApp.isScreenOn() || SdkApp.SCREEN_TRANSFORM_DATA) {
            DispatchUtils.performMainThread(new DispatchTask() {
                @Override
                public void accept(Object o) throws Exception {
                    // The listener is read when the task runs on the main thread, so unbinding
                    // before that drops the update.
                    if (mDeviceDataListener != null && action.getReturnData() != null) {
                        mDeviceDataListener.onDataChanged((EcgDataTransmitted)action.getReturnData());
                    }
                }
            });
        }
    }

    @Override
    public void onResultData(ECGData ecgData, int testResultCode) {
        if (mDeviceDataListener != null) {
            mDeviceDataListener.onResultData(ecgData, testResultCode);
        }
    }

    @Override
    public void bindDataListener(ECGDeviceDataListener deviceDataListener) {
        mDeviceDataListener = deviceDataListener;
    }

    @Override
    public boolean isReconnect() {
        // True only after the reconnect branch of doStopSuccess: the device is disconnected but
        // the timer scenario is still held.
        if (mState == RealECGDevice.DISCONNECTED && mUseScenario != null && mUseScenario instanceof ECGTimerUseScenario)
            return true;
        return false;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

    @Override
    public ScanDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }



    @Override
    public int getHeartRate() {
        // Returns 0 before any positive reading and after a disconnect.
        return mHeartRate;
    }

}
