/*
 * Shows the JS component registered as "Reports" in a CustomReactRootView, requests the splash
 * before React sets up, and wires the status bar, the React instance manager and keyboard scanning
 * in onCreate. The lifecycle callbacks keep IFAppUtils's running flag true only between onResume
 * and onPause, broadcast configuration changes inside the app's package, and pass permission
 * results on to IFPermissionUtils.
 */
package com.torverex.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.torverex.base.ime.KeyboardStateScanner;
import com.torverex.base.listeners.RequestPermissionResultEvent;
import com.torverex.base.react.CustomReactRootView;
import com.torverex.base.statusbar.IFStatusBar;
import com.torverex.base.utils.IFAppUtils;
import com.torverex.base.utils.IFPermissionUtils;
import com.torverex.splashscreen.SplashScreen;

/**
 * The Activity that React Native shows, in a CustomReactRootView, behind the splash screen.
 */
public class MainActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        // Must match the name the JS bundle registers its root component under, or React Native
        // finds no application to run.
        return "Reports";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The delegate is overridden only to hand React Native a CustomReactRootView instead of
        // the stock root view.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new CustomReactRootView(MainActivity.this);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, which builds the React root view, so the splash is
        // asked for first.
        SplashScreen.requestShow(this);
        super.onCreate(savedInstanceState);
        IFStatusBar.init(this);
        IFAppUtils.registerReactInstanceManager(getReactInstanceManager());
        new KeyboardStateScanner(getWindow().getDecorView()).beginScan();
    }

    /**
     * IFStatusBar listens for this broadcast.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setPackage keeps the broadcast inside this app; the new Configuration rides along as the
        // "newConfig" extra.
        sendBroadcast(new Intent("onConfigurationChanged").putExtra("newConfig", newConfig).setPackage(getPackageName()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IFAppUtils.setIsRunning(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IFAppUtils.setIsRunning(false);
    }

    /**
     * A splash still showing goes with the Activity, so its window is not leaked and the splash
     * timer finds nothing left to dismiss.
     */
    @Override
    protected void onDestroy() {
        SplashScreen.hide(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The event carries this Activity as its source, together with the request's own arrays.
        IFPermissionUtils.onRequestResult(new RequestPermissionResultEvent(this, requestCode, permissions, grantResults));
    }
}
