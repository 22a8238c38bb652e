/*
 * Replaces React Native's IntentAndroid module so that the initial URL can carry the launching
 * intent's extras. getInitialURL inspects the current activity's intent and resolves the promise
 * with a string or null, while canOpenURL and openURL only defer to IntentModule.
 */
package com.torverex.base.react.modules

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.react.bridge.JSApplicationIllegalArgumentException
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.intent.IntentModule

/**
 * getInitialURL 同时读取 intent.data 与 intent.extras：
 * 若为 VIEW 且 intent.data 存在，则将 intent.extras 作为查询参数追加到 intent.data 上；
 * 反之，若从外部启动且无 scheme，则使用 intent.extras 构造 URL。
 */
@ReactModule(name = "IntentAndroid")
class IntentAndroidWithExtras(reactContext: ReactApplicationContext?) : IntentModule(reactContext) {

    @ReactMethod
    override fun getInitialURL(promise: Promise) {
        try {
            // With no current activity the run block is skipped, and the promise resolves with
            // null.
            val initialURL = currentActivity?.run {
                // A null intent throws here, and the catch turns that into a rejection.
                val intent = intent!!
                val action = intent.action
                val bundle = intent.extras
                var data = intent.data
                return@run when {
                    Intent.ACTION_VIEW == action && data != null -> {
                        if (bundle != null) {
                            val builder = data.buildUpon()
                            // Extras are appended after any query the data URI already has.
                            appendQueryFromBundle(builder, bundle)
                            data = builder.build()
                        }
                        data.toString()
                    }
                    // An intent with a scheme that is not a VIEW with data resolves to null, not
                    // to its data.
                    !intent.scheme.isNullOrBlank() -> {
                        null
                    }
                    // isFromOutApp only checks that the action is not MAIN, so launcher starts
                    // fall through to null.
                    isFromOutApp(intent) && bundle != null && !bundle.isEmpty -> {
                        // Builds a URL with scheme finereport, an empty authority and one query
                        // parameter per extra.
                        val builder = Uri.Builder().apply {
                            scheme("finereport")
                            authority("")
                        }
                        appendQueryFromBundle(builder, bundle)
                        builder.build().toString()
                    }
                    else -> null
                }
            }
            promise.resolve(initialURL)
        } catch (e: Exception) {
            promise.reject(
                JSApplicationIllegalArgumentException(
                    "Could not get the initial URL : " + e.message
                )
            )
        }
    }

    @ReactMethod
    override fun canOpenURL(url: String?, promise: Promise?) {
        super.canOpenURL(url, promise)
    }

    @ReactMethod
    override fun openURL(url: String?, promise: Promise?) {
        super.openURL(url, promise)
    }

    private fun isFromOutApp(intent: Intent): Boolean {
        return intent.action != Intent.ACTION_MAIN
    }

    private fun appendQueryFromBundle(uri: Uri.Builder, bundle: Bundle?) {
        if (bundle != null) {
            for (key in bundle.keySet()) {
                // Each extra value is turned into a string with toString, and a null value passes
                // null to appendQueryParameter.
                uri.appendQueryParameter(key, bundle[key]?.toString())
            }
        }
    }
}
