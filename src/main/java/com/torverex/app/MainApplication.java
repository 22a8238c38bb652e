/*
 * Records itself in IFApplicationContext on create and gives React Native one ReactNativeHost,
 * with developer support off and the packages listed below, whose modules and view managers make
 * up the native side that JS can call.
 */
package com.torverex.app;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.torverex.base.react.wrapper.MainReactPackageCompat;
import com.torverex.base.utils.IFApplicationContext;
import com.torverex.platform.FCTPlatFormPackage;
import com.torverex.push.FCTPushPackage;
import com.torverex.report.FCTReportPackage;
import com.torverex.vpn.FCTVpnPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app: its ReactNativeHost loads the five packages of this code.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Off, so React Native loads the JS bundled with the app rather than from a
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackageCompat(),
                    new FCTPlatFormPackage(),
                    new FCTReportPackage(),
                    new FCTPushPackage(),
                    new FCTVpnPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any Activity of the app is created, so later code can reach the
        // Application through IFApplicationContext.
        IFApplicationContext.setApplication(this);
    }
}
