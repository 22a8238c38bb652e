/*
 * Exposes VPN setup, login, cancel, logout and status queries to React Native JavaScript, and
 * delegates the work to the VPNHelper singleton. Each call that takes a JS callback wraps it in a
 * new VPNEventDispatcher and installs it on the helper. Only then is the SDK work posted to the
 * current Activity's UI thread, so the helper's later asynchronous results reach that callback.
 * vpnInitWithParams registers this module as the helper's event listener and stores the host, so
 * JS should call it before vpnLogin. When the host is destroyed, the SDK is torn down through the
 * helper.
 */
package com.torverex.vpn;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class FCTVpnManager extends ReactContextBaseJavaModule implements VpnEventListener, LifecycleEventListener {

    private static final String TAG = "FCTVpnManager";

    public FCTVpnManager(ReactApplicationContext reactContext) {
        super(reactContext);

        // This registration makes onHostDestroy fire, which shuts the VPN down.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name in NativeModules.
        return TAG;
    }

    @Override
    @javax.annotation.Nullable
    public Map<String, Object> getConstants() {
        // Each callback result code is keyed by its name from getCodeName, so JS can compare the
        // result field of a callback payload against these constants.
        final Map<String, Object> constants = new HashMap<>();

        constants.put(VPNEventDispatcher.getCodeName(VPNEventDispatcher.VpnCallbackResultInitFail), VPNEventDispatcher.VpnCallbackResultInitFail);
        constants.put(VPNEventDispatcher.getCodeName(VPNEventDispatcher.VpnCallbackResultAuthFail), VPNEventDispatcher.VpnCallbackResultAuthFail);
        constants.put(VPNEventDispatcher.getCodeName(VPNEventDispatcher.VpnCallbackResultNone), VPNEventDispatcher.VpnCallbackResultNone);
        constants.put(VPNEventDispatcher.getCodeName(VPNEventDispatcher.VpnCallbackResultInitSucc), VPNEventDispatcher.VpnCallbackResultInitSucc);
        constants.put(VPNEventDispatcher.getCodeName(VPNEventDispatcher.VpnCallbackResultAuthSucc), VPNEventDispatcher.VpnCallbackResultAuthSucc);
        constants.put(VPNEventDispatcher.getCodeName(VPNEventDispatcher.VpnCallbackResultAuthCancel), VPNEventDispatcher.VpnCallbackResultAuthCancel);
        constants.put(VPNEventDispatcher.getCodeName(VPNEventDispatcher.VpnCallbackResultLogOut), VPNEventDispatcher.VpnCallbackResultLogOut);
        constants.put(VPNEventDispatcher.getCodeName(VPNEventDispatcher.VpnCallbackResultOther), VPNEventDispatcher.VpnCallbackResultOther);

        // These status names are for comparing with the integer that getVpnStatus passes to its
        // callback.
        constants.put("VpnStatusErrThread", 7);
        constants.put("VpnStatusExiting", 6);
        constants.put("VpnStatusIniting", 1);
        constants.put("VpnStatusInitOk", 2);
        constants.put("VpnStatusLogining", 3);
        constants.put("VpnStatusLogout", 8);
        constants.put("VpnStatusOk", 5);
        constants.put("VpnStatusQueryErr", 10);
        constants.put("VpnStatusRelogin", 4);
        constants.put("VpnStatusTimeOut", 9);
        constants.put("VpnStatusUnstart", 0);

        return constants;
    }

    @ReactMethod
    public void vpnInitWithParams(final String host, final int port, Callback callback) {
        // The listener and the init dispatcher are set before the UI-thread post, so any SDK
        // result that arrives finds them in place.
        VPNHelper.getInstance().setEventListener(this);
        VPNEventDispatcher initDispatcher = new VPNEventDispatcher(callback);
        VPNHelper.getInstance().setInitEventDispatcher(initDispatcher);
        // getCurrentActivity returns null when no Activity is attached; the init callback then
        // gets an init failure at once.
        final Activity context = getCurrentActivity();

        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Host and port are stored before initSDK, because fireLogin later resolves
                    // urlHost and reads urlPort on a worker thread.
                    VPNHelper.getInstance().setHost(host, port);
                    VPNHelper.getInstance().initSDK(context.getApplication(), context);
                }
            });
        } else {
            initDispatcher.dispatchEvent(VPNEventDispatcher.VpnCallbackResultInitFail);
        }
    }

    @ReactMethod
    public void vpnLogin(final String user, final String password, Callback callback) {
        VPNEventDispatcher loginDispatcher = new VPNEventDispatcher(callback);
        VPNHelper.getInstance().setLoginEventDispatcher(loginDispatcher);
        // When there is no current Activity, nothing is posted and this callback is never invoked.
        final Activity activity = getCurrentActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VPNHelper.getInstance().doLogin(activity, user, password);
                }
            });
        }
    }

    @ReactMethod
    public void vpnCancelLogin() {
        // This call takes no callback; the cancel result goes to the login and init dispatchers
        // that were installed earlier.
        final Activity activity = getCurrentActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VPNHelper.getInstance().doCancelLogin();
                }
            });
        }
    }

    @ReactMethod
    public void vpnLogout(Callback callback) {
        VPNEventDispatcher logoutDispatcher = new VPNEventDispatcher(callback);
        // The logout dispatcher is replaced before the post, because doLogout or the SDK's later
        // logout result answers through it.
        VPNHelper.getInstance().setLogoutEventDispatcher(logoutDispatcher);
        final Activity activity = getCurrentActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VPNHelper.getInstance().doLogout();
                }
            });
        }
    }

    @ReactMethod
    public void getVpnStatus(Callback callback) {
        // The answer is synchronous: the SDK's queried status, or 0 when no SDK instance is
        // available.
        if (callback != null)
            callback.invoke(VPNHelper.getInstance().getStatus());
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Cancels login, logs out and quits the SDK, then drops the helper singleton so the next
        // getInstance starts with a fresh helper.
        VPNHelper.getInstance().doDestroy();
    }

    @Override
    public void sendEvent(String eventName, @Nullable WritableMap params) {
        // Emits on the device event emitter, where JS subscribes by eventName.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
