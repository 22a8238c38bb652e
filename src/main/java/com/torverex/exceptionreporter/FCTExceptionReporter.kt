package com.torverex.exceptionreporter

import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModuleCallExceptionHandler
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class FCTExceptionReporter(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "FCTExceptionReporter"
    }

    @ReactMethod
    fun setHandlerForNativeException(handler: Callback) {
        var self = this
        // Exceptions from native module calls go to the same callback, as a stack-trace string.
        self.reactApplicationContext.setNativeModuleCallExceptionHandler(object : NativeModuleCallExceptionHandler {
            override fun handleException(e: Exception?) {
                handler.invoke(Log.getStackTraceString(e))
            }
        })

        // This replaces the process-wide default handler without calling the previous one.
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread, ex: Throwable) {
                handler.invoke(Log.getStackTraceString(ex))
            }
        });
    }

    @ReactMethod
    fun closeApp() {
        currentActivity?.finish()
    }
}
