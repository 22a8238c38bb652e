/*
 * React Native StatusBarManager module that stands in for the stock one and adds light-icon
 * handling. setColor records whether the requested colour is light and passes a fully transparent
 * colour to the base module. setTranslucent then applies the window style through
 * IFStatusBarCompat on API 23+, and through IFLightStatusBarCompat when the colour was light. The
 * translucent setting is replayed on each host resume. A receiver for the "onConfigurationChanged"
 * broadcast sets Flyme's light mode on landscape. It is registered on the application context for
 * the module's lifetime, and on the current activity from resume to pause.
 */
package com.torverex.base.statusbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

import com.facebook.react.bridge.GuardedRunnable;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.statusbar.StatusBarModule;
import com.facebook.react.views.view.ColorUtil;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.ColorUtils;
import com.torverex.base.utils.IFRomUtil;

@ReactModule(name = "StatusBarManager")
public class IFStatusBar extends StatusBarModule implements LifecycleEventListener {
    /**
     * Set by setColor; false until a colour has been set.
     */
    private boolean isLight;
    /**
     * Last value passed to setTranslucent, starting as true, and replayed by onHostResume.
     */
    private boolean isTranslucent = true;

    public IFStatusBar(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addLifecycleEventListener(this);
        reactContext.registerReceiver(receiver, new IntentFilter("onConfigurationChanged"));
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects the sender to put the new Configuration under the "newConfig" extra.
            Configuration newConfig = intent.getParcelableExtra("newConfig");
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (IFRomUtil.isFlyme() && getCurrentActivity() != null) {
                    // Passes !isLight, so in landscape Flyme gets the opposite of the style chosen
                    // for the colour.
                    StatusBarUtils.FlymeSetStatusBarLightMode(getCurrentActivity().getWindow(), !isLight);
                }
            }
        }
    };

    @Override
    @ReactMethod
    public void setStyle(String style) {
        super.setStyle(style);
    }

    @Override
    @ReactMethod
    public void setColor(int color, boolean animated) {
        // 50 is the threshold handed to ColorUtils.isLightColor.
        isLight = ColorUtils.isLightColor(color, 50);
        // Alpha is scaled by 0, so the base module always receives a fully transparent colour, and
        // the requested colour only drives isLight.
        super.setColor(ColorUtil.multiplyColorAlpha(color, 0), animated);
    }

    @Override
    @ReactMethod
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
    }

    @Override
    @ReactMethod
    public void setTranslucent(boolean translucent) {
        isTranslucent = translucent;
        super.setTranslucent(translucent);
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Window changes must run on the UI thread; the guarded runnable routes exceptions to
            // the React context's exception handler.
            UiThreadUtil.runOnUiThread(
                    new GuardedRunnable(getReactApplicationContext()) {
                        @Override
                        public void runGuarded() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // isLight is read when the runnable runs, not when it is posted.
                                IFStatusBarCompat.setStatusBar(currentActivity.getWindow(), isLight);
                            }
                            if (isLight) {
                                IFLightStatusBarCompat.setStatusBar(currentActivity.getWindow());
                            }
                        }
                    });
        }
    }

    @Override
    public void onHostResume() {
        // Reapplies the last translucent setting and the matching window style each time the host
        // resumes.
        setTranslucent(isTranslucent);
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.registerReceiver(receiver, new IntentFilter("onConfigurationChanged"));
        }
    }

    @Override
    public void onHostPause() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                // Pause and destroy may both unregister; the second call finds nothing, and the
                // exception is only logged.
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                IFLogger.e("TorveRex", "receiver already unregistered", e);
            }
        }
    }

    @Override
    public void onHostDestroy() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                IFLogger.e("TorveRex", "receiver already unregistered", e);
            }
        }
    }

    /**
     * The registration made on the application context in the constructor ends with the module.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        getReactApplicationContext().unregisterReceiver(receiver);
    }

    public static void init(Activity activity) {
        // Below API 23 only, applies the base status bar style with isLogoLight true; on API 23+
        // this is left to setTranslucent.
        if (activity != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            IFStatusBarCompat.setStatusBar(activity.getWindow(), true);
        }
    }
}
