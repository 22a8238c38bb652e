/*
 * Registers native modules and view components with React Native. The host calls the create
 * methods below and passes one ReactApplicationContext, which each native module here receives.
 * Twelve native modules and four view managers are built anew on each call, so every instance
 * belongs to the context it was created with. The package declares no JavaScript modules.
 */
package com.torverex.platform

import android.support.annotation.Keep
import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.torverex.base.react.i18n.FCTI18N
import com.torverex.base.react.modules.FCTIconRegistry
import com.torverex.datepicker.FCTDatePickerComponentManager
import com.torverex.deviceinfo.FCTDeviceInfoManager
import com.torverex.exceptionreporter.FCTExceptionReporter
import com.torverex.filesystem.FCTFSManager
import com.torverex.location.FCTLocationManager
import com.torverex.oem.FCTConfigurationManager
import com.torverex.photopicker.FCTPhotoPickerComponentManager
import com.torverex.picker.FCTPickerComponentManager
import com.torverex.plugin.FCTZipManager
import com.torverex.screeninfo.FCTScreenManager
import com.torverex.share.FCTShareManager
import com.torverex.sketchpad.FCTSketchpadComponentManager
import com.torverex.snapshot.FCTSnapshotManager
import com.torverex.splashscreen.FCTSplashScreenManager

/**
 * FCTPlatFormPackage
 */
@Keep
class FCTPlatFormPackage : ReactPackage {

    /**
     * A new list is built on every call, so separate contexts never share module instances. The
     * list keeps the order of the add calls below.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val nativeModules = mutableListOf<NativeModule>()

        nativeModules.add(FCTI18N(reactContext))
        nativeModules.add(FCTSnapshotManager(reactContext))
        nativeModules.add(FCTSplashScreenManager(reactContext))
        nativeModules.add(FCTShareManager(reactContext))
        nativeModules.add(FCTDeviceInfoManager(reactContext))
        nativeModules.add(FCTZipManager(reactContext))
        nativeModules.add(FCTLocationManager(reactContext))
        nativeModules.add(FCTConfigurationManager(reactContext))
        nativeModules.add(FCTFSManager(reactContext))
        nativeModules.add(FCTIconRegistry(reactContext))
        nativeModules.add(FCTExceptionReporter(reactContext))
        nativeModules.add(FCTScreenManager(reactContext))

        return nativeModules
    }

    /**
     * These view managers take no context when they are constructed. React Native supplies a
     * themed context later, when it asks a manager to create a view instance. A new list of four
     * managers is made on each call.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<out View, out ReactShadowNode>> {
        val viewManagers = mutableListOf<ViewManager<out View, out ReactShadowNode>>()

        viewManagers.add(FCTSketchpadComponentManager())
        viewManagers.add(FCTDatePickerComponentManager())
        viewManagers.add(FCTPickerComponentManager())
        viewManagers.add(FCTPhotoPickerComponentManager())

        return viewManagers
    }

    /**
     * Returns an empty list, so this package adds no JavaScript modules, only the native modules
     * and view managers above.
     */
    override fun createJSModules(): MutableList<Class<out JavaScriptModule>> {
        return mutableListOf()
    }
}
