/*
 * Exposes a single VPN native module to React Native. It registers no view managers and no
 * JavaScript modules.
 */
package com.torverex.vpn

import android.support.annotation.Keep
import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * FCTVpnPackage
 *
 * @description: package
 */
@Keep
class FCTVpnPackage : ReactPackage {

    /**
     * The nullable context goes to FCTVpnManager as is, so that constructor must accept a null
     * context. Each call builds a new one-element list.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext?): MutableList<NativeModule> {
        val nativeModules = mutableListOf<NativeModule>()

        nativeModules.add(FCTVpnManager(reactContext))

        return nativeModules
    }

    override fun createJSModules(): MutableList<Class<out JavaScriptModule>> {
        return mutableListOf<Class<out JavaScriptModule>>()
    }

    /**
     * Returns an empty list, so this package adds no native views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext?): MutableList<ViewManager<out View, out ReactShadowNode>> {
        return mutableListOf<ViewManager<out View, out ReactShadowNode>>()
    }
}
