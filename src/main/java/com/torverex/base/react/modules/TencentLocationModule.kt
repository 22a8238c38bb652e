/*
 * Serves React Native geolocation calls from the Tencent location SDK while keeping the JS-facing
 * shape of the stock location module it extends. One-shot requests go through getCurrentPosition.
 * It answers from the SDK's last known fix when that fix is young enough, and otherwise starts a
 * SingleUpdateRequest that races a fresh fix against a timer. Watching is driven by startObserving
 * and stopObserving, which register and remove one shared listener. That listener pushes fixes as
 * "geolocationDidChange" events and provider problems as "geolocationError" events. Every fix
 * crosses to JS through locationToMap, and every options map is parsed by
 * LocationOptions.fromReactMap.
 */
package com.torverex.base.react.modules

import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.location.LocationModule
import com.facebook.react.modules.location.PositionError
import com.torverex.base.IFLogger
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest

@ReactModule(name = "LocationObserver")
class TencentLocationModule(reactContext: ReactApplicationContext) : LocationModule(reactContext) {
    companion object {
        fun locationToMap(location: TencentLocation): WritableMap {
            val map = Arguments.createMap()
            val coords = Arguments.createMap()
            coords.putDouble("latitude", location.latitude)
            coords.putDouble("longitude", location.longitude)
            coords.putDouble("altitude", location.altitude)
            coords.putDouble("accuracy", location.accuracy.toDouble())
            coords.putDouble("heading", location.bearing.toDouble())
            coords.putDouble("speed", location.speed.toDouble())
            map.putMap("coords", coords)
            map.putDouble("timestamp", location.time.toDouble())
            map.putBoolean("mocked", location.isMockGps == 1)
            return map
        }

        /**
         * Used only as the default distanceFilter when the options map has none.
         */
        private const val RCT_DEFAULT_LOCATION_ACCURACY = 100f
    }

    /**
     * There is one listener instance for the whole module, so stopObserving and a repeated
     * startObserving remove exactly the registration that startObserving made.
     */
    private val mLocationListener =
            object : TencentLocationListener {

                override fun onLocationChanged(
                        location: TencentLocation?,
                        error: Int,
                        reason: String?
                ) {
                    // A null location or any non-zero error code is dropped without notifying JS.
                    if (location != null && error == 0) {
                        reactApplicationContext
                                .getJSModule(
                                        DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
                                )
                                .emit("geolocationDidChange", locationToMap(location))
                    }
                }

                override fun onStatusUpdate(name: String, status: Int, desc: String?) {
                    // Statuses 0, 2 and 5 are reported as unavailable and status 4 as a timeout;
                    // any other status emits nothing.
                    when (status) {
                        0,
                        5,
                        2 -> {
                            emitError(
                                    PositionError.POSITION_UNAVAILABLE,
                                    "Provider $name is out of service.",
                            )
                        }
                        4 -> {
                            emitError(
                                    PositionError.TIMEOUT,
                                    "Provider $name is temporarily unavailable."
                            )
                        }
                    }
                }
            }

    @ReactMethod
    override fun getCurrentPosition(options: ReadableMap, success: Callback, error: Callback) {
        val locationOptions = LocationOptions.fromReactMap(options)
        try {
            val locationManager =
                    TencentLocationManager.getInstance(reactApplicationContext)
            val lastLocation = locationManager.lastKnownLocation
            // A cached fix counts only when its age in milliseconds is below maximumAge. With no
            // maximumAge given, the limit is infinity, so any cached fix is used. For example, a
            // fix 10000 ms old with maximumAge 5000 fails the check, and a fresh request is made.
            if (lastLocation != null &&
                            System.currentTimeMillis() - lastLocation.time < locationOptions.maximumAge
            ) {
                success.invoke(locationToMap(lastLocation))
            } else {
                SingleUpdateRequest(
                                locationManager,
                                locationOptions.timeout,
                                success,
                                error
                        )
                        .invoke()
            }
        } catch (e: Exception) {
            // Exceptions from the SDK reach JS through the error callback, carrying the exception
            // message.
            IFLogger.e("error in getCurrentPosition")
            error.invoke(PositionError.buildError(PositionError.POSITION_UNAVAILABLE, e.message))
        }
    }

    @ReactMethod
    override fun startObserving(options: ReadableMap) {
        val locationManager =
                TencentLocationManager.getInstance(reactApplicationContext)
        val locationOptions = LocationOptions.fromReactMap(options)
        try {
            // With highAccuracy false but the network provider off, this returns GPS, and the
            // request below then allows GPS.
            val provider = getValidProvider(locationOptions.highAccuracy)
            if (provider == null) {
                emitError(PositionError.POSITION_UNAVAILABLE, "No location provider available.")
                return
            }
            // Clears any earlier registration of the shared listener before registering it again
            // with the new options.
            locationManager.removeUpdates(mLocationListener)
            val locationRequest = TencentLocationRequest.create()
            // GPS is allowed only when the chosen provider is GPS, so a high-accuracy request that
            // fell back to the network provider runs without it.
            locationRequest.setAllowGPS(provider == LocationManager.GPS_PROVIDER)
            locationRequest.setRequestLevel(0)
            locationManager.requestLocationUpdates(locationRequest, mLocationListener)
        } catch (e: Exception) {
            // Failures here are only logged; JS receives no error event.
            IFLogger.e("error in startObserving", e)
        }
    }

    @ReactMethod
    override fun stopObserving() {
        val locationManager =
                TencentLocationManager.getInstance(reactApplicationContext)
        locationManager.removeUpdates(mLocationListener)
    }

    /**
     * Shared by the watch listener and startObserving; errors go out as events because watching
     * has no callbacks to call.
     */
    private fun emitError(code: Int, message: String) {
        reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("geolocationError", PositionError.buildError(code, message))
    }

    // Prefers the requested provider, falls back to the other one, or null if neither is enabled.
    private fun getValidProvider(highAccuracy: Boolean): String? {
        // Android's own location manager is used only to see which providers are enabled; the
        // fixes themselves come from the Tencent manager.
        val locationManager =
                reactApplicationContext.getSystemService(Context.LOCATION_SERVICE)
                        as LocationManager
        var provider =
                if (highAccuracy) {
                    LocationManager.GPS_PROVIDER
                } else {
                    LocationManager.NETWORK_PROVIDER
                }
        if (!locationManager.isProviderEnabled(provider)) {
            provider =
                    if (provider == LocationManager.GPS_PROVIDER) {
                        LocationManager.NETWORK_PROVIDER
                    } else {
                        LocationManager.GPS_PROVIDER
                    }
            if (!locationManager.isProviderEnabled(provider)) {
                return null
            }
        }
        return provider
    }

    /**
     * Answers one getCurrentPosition call once, with a fix, an SDK error or a timeout. mTriggered
     * records that an answer was given, and both the timer and the listener check it before
     * answering.
     */
    private class SingleUpdateRequest(
            private val mTencentLocationManager: TencentLocationManager,
            private val mTimeout: Long,
            private val mSuccess: Callback,
            private val mError: Callback,
    ) {
        /**
         * Created without a looper argument, so the timer runs on the looper of the thread that
         * builds this request.
         */
        private val mHandler = Handler()
        private var mTriggered = false

        private val mTimeoutRunnable: Runnable = Runnable {
            synchronized(this) {
                if (!mTriggered) {
                    mError.invoke(
                            PositionError.buildError(
                                    PositionError.TIMEOUT,
                                    "Location request timed out"
                            )
                    )
                    // After a timeout the one-shot listener is removed, and a fix that still
                    // arrives finds mTriggered set and is ignored.
                    mTencentLocationManager.removeUpdates(mLocationListener)
                    mTriggered = true
                }
            }
        }

        private val mLocationListener =
                object : TencentLocationListener {
                    override fun onLocationChanged(
                            location: TencentLocation?,
                            error: Int,
                            reason: String?,
                    ) {
                        // Under the same lock as the timeout, so only one of them answers.
                        synchronized(this@SingleUpdateRequest) {
                            if (!mTriggered) {
                                mTriggered = true
                                if (location != null && error == 0) {
                                    mSuccess.invoke(locationToMap(location))
                                } else {
                                    mError.invoke(
                                            PositionError.buildError(
                                                    PositionError.POSITION_UNAVAILABLE,
                                                    reason
                                            )
                                    )
                                }
                                // Cancels the pending timer; this does nothing when no timer was
                                // posted.
                                mHandler.removeCallbacks(mTimeoutRunnable)
                            }
                        }
                    }

                    // Status changes are ignored for one-shot requests; only a fix or its error
                    // ends the request.
                    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {}
                }

        fun invoke() {
            // The fix is delivered on the main looper. A non-zero return is treated as failure and
            // answered at once, without starting the timer.
            val listenerResult =
                    mTencentLocationManager.requestSingleFreshLocation(
                            mLocationListener,
                            Looper.getMainLooper()
                    )
            if (listenerResult != 0) {
                mError.invoke(
                        PositionError.buildError(
                                PositionError.POSITION_UNAVAILABLE,
                                "Location request failed"
                        )
                )
            } else if (mTimeout != Long.MAX_VALUE) {
                // Without a timeout option no timer is set: uptime plus Long.MAX_VALUE would
                // overflow and fire at once.
                mHandler.postDelayed(mTimeoutRunnable, mTimeout)
            }
        }
    }

    /**
     * Holds the parsed request options; absent keys fall back to values that switch the related
     * check off.
     */
    private class LocationOptions(
            val timeout: Long,
            val maximumAge: Double,
            val highAccuracy: Boolean,
            val distanceFilter: Float,
    ) {
        companion object {
            fun fromReactMap(map: ReadableMap): LocationOptions {
                val timeout =
                        if (map.hasKey("timeout")) {
                            // JS numbers arrive as doubles and are truncated to whole
                            // milliseconds, so 1500.7 becomes 1500.
                            map.getDouble("timeout").toLong()
                        } else {
                            // Long.MAX_VALUE marks "no timeout" and is checked for by
                            // SingleUpdateRequest.invoke.
                            Long.MAX_VALUE
                        }
                val maximumAge =
                        if (map.hasKey("maximumAge")) {
                            map.getDouble("maximumAge")
                        } else {
                            Double.POSITIVE_INFINITY
                        }
                val highAccuracy =
                        map.hasKey("enableHighAccuracy") && map.getBoolean("enableHighAccuracy")
                val distanceFilter =
                        if (map.hasKey("distanceFilter")) {
                            map.getDouble("distanceFilter").toFloat()
                        } else {
                            RCT_DEFAULT_LOCATION_ACCURACY
                        }
                return LocationOptions(timeout, maximumAge, highAccuracy, distanceFilter)
            }
        }
    }
}
