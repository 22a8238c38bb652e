/*
 * Connects the push channel to JS through static state that every caller shares. registerPush
 * picks a channel from manifest meta-data and registers the current user. The channel reports back
 * through onRegister and onUnregister, which answer the JS callbacks set beforehand.
 * onMessageReceived and onMessageClicked emit events through the stored ReactContext. Clicks that
 * arrive while no context is attached are queued, and requireShowMessage replays them once
 * initialize has supplied a context with an active catalyst instance. Call setRegisterCallback and
 * setCurrentUserStr before registerPush, and call registerPush before unregisterPush or
 * onRegister, because both use pushChannel.
 */
package com.torverex.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.ReactUtils;
import com.torverex.base.utils.StringUtils;
import com.torverex.push.channel.IFPushChannel;
import com.torverex.push.channel.IFPushChannelXinge;
import com.torverex.push.channel.IFUnSupportedChannel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IFPushManager {


    public static final String PUSH_MESSAGE_TOKEN = "pushMessageToken";
    public static final String PUSH_MESSAGE_RECEIVED = "pushMessageReceived";
    public static final String PUSH_MESSAGE_CLICKED = "pushMessageClicked";

    public static final String MESSAGE_PREFIX = "__content__";

    /**
     * Set by initialize and cleared by doDestroy; while it is null, events cannot be emitted and
     * clicks are queued.
     */
    private static ReactContext appContext;
    /**
     * Answered at most once, then set to null by answerRegisterCallback.
     */
    private static Callback registerCallback;
    private static Callback unregisterCallback;
    private static IFPushChannel pushChannel;


    /**
     * Cleared by registerPush and unregisterPush, and set by the first onRegister after that.
     */
    private static boolean isRegistered = false;
    private static String currentUserStr = "";
    /**
     * Clicked messages waiting for a context; only requireShowMessage empties the list.
     */
    private static ArrayList<JSONObject> clickedMessages = new ArrayList<>();

    public static void initialize(ReactContext applicationContext) {
        appContext = applicationContext;
    }

    public static boolean checkNeedShowMessage() {
        // For example, one click that arrived while no context was attached makes this true until
        // requireShowMessage runs.
        return clickedMessages.size() > 0;
    }

    public static void requireShowMessage() {
        // appContext is non-null here, so onMessageClicked emits instead of appending, and the
        // list is not modified while the loop walks it.
        if (appContext != null && appContext.hasActiveCatalystInstance()) {
            for (JSONObject messageItem : clickedMessages) {
                onMessageClicked(messageItem);
            }

            clickedMessages.clear();
        }
    }

    public static void registerPush(Context context) {
        IFLogger.i("registerPush with user account " + currentUserStr);
        // A new registration, e.g. for another user or after a reload, sets its account and
        // answers its callback on the next success even if an earlier one succeeded.
        setRegistered(false);
        try {
            String specifiedChannel = getSpecifiedPushChannel(context);
            // The channel comes from the com.torverex.push.channel manifest meta-data. Absent or
            // auto, and xinge, both use Xinge with different flags. Any other value gets
            // IFUnSupportedChannel.
            if (specifiedChannel == null || "auto".equals(specifiedChannel)) {
                pushChannel = new IFPushChannelXinge(context, true);
            } else if (IFPushChannel.PUSH_XINGE.equals(specifiedChannel)) {
                pushChannel = new IFPushChannelXinge(context, false);
            } else {
                pushChannel = new IFUnSupportedChannel();
            }

            // Success comes back later through onRegister; an exception up to this point answers
            // the callback with false at once.
            pushChannel.registerPush(context, currentUserStr);
        } catch (Exception ex) {
            IFLogger.e("registerPush error: " + ex.getMessage());
            answerRegisterCallback(false);
        }
    }

    /**
     * Returns null when the package lookup fails or the app has no meta-data, which selects the
     * auto channel.
     */
    private static String getSpecifiedPushChannel(Context context) {
        String channelName = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelName = info.metaData != null ? info.metaData.getString("com.torverex.push.channel") : null;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and null selects the auto channel.
            e.printStackTrace();
        }
        return channelName;
    }

    public static void setRegisterCallback(Callback registerCallback) {
        IFPushManager.registerCallback = registerCallback;

    }

    public static void setUnregisterCallback(Callback unregisterCallback) {
        IFPushManager.unregisterCallback = unregisterCallback;
    }

    public static void unregisterPush(Context context) {
        IFLogger.i("unregisterPush with user account " + currentUserStr);
        try {
            // The flag is cleared before the channel call, so it stays cleared even if that call
            // throws.
            setRegistered(false);
            pushChannel.unRegisterPush(context, getCurrentUserStr());
        } catch (Exception ex) {
            IFLogger.e("unregisterPush error: " + ex.getMessage());
        }
    }

    public static void onRegister(Context context) {
        IFLogger.i("RegisterPush succeed. begin setAccount "+ currentUserStr);

        // Repeated success reports are ignored until registerPush or unregisterPush resets the
        // flag. This also keeps the JS callback, which React Native lets fire only once, from
        // being invoked twice.
        if (!IFPushManager.isRegistered()) {
            setRegistered(true);
            // Passes the current user string to the channel before JS hears of the success.
            pushChannel.setUserCount(context, currentUserStr);

            answerRegisterCallback(true);
        }
    }

    /**
     * Answers the register callback, which is then dropped: React Native lets it fire once, so a
     * report after a failure or a later unregisterPush finds no spent callback.
     */
    private static void answerRegisterCallback(boolean success) {
        if (registerCallback != null) {
            WritableMap data = Arguments.createMap();
            data.putString("name", currentUserStr);
            data.putBoolean("success", success);
            registerCallback.invoke(data);
            registerCallback = null;
        }
    }

    /**
     * Always reports success for the current user, using the callback from setUnregisterCallback,
     * which stays set afterwards.
     */
    public static void onUnregister(Context context) {
        WritableMap data = Arguments.createMap();
        data.putString("name", currentUserStr);
        data.putBoolean("success", true);
        unregisterCallback.invoke(data);
    }

    public static boolean isRegistered() {
        return isRegistered;
    }

    private static void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public static String getCurrentUserStr() {
        return currentUserStr;
    }

    public static void setCurrentUserStr(String currentUserStr) {
        IFPushManager.currentUserStr = currentUserStr;
    }

    public static void onMessageClicked(JSONObject messageItem) {
        // With no context, the click is queued rather than dropped.
        if (appContext != null) {
            IFLogger.i("message notification clicked and handled");

            try {
                // If the JSON cannot be converted, this message is logged and lost; it is not
                // queued.
                WritableMap data = ReactUtils.convertJsonToMap(messageItem);
                emitEvent(PUSH_MESSAGE_CLICKED, data);
            } catch (JSONException e) {
                IFLogger.e("", e);
            }
        } else {
            // Not ready yet: keep the message until requireShowMessage is called
            clickedMessages.add(messageItem);
            IFLogger.i("message notification clicked and but can't be handled, will handle on startup");
        }
    }

    public static void onMessageReceived(JSONObject messageItem) {
        // A received message with no context is dropped, unlike a click, which is queued.
        if (messageItem != null && appContext != null) {
            try {
                WritableMap data = ReactUtils.convertJsonToMap(messageItem);
                emitEvent(PUSH_MESSAGE_RECEIVED, data);
            } catch (Exception e) {
                IFLogger.e("error in notify message arrive", e);
            }
        }
    }

    private static void emitEvent(String eventName, WritableMap data) {
        // Does nothing when the event name is empty or no context is attached.
        if (!StringUtils.isEmpty(eventName) && appContext != null) {
            appContext.getJSModule(RCTNativeAppEventEmitter.class).emit(eventName, data);
        }
    }

    public static void doDestroy() {
        // Until initialize runs again, clicks are queued and received messages are dropped.
        appContext = null;
    }

}
