/*
 * A native module named "FCTI18N" whose constants give JS the language code and locale tag of the
 * app's current configuration.
 */
package com.torverex.base.react.i18n

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

/**
 * Tells JS the device's language: its language code ("zh") and its locale ("zh-CN").
 */
class FCTI18N(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return "FCTI18N"
    }

    override fun getConstants(): Map<String, Any> {
        val locale = reactApplicationContext.resources.configuration.locale
        // The country is added only when present: Locale("zh", "CN") gives "zh-CN", while
        // Locale("en") gives "en".
        val tag = if (locale.country.isEmpty()) locale.language else locale.language + "-" + locale.country
        return mapOf("language" to locale.language, "locale" to tag)
    }
}
