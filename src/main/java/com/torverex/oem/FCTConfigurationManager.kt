/*
 * Reads two application meta-data entries at construction and exposes OEM information to React
 * Native as module constants. getConstants builds a JSON object by parsing the OEM package info
 * text, then adds an OEM flag, the app version name and the build time string. It then walks the
 * whole structure recursively, replacing every string of the form "@string/name" with the string
 * resource whose name is the OEM prefix plus name, when such a resource exists. Nested objects and
 * arrays are rewritten in place. Numbers, booleans and other values are left untouched.
 */
package com.torverex.oem

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.torverex.base.IFLogger
import com.torverex.base.utils.StringUtils

class FCTConfigurationManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        private const val TAG = "FCTConfigurationManager"
        private const val KEY_OEM_RES_PREFIX: String = "com.torverex.oemConfig.resPrefix"
        private const val KEY_OEM_PACKAGE_INFO: String = "com.torverex.oemConfig.oemPackageInfo"
    }

    /**
     * Prepended to resource names in getLocalizedString; it is "" when the meta-data key is
     * absent.
     */
    private val oemResPrefix: String
    /**
     * JSON text from the manifest; a blank value marks a build as not OEM.
     */
    private val oemPackageInfo: String
    private val mResources: Resources
    private val mPackageName: String

    init {
        val bundle = getApplicationMetaData(reactContext)
        oemResPrefix = bundle.getString(KEY_OEM_RES_PREFIX, "")
        oemPackageInfo = bundle.getString(KEY_OEM_PACKAGE_INFO, "")
        mResources = reactContext.getResources()
        mPackageName = reactContext.getPackageName()
    }

    private fun getOemInfo(): Map<String, Any?>? {
        // A null parse result falls back to an empty object, so the fixed keys below can still be
        // added.
        val rst = JSON.parseObject(oemPackageInfo) ?: JSONObject()
        rst["isOEM"] = oemPackageInfo.isNotBlank()
        rst["currentVersion"] = getVersionName()
        rst["packageTime"] = getReactApplicationContext().getString(R.string.fr_build_time)
        // Runs after the fixed keys are added, so the version and build time also pass through it.
        // They come back unchanged unless they begin with "@string/".
        localize(rst)
        return rst
    }

    private fun getVersionName(): String {
        val context: Context = getReactApplicationContext()
        val packageName: String = context.getPackageName()
        val packageManager: PackageManager = context.getPackageManager()
        var versionName: String = ""

        try {
            // versionName can be null, so it is turned into "" to keep the return type non-null.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            IFLogger.e("error in get version", e)
        }
        return versionName
    }

    override fun getName(): String {
        return TAG
    }

    override fun getConstants(): Map<String, Any?>? {
        return getOemInfo()
    }

    /**
     * Returns Bundle.EMPTY instead of null when there is no meta-data or the lookup fails, so init
     * can call getString without null checks.
     */
    private fun getApplicationMetaData(context: Context): Bundle {
        var metaData: Bundle? = null
        try {
            val ai: ApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
            if (null == ai.metaData) {
                return Bundle.EMPTY
            }
            metaData = ai.metaData
        } catch (e: PackageManager.NameNotFoundException) {
            IFLogger.e("error in load meta data for oem")
            if (null == metaData)
                return Bundle.EMPTY
        }
        return metaData ?: Bundle.EMPTY
    }

    private fun localize(obj: JSONObject?) {
        if (obj == null) {
            return
        }
        // setValue replaces the value without changing the map's structure, so it is allowed
        // during iteration.
        for (mutableEntry in obj.entries) {
            val entry = mutableEntry.value
            when (entry) {
                is String -> mutableEntry.setValue(getLocalizedString(entry))
                is JSONObject -> localize(entry)
                is JSONArray -> localize(entry)
                null -> {
                }
            }
        }
    }

    private fun localize(array: JSONArray?) {
        if (array == null) {
            return
        }
        // A list iterator is used so set() can replace each string in place while walking the
        // array.
        val iterator = array.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            when (item) {
                is String -> iterator.set(getLocalizedString(item))
                is JSONObject -> localize(item)
                is JSONArray -> localize(item)
                null -> {
                }
            }
        }
    }


    // Resolves "@string/name" references to the OEM-prefixed string resource, if it exists.
    private fun getLocalizedString(src: String): String {
        // An empty input comes back as "" without any resource lookup.
        if (StringUtils.isEmpty(src)) {
            return ""
        } else if (src.startsWith("@string/")) {
            // Example: with the prefix "oem_", the input "@string/app_name" looks up the string
            // resource "oem_app_name" in this app's package.
            val replace = "$oemResPrefix${src.replace("@string/", "")}"
            val identifier = mResources.getIdentifier(replace, "string", mPackageName)
            // getIdentifier returns 0 when there is no such resource; the original "@string/..."
            // text is then returned as it was.
            if (identifier != 0) {
                return mResources.getString(identifier)
            }
        }

        return src
    }
}
