/*
 * Lets JavaScript register a callback that receives the stack trace text of the first exception.
 * The exception can come from either a native module call on the bridge or any uncaught thread
 * exception. Both handlers share one AtomicBoolean, so whichever fires first claims the single
 * report. closeApp finishes the current activity.
 */
package com.torverex.exceptionreporter

import android.util.Log
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.NativeModuleCallExceptionHandler
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.concurrent.atomic.AtomicBoolean

class FCTExceptionReporter(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "FCTExceptionReporter"
    }

    @ReactMethod
    fun setHandlerForNativeException(handler: Callback) {
        // The bridge lets a callback be invoked once, so the first exception from either handler
        // is the one reported.
        val reported = AtomicBoolean()
        // Installs the bridge's handler for exceptions thrown during native module calls,
        // replacing any handler set before.
        reactApplicationContext.setNativeModuleCallExceptionHandler(object : NativeModuleCallExceptionHandler {
            override fun handleException(e: Exception?) {
                if (reported.compareAndSet(false, true)) {
                    handler.invoke(Log.getStackTraceString(e))
                }
            }
        })

        // Replaces the process-wide default handler for every thread; this handler only passes the
        // trace to the callback.
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(thread: Thread, ex: Throwable) {
                if (reported.compareAndSet(false, true)) {
                    handler.invoke(Log.getStackTraceString(ex))
                }
            }
        })
    }

    @ReactMethod
    fun closeApp() {
        // When no activity is attached, currentActivity is null and this does nothing.
        currentActivity?.finish()
    }
}
