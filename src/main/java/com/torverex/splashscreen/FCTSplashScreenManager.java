/*
 * Exposes SplashScreen's hide and image registration to JS under the name FCTSplashScreenManager,
 * passing the current activity; when that is null, both SplashScreen calls do nothing.
 */
package com.torverex.splashscreen;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class FCTSplashScreenManager extends ReactContextBaseJavaModule {
    private static final String TAG = "FCTSplashScreenManager";

    public FCTSplashScreenManager(ReactApplicationContext reactContext){
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void hide() {
        SplashScreen.hide(getCurrentActivity());
    }

    @ReactMethod
    public void registerSplashScreenImageUri(String uri) {
        SplashScreen.registerImage(getCurrentActivity(), uri);
    }
}
