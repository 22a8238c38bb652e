/*
 * A React Native module, exposed as FCTDeviceInfoManager, that answers JavaScript requests for the
 * device ID and the device name. Each request invokes the given callback once with the string from
 * DeviceUtils.
 */
package com.torverex.deviceinfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.utils.DeviceUtils;

public class FCTDeviceInfoManager extends ReactContextBaseJavaModule{

    private static final String TAG = "FCTDeviceInfoManager";

    /**
     * Used by getDeviceID, which passes it to DeviceUtils; getDeviceName needs no context.
     */
    private ReactApplicationContext mContext;

    public FCTDeviceInfoManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void getDeviceID(Callback callback) {
        // A null callback skips the lookup entirely, so nothing is sent back.
        if (callback != null) {
            String deviceID = DeviceUtils.getDeviceID(mContext);
            callback.invoke(deviceID);
        }
    }

    @ReactMethod
    public void getDeviceName(Callback callback) {
        if (callback != null) {
            String deviceName = DeviceUtils.getDeviceName();
            callback.invoke(deviceName);
        }
    }
}
