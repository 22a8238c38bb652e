/*
 * Provides a React Native module that forwards JS register and unregister calls, with their
 * callbacks and user string, to the static IFPushManager. It also ties that manager to the host
 * lifecycle. Each resume clears the badge count, and the first resume checks the launching intent
 * for a clicked Xiaomi push message. Intents delivered later are checked through onNewIntent.
 * checkNeedShowMessage tells JS whether clicked messages are queued, then attaches the context and
 * replays them. Host destroy detaches the context, so clicks that come in afterwards are queued
 * again.
 */
package com.torverex.push;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.IFLogger;
import com.torverex.push.badge.IFBadgeManager;
import com.torverex.push.receiver.IFXiaomiMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;

public class FCTPushManager extends ReactContextBaseJavaModule implements LifecycleEventListener, ActivityEventListener {

    private static final String TAG = "FCTPushManager";

    /**
     * Keeps the launch-intent check to one run per module instance.
     */
    private boolean hasCheckedPushOnStartup = false;

    public FCTPushManager(ReactApplicationContext context) {
        super(context);
        context.addLifecycleEventListener(this);
        context.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void registerPush(String userString, Callback callback) {
        // The callback and user are set first because registerPush reads both.
        IFPushManager.setRegisterCallback(callback);
        IFPushManager.setCurrentUserStr(userString);
        IFPushManager.registerPush(getReactApplicationContext());
    }

    @ReactMethod
    public void unregisterPush(Callback callback) {
        IFPushManager.setUnregisterCallback(callback);
        IFPushManager.unregisterPush(getReactApplicationContext());
    }


    @Override
    public void onHostResume() {

        IFBadgeManager.removeCount(getCurrentActivity());

        // Later resumes would see the same launch intent and deliver its message again.
        if (!hasCheckedPushOnStartup) {
            hasCheckedPushOnStartup = true;
            // 检查是否通过点击通知启动
            checkMiPushOnMessageClicked(getCurrentActivity().getIntent());
        }
    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        IFPushManager.doDestroy();
    }


    @ReactMethod
    public void checkNeedShowMessage(Callback callback) {
        if (callback != null) {
            try {
                // The answer is taken before the replay below, so true means queued clicks are
                // about to be emitted; errors from invoke are only logged.
                callback.invoke(IFPushManager.checkNeedShowMessage());
            } catch (Exception ex) {
                IFLogger.i(ex.getMessage());
            }
        }


        // The context is attached first because requireShowMessage emits only while a context with
        // an active catalyst instance is set.
        IFPushManager.initialize(getReactApplicationContext());
        IFPushManager.requireShowMessage();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        checkMiPushOnMessageClicked(intent);
    }

    private void checkMiPushOnMessageClicked(Intent intent) {
        // Only a MiPushMessage stored under key_message is handled; any other extra is ignored.
        Serializable miPushMessage = intent.getSerializableExtra("key_message");
        if (miPushMessage instanceof MiPushMessage) {
            IFXiaomiMessageReceiver.onMessageClicked(getCurrentActivity(), (MiPushMessage) miPushMessage);
        }
    }
}
