/*
 * Stands in front of React Native's NetworkingModule under the module name "Networking",
 * forwarding lifecycle hooks and every JS method to a privately built instance of it. Only
 * sendRequest adds work of its own: it first checks that OkHttp can parse the URL. If it cannot,
 * the failure is reported to JS as an error for that request id, and the wrapped module is not
 * called.
 */
package com.torverex.base.react.modules.networking

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ExecutorToken
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.network.NetworkingModule
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ResponseUtil
import okhttp3.OkHttpClient
import okhttp3.Request

@ReactModule(name = FCTNetworkingModuleProxy.NAME, supportsWebWorkers = true)
class FCTNetworkingModuleProxy(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    // The wrapped module is built through its non-public constructor so it uses a client of its
    // own, which checks server certificates and host names as React Native's does.
    private val impl: NetworkingModule = NetworkingModule::class.java
            .getDeclaredConstructor(ReactApplicationContext::class.java, String::class.java, OkHttpClient::class.java)
            .apply {
                // The constructor is not public, so access checks are switched off before
                // newInstance; the String argument is passed as null.
                isAccessible = true
            }.newInstance(reactContext, null, OkHttpClientProvider.createClient())

    override fun getName() = NAME

    /**
     * impl is created here rather than by the framework, so its setup and teardown run only
     * through these forwards.
     */
    override fun initialize() {
        impl.initialize()
    }

    override fun onCatalystInstanceDestroy() {
        impl.onCatalystInstanceDestroy()
    }

    @ReactMethod
    fun sendRequest(
        executorToken: ExecutorToken,
        method: String?,
        url: String?,
        requestId: Int,
        headers: ReadableArray?,
        data: ReadableMap?,
        responseType: String?,
        useIncrementalUpdates: Boolean,
        timeout: Int,
    ) {
        // Report malformed URLs to JS instead of passing them on.
        try {
            // The builder is discarded; url() is called only because it throws on a URL that
            // OkHttp cannot parse.
            Request.Builder().url(url)
        } catch (e: Exception) {
            // The error goes through the emitter for the caller's executor and is tagged with
            // requestId, so the matching JS request fails; the message may be null.
            reactApplicationContext.getJSModule(executorToken, DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .also { ResponseUtil.onRequestError(it, requestId, e.message, null) }
            return
        }
        impl.sendRequest(executorToken, method, url, requestId, headers, data, responseType, useIncrementalUpdates, timeout)
    }

    @ReactMethod
    fun abortRequest(executorToken: ExecutorToken, requestId: Int) {
        impl.abortRequest(executorToken, requestId)
    }

    @ReactMethod
    fun clearCookies(executorToken: ExecutorToken, callback: Callback) {
        impl.clearCookies(executorToken, callback)
    }

    /**
     * Answers from the wrapped module at run time, alongside the annotation's supportsWebWorkers
     * flag.
     */
    override fun supportsWebWorkers() = impl.supportsWebWorkers()

    companion object {
        const val NAME = "Networking"
    }
}
