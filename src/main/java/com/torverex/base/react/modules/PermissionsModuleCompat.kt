/*
 * Answers the React Native PermissionsAndroid calls by extending the framework PermissionsModule.
 * On API 23 and above it delegates to the parent, except for the camera permission when
 * IFRomUtil.isVivo() holds; in that case it also opens the camera and reads a hidden Camera field.
 * Below API 23 it checks the manifest grant through Context.checkPermission, then checks the
 * AppOpsManager op that permissionToOp maps to. Those op checks call the lazily resolved
 * checkOpNoThrow and noteOpNoThrow methods by reflection. In the single-permission calls, an
 * allowed camera op is then confirmed by actually opening the camera.
 */
package com.torverex.base.react.modules

import android.Manifest
import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Build
import android.os.Process
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.permissions.PermissionsModule
import com.torverex.base.IFLogger
import com.torverex.base.utils.IFRomUtil
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Declares the same module name as the parent class, so JavaScript reaches these overrides under
 * PermissionsAndroid.
 */
@ReactModule(name = "PermissionsAndroid")
class PermissionsModuleCompat(reactContext: ReactApplicationContext) :
    PermissionsModule(reactContext) {

    companion object {
        const val GRANTED = "granted"
        const val DENIED = "denied"
        const val NEVER_ASK_AGAIN = "never_ask_again"
        const val PERMISSION_GRANTED = 0
        const val PERMISSION_DENIED = -1
        const val PERMISSION_DENIED_APP_OP = -2

        const val MODE_ALLOWED = 0
        const val MODE_IGNORED = 1
        const val MODE_DEFAULT = 3

        /**
         * Only these three permissions have an op. Any other permission maps to -1 in
         * permissionToOp and skips the op check entirely.
         */
        private val sPermToOp = mapOf(
            android.Manifest.permission.ACCESS_COARSE_LOCATION to OP_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION to OP_FINE_LOCATION,
            android.Manifest.permission.CAMERA to OP_CAMERA
        )

        /**
         * Read once, by reflection, from the static _NUM_OP field of AppOpsManager. Any failure
         * yields -1, and then permissionToOp returns -1 for every permission.
         */
        private val numOp: Int by lazy {
            try {
                val maxOpNumCls = AppOpsManager::class.java
                val maxOpNumField = maxOpNumCls.getDeclaredField("_NUM_OP")
                maxOpNumField.getInt(null)
            } catch (e: Throwable) {
                IFLogger.e("error in get max op num", e)
                -1
            }
        }

        /**
         * Returns the mapped op only when it is below numOp, otherwise -1. Example: CAMERA maps to
         * 26; if numOp could not be read it is -1, so 26 < -1 fails and the result is -1.
         */
        fun permissionToOp(permission: String): Int {
            val opNum = sPermToOp[permission]
            return if (opNum != null && opNum < numOp) opNum else -1
        }

        /**
         * Resolved once on first use and null if the lookup throws. With null, checkOp skips the
         * invoke and returns 0.
         */
        val checkOpFunc: Method? by lazy {
            try {
                AppOpsManager::class.java
                    .getDeclaredMethod(
                        "checkOpNoThrow",
                        Int::class.java,
                        Int::class.java,
                        String::class.java
                    )
            } catch (e: Throwable) {
                IFLogger.e("error in get checkOp func", e)
                null
            }
        }

        /**
         * Used only by requestOp. As with checkOpFunc, a failed lookup leaves null and makes
         * requestOp return 0.
         */
        val noteOpFunc: Method? by lazy {
            try {
                AppOpsManager::class.java
                    .getDeclaredMethod(
                        "noteOpNoThrow",
                        Int::class.java,
                        Int::class.java,
                        String::class.java
                    )
            } catch (e: Throwable) {
                IFLogger.e("error in get noteOp func", e)
                null
            }
        }

        private const val OP_COARSE_LOCATION = 0
        private const val OP_FINE_LOCATION = 1
        private const val OP_CAMERA = 26

        // vivo 的 Camera 中记录权限状态的隐藏字段
        val hasCameraPermission4Vivo: Field? by lazy {
            try {
                // Made accessible once here so every later read can use it directly. If the field
                // is absent, this is null; the read in hasCameraPermission4Vivo() then fails its
                // Boolean cast and lands in the catch.
                Camera::class.java.getDeclaredField("mHasPermission").apply {
                    isAccessible = true
                }
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * Resolves a Boolean, not the GRANTED/DENIED strings that the request calls resolve.
     */
    @ReactMethod
    override fun checkPermission(permission: String, promise: Promise) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (permission == android.Manifest.permission.CAMERA && IFRomUtil.isVivo()) {
                // vivo 手机需额外校验摄像头权限

                val hasCameraPermission = hasCameraPermission4Vivo()
                promise.resolve(hasCameraPermission)
                return
            }
            super.checkPermission(permission, promise)
            return
        }

        val context = reactApplicationContext.baseContext
        val pid = Process.myPid()
        val uid = Process.myUid()
        // Below API 23, a manifest denial resolves false before any op is consulted.
        if (context.checkPermission(permission, pid, uid)
            == PackageManager.PERMISSION_DENIED
        ) {
            promise.resolve(false)
            return
        }
        val op = permissionToOp(permission)
        if (op == -1) {
            promise.resolve(true)
            return
        }
        // Because of how checkOp handles failures, MODE_ALLOWED matches either a real allowed mode
        // or a failed or unavailable reflective call.
        var hasPermission = checkOp(op) == AppOpsManager.MODE_ALLOWED
        if (hasPermission && permission == Manifest.permission.CAMERA) {
            //使用op获取是否有权限，最终一般还需要测试一遍摄像头
            hasPermission = canOpenCamera()
        }
        promise.resolve(hasPermission)
    }

    /**
     * Resolves GRANTED or DENIED. Below API 23 no dialog is shown and no manifest check is made;
     * the op note alone decides, and a permission without an op resolves GRANTED.
     */
    @ReactMethod
    override fun requestPermission(permission: String, promise: Promise) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (permission == android.Manifest.permission.CAMERA && IFRomUtil.isVivo()) {
                // vivo 手机需额外校验摄像头权限
                requestCameraPermission4Vivo(permission, promise)
                return
            }
            super.requestPermission(permission, promise)
            return
        }

        val op = permissionToOp(permission)
        if (op == -1) {
            promise.resolve(GRANTED)
            return
        }
        // requestOp returns the raw mode without collapsing it, so any value other than
        // MODE_ALLOWED, such as 1, ends as DENIED.
        val requestResult = requestOp(op)
        var granted = (requestResult == AppOpsManager.MODE_ALLOWED)
        if (granted && permission == Manifest.permission.CAMERA) {
            granted = canOpenCamera()
        }
        if (granted) {
            promise.resolve(GRANTED)
        } else {
            promise.resolve(DENIED)
        }
    }

    /**
     * Resolves a map from each permission string to GRANTED or DENIED. Below API 23 each entry
     * goes through the manifest check and then the op note, and the camera is not opened here. A
     * repeated permission rewrites its own key.
     */
    @ReactMethod
    override fun requestMultiplePermissions(permissions: ReadableArray, promise: Promise) {
        if (Build.VERSION.SDK_INT >= 23) {
            super.requestMultiplePermissions(permissions, promise)
            return
        }
        val context: Context = reactApplicationContext.baseContext
        val pid = Process.myPid()
        val uid = Process.myUid()
        val permissionsMap: WritableMap = WritableNativeMap()
        val size = permissions.size()
        var permission: String
        for (i in 0 until size) {
            // The !! throws on a null array entry, which leaves the loop before promise.resolve is
            // reached.
            permission = permissions.getString(i)!!

            if (context.checkPermission(permission, pid, uid)
                == PackageManager.PERMISSION_DENIED
            ) {
                permissionsMap.putString(permission, DENIED)
            } else {
                val op = permissionToOp(permission)

                if (op == -1) {
                    permissionsMap.putString(permission, GRANTED)
                } else {
                    val requestResult = requestOp(op)
                    if (requestResult == AppOpsManager.MODE_ALLOWED) {
                        permissionsMap.putString(permission, GRANTED)
                    } else {
                        permissionsMap.putString(permission, DENIED)
                    }
                }
            }
        }
        promise.resolve(permissionsMap)
    }

    /**
     * Delegates to the parent on every API level.
     */
    @ReactMethod
    override fun shouldShowRequestPermissionRationale(permission: String?, promise: Promise?) {
        super.shouldShowRequestPermissionRationale(permission, promise)
    }

    /**
     * Notes the op through noteOpNoThrow and returns the mode unchanged. The result stays 0, equal
     * to MODE_ALLOWED, below API 19, when noteOpFunc is null, when invoke returns a non-Int, or
     * when the call throws, since the catch keeps the initial value.
     */
    private fun requestOp(op: Int): Int {
        var result = 0

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                result = noteOpFunc?.invoke(
                    reactApplicationContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager,
                    op,
                    Process.myUid(),
                    reactApplicationContext.packageName
                ) as? Int ?: 0
            } catch (e: Exception) {
                IFLogger.e("error in requestOp", e)
            }
        }

        return result
    }

    /**
     * Uses the same reflective pattern as requestOp, but with checkOpNoThrow. If the invoke
     * throws, the collapse below never runs and the result stays 0.
     */
    private fun checkOp(op: Int): Int {
        var result = 0

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                result = checkOpFunc?.invoke(
                    reactApplicationContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager,
                    op,
                    Process.myUid(),
                    reactApplicationContext.packageName
                ) as? Int ?: 0
                // Every non-allowed mode collapses to PERMISSION_DENIED_APP_OP. Callers only
                // compare against MODE_ALLOWED.
                if (result != MODE_ALLOWED) result = PERMISSION_DENIED_APP_OP
            } catch (e: Exception) {
                IFLogger.e("error in check op", e)
            }
        }

        return result
    }

    /**
     * Only reached from the API 23+ branches, which checkSelfPermission needs. Returns false
     * without the manifest grant or when Camera.open() gives null. Otherwise it returns the opened
     * camera's hidden mHasPermission value.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun hasCameraPermission4Vivo(): Boolean {
        val hasPermission = reactApplicationContext.baseContext.checkSelfPermission(
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED

        if (!hasPermission) {
            return false
        }

        var camera: Camera? = null
        return try {
            camera = Camera.open()
            if (camera == null) {
                false
            } else {
                // The camera is released before the value is returned, so a successful check never
                // leaves the device held.
                val cameraHasPermission = hasCameraPermission4Vivo?.get(camera) as Boolean
                camera.release()
                cameraHasPermission
            }
        } catch (e: Exception) {
            IFLogger.e("error in check vivo camera permission", e)
            camera?.release()
            // Any exception, including the failed cast when the field is missing or an open that
            // throws, is reported as permission present.
            return true
        }
    }

    /**
     * With the manifest grant already present, no dialog is shown and the hidden camera state
     * decides. Without the grant, the parent's request flow handles it.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestCameraPermission4Vivo(permission: String, promise: Promise) {
        val isAllow = reactApplicationContext.baseContext.checkSelfPermission(
            permission
        ) == PackageManager.PERMISSION_GRANTED
        if (isAllow) {
            promise.resolve(if (hasCameraPermission4Vivo()) GRANTED else DENIED)
        } else {
            super.requestPermission(permission, promise)
        }
    }

    /**
     * Checks real access by opening the default camera and writing its parameters back. If open,
     * the parameter read or the write-back throws, the result is false, after releasing any opened
     * camera.
     */
    private fun canOpenCamera(): Boolean {
        var camera: Camera? = null
        return try {
            // Camera.open() returns null when no back-facing camera exists, and the elvis returns
            // false from the whole function.
            camera = Camera.open() ?: return false
            val parameters: Camera.Parameters = camera.parameters
            camera.parameters = parameters
            camera.release()
            true
        } catch (e: Exception) {
            IFLogger.e("error in check camera permission", e)
            camera?.release()
            false
        }
    }
}
