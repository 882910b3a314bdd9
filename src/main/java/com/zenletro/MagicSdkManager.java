/*
 * Lazily created singleton that starts the SDK once and hands out its device factory.
 */
package com.zenletro;

import android.content.Context;

import com.zenletro.device.factory.DeviceFactory;
import com.zenletro.device.factory.RealDeviceFactory;

public class MagicSdkManager {

    private static MagicSdkManager sManager;

    private DeviceFactory mFactory;

    private MagicSdkManager() {

    }

    public static MagicSdkManager getManager() {
        if (null == sManager) sManager = new MagicSdkManager();
        return sManager;
    }

    /**
     * The null check on SdkApp's context gates both steps, so later calls, even with another
     * context, change nothing; getDeviceFactory returns null before this has run.
     */
    public void onInit(Context context) {
        if (null == SdkApp.getContext()) {
            SdkApp.init(context);
            mFactory = new RealDeviceFactory();
        }
    }

    public DeviceFactory getDeviceFactory() {
        return mFactory;
    }
}
