/*
 * Extends the stock React Native main package so that it registers five extra view managers and
 * substitutes replacement classes for five of its built-in native modules. createViewManagers
 * appends the extra managers to whatever the base class returns. getNativeModules builds a spec
 * for each replacement, keyed by the stock module class it stands in for. combineNativeModules
 * then drops every base spec of those classes and appends the replacements, so each of those stock
 * types ends up with one spec.
 */
package com.torverex.base.react.wrapper

import com.facebook.react.bridge.ModuleSpec
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.intent.IntentModule
import com.facebook.react.modules.location.LocationModule
import com.facebook.react.modules.network.NetworkingModule
import com.facebook.react.modules.permissions.PermissionsModule
import com.facebook.react.modules.statusbar.StatusBarModule
import com.facebook.react.shell.MainPackageConfig
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.uimanager.ViewManager
import com.torverex.base.react.modules.IntentAndroidWithExtras
import com.torverex.base.react.modules.PermissionsModuleCompat
import com.torverex.base.react.modules.TencentLocationModule
import com.torverex.base.react.modules.networking.FCTNetworkingModuleProxy
import com.torverex.base.react.view.text.FCTRawReactTextViewViewManager
import com.torverex.base.react.view.text.FCTReactTextViewManager
import com.torverex.base.react.view.text.FCTReactVirtualTextViewViewManager
import com.torverex.base.react.view.webview.FCTWebViewManager
import com.torverex.base.statusbar.IFStatusBar

import javax.inject.Provider

class MainReactPackageCompat(config: MainPackageConfig? = null) : MainReactPackage(config) {
    override fun createViewManagers(reactContext: ReactApplicationContext?): MutableList<ViewManager<*, *>> {
        // The list from the base class is extended in place by apply and returned, so the added
        // managers come after every stock manager in the same list.
        return super.createViewManagers(reactContext).apply {
            add(ReactScrollViewManagerWrapper())
            add(FCTReactTextViewManager())
            add(FCTRawReactTextViewViewManager())
            add(FCTReactVirtualTextViewViewManager())
            add(FCTWebViewManager())
        }
    }

    override fun getNativeModules(context: ReactApplicationContext): MutableList<ModuleSpec> {
        // Each spec takes the stock module's class as its type while its provider builds the
        // replacement; get() constructs a new instance on each call, so nothing is built here
        // until a provider is invoked.
        val customModules = listOf<ModuleSpec>(
                ModuleSpec(NetworkingModule::class.java, object :
                        Provider<NativeModule> {
                    override fun get(): NativeModule {
                        return FCTNetworkingModuleProxy(context)
                    }
                }),
                ModuleSpec(IntentModule::class.java, object : Provider<NativeModule> {
                    override fun get(): NativeModule {
                        return IntentAndroidWithExtras(context)
                    }
                }),
                ModuleSpec(StatusBarModule::class.java, object : Provider<NativeModule> {
                    override fun get(): NativeModule {
                        return IFStatusBar(context)
                    }
                }), ModuleSpec(PermissionsModule::class.java, object : Provider<NativeModule> {
                    override fun get(): NativeModule {
                        return PermissionsModuleCompat(context)
                    }
                }), ModuleSpec(LocationModule::class.java, object : Provider<NativeModule> {
                    override fun get(): NativeModule {
                        return TencentLocationModule(context)
                    }
                })
        )

        val nativeModules = super.getNativeModules(context)
        return combineNativeModules(nativeModules, customModules)

    }


    /**
     * Base specs whose type matches any replacement type are skipped, the rest keep their original
     * order, and all replacements follow; for example base specs [Networking, Toast, Intent]
     * become [Toast, networking proxy, intent with extras, status bar, permissions, location].
     */
    private fun combineNativeModules(
            nativeModules: List<ModuleSpec>, replaceModules: List<ModuleSpec>
    ): MutableList<ModuleSpec> {
        val replacedTypes = replaceModules.map { it.type }
        val newList = arrayListOf<ModuleSpec>()
        for (nativeModule in nativeModules) {
            if (nativeModule.type in replacedTypes) {
                continue
            }
            newList.add(nativeModule)
        }
        newList.addAll(replaceModules)

        return newList
    }

}
