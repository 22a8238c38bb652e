/*
 * Registers seven view managers with React Native and no native modules or JavaScript modules.
 * Each manager is constructed without the context, and all three methods return read-only lists.
 */
package com.torverex.report

import android.view.View

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.torverex.base.FCTTextPlaceManager
import com.torverex.base.FCTVideoFullScreenManager
import com.torverex.base.FCTWebPageComponentManager
import com.torverex.bi.table.FCTCrossTableViewManager
import com.torverex.chart.FCTChartComponentManager
import com.torverex.text.FCTTextComponentManager

class FCTReportPackage : ReactPackage {

    /**
     * The context is ignored here, so a null value has no effect. This package contributes no
     * native modules.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext?): List<NativeModule> {
        return emptyList<NativeModule>()
    }

    /**
     * Each call makes new manager instances in this fixed order and returns them in a read-only
     * list, which matches the List return type. FCTReportComponentManager resolves from this same
     * package, so it needs no import.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext?): List<ViewManager<out View, out ReactShadowNode>> {
        return listOf<ViewManager<out View, out ReactShadowNode>>(
            FCTTextComponentManager(),
            FCTChartComponentManager(),
            FCTReportComponentManager(),
            FCTWebPageComponentManager(),
            FCTTextPlaceManager(),
            FCTVideoFullScreenManager(),
            FCTCrossTableViewManager()
        )
    }

    /**
     * No JavaScript modules are declared.
     */
    override fun createJSModules(): List<Class<out JavaScriptModule>> {
        return emptyList<Class<out JavaScriptModule>>()
    }


}
