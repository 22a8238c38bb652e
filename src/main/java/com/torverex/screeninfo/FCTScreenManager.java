/*
 * React Native module that lets JS query the content size and navigation bar state through
 * callbacks. It also emits "screenSizeChange" app events when the activity's content view changes
 * size. On host resume it records the navigation bar state and registers a global layout listener
 * on the content view; on pause it removes that listener. width and height hold the last size
 * seen. IFAppUtils holds the last navigation bar state, which each layout pass compares against to
 * flag navigation bar changes.
 */
package com.torverex.screeninfo;

import android.app.Activity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.torverex.base.utils.DeviceUtils;
import com.torverex.base.utils.IFAppUtils;

public class FCTScreenManager extends ReactContextBaseJavaModule implements LifecycleEventListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "FCTScreenManager";

    private static final String SCREENSIZE_CHANGE = "screenSizeChange";
    private static final String FOCUS_CHANGED = "onfocusChanged";

    private FrameLayout content;

    /**
     * Set true by the runnable posted in startRootChangedListener and never reset, so layout
     * callbacks before it runs are ignored.
     */
    private boolean mLayoutComplete = false;
    /**
     * Starts at 0, so the first layout with a nonzero size counts as a change.
     */
    private int width = 0;
    private int height = 0;
    private ReactApplicationContext context;

    public FCTScreenManager(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        this.context = reactContext;
    }

    private void updateContentSize(boolean isNavigationChange) {
        WritableMap event = Arguments.createMap();
        // Without a current activity, width and height are reported as 0.
        event.putInt("width", getCurrentActivity() == null ? 0 : DeviceUtils.getContentWidth(getCurrentActivity()));
        event.putInt("height", getCurrentActivity() == null ? 0 : DeviceUtils.getContentHeight(getCurrentActivity()));
        event.putBoolean("navigationBarChanged", isNavigationChange);
        context.getJSModule(RCTNativeAppEventEmitter.class).emit(SCREENSIZE_CHANGE, event);
    }

    @ReactMethod
    public void getContentWidth(Callback callback) {
        // With no current activity or no callback, the callback is never invoked.
        if (callback != null && getCurrentActivity() != null ) {
            callback.invoke(DeviceUtils.getContentWidth(getCurrentActivity()));
        }
    }

    @ReactMethod
    public void getContentHeight(Callback callback) {
        if (callback != null && getCurrentActivity() != null ) {
            callback.invoke(DeviceUtils.getContentHeight(getCurrentActivity()));
        }
    }

    @ReactMethod
    public void getCurrentNavigationBarHeight(Callback callback) {
        if (callback != null && getCurrentActivity() != null ) {
            callback.invoke(DeviceUtils.getCurrentNavigationBarHeight(getCurrentActivity()));
        }
    }

    @ReactMethod
    public void isNavigationBarShown(Callback callback) {
        if (callback != null && getCurrentActivity() != null ) {
            callback.invoke(DeviceUtils.isNavigationBarShown(getCurrentActivity()));
        }
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void onHostResume() {
        // The navigation bar state is stored before listening, so the first layout pass compares
        // against a fresh value.
        IFAppUtils.setIsNavigationShow(DeviceUtils.isNavigationBarShown(getCurrentActivity()));
        startRootChangedListener();
    }

    @Override
    public void onHostPause() {
        stopRootChangedListener();
    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public void onGlobalLayout() {
        if(mLayoutComplete) {
            Activity activity = getCurrentActivity();
            if(activity != null) {
                if(checkSizeChanged()) {
                    // checkNavigationBarChanged must run before the stored navigation state is
                    // updated below. In the other order it would always return false.
                    updateContentSize(checkNavigationBarChanged());
                }
                IFAppUtils.setIsNavigationShow(DeviceUtils.isNavigationBarShown(activity));
            }
        }
    }

    public void startRootChangedListener() {
        Activity activity = getCurrentActivity();
        if(activity != null) {
            content = (FrameLayout) activity.findViewById(android.R.id.content);
            content.post(new Runnable() {
                @Override
                public void run() {
                    mLayoutComplete = true;
                }
            });
            // The listener is added on every resume and removed on pause, so resume and pause must
            // alternate to avoid duplicate registration.
            content.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void stopRootChangedListener() {
        // content stays null if no activity was available when the listener was to be started
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private boolean checkSizeChanged() {
        Activity activity = getCurrentActivity();
        boolean changed;
        // For example, with a stored size of 0x0 and content of 1080x1920, the result is true and
        // the new size is stored. Repeating with the same content gives false.
        if (width == DeviceUtils.getContentWidth(activity) && height == DeviceUtils.getContentHeight(activity)) {
            changed = false;
        } else {
            changed = true;
            width = DeviceUtils.getContentWidth(activity);
            height = DeviceUtils.getContentHeight(activity);
        }
        return changed;
    }

    private boolean checkNavigationBarChanged() {
        // True when the stored flag differs from the bar's current visibility, for example when
        // the bar was shown at the last check and is now hidden.
        return IFAppUtils.isNavigationShow() != DeviceUtils.isNavigationBarShown(getCurrentActivity());
    }

}
