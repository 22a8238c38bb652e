/*
 * Native module that lets JavaScript fill IconPool. Each call walks a map keyed by icon name and
 * registers one Icon per entry: registerGlyph builds font glyphs and registerIconMap builds image
 * references. JavaScript sees the module under MODULE_NAME.
 */
package com.torverex.base.react.modules

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.bean.Icon
import com.torverex.base.utils.IconPool

class FCTIconRegistry(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * key: icon name
     * value: glyph code (hex), font_size, font_color
     */
    @ReactMethod
    fun registerGlyph(glyphMap: ReadableMap) {
        val iterator = glyphMap.keySetIterator()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            val glyph = glyphMap.getArray(key)
            // Each value must be an array, and a missing array throws on the !!. Index 0 holds the
            // glyph code as a hex string, so "e900" parses to 59648 and becomes that single
            // character.
            val code = glyph!!.getString(0)
            val size = glyph.getInt(1)
            val color = glyph.getString(2)
            IconPool.registerIcon(key, Icon(Integer.parseInt(code, 16).toChar().toString(), size, color))
        }
    }

    /**
     * key: icon name
     * value: uri, width, height
     */
    @ReactMethod
    fun registerIconMap(iconMap: ReadableMap) {
        val iterator = iconMap.keySetIterator()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            val icon = iconMap.getArray(key)
            val length = icon!!.size()
            val uri = icon.getString(0)
            // Width and height are optional and given in dp, and they are converted to pixels. For
            // example, 24 dp at density 2 gives 48 px, and an absent value stays 0.
            val width = if (length > 1) PixelUtil.toPixelFromDIP(icon.getInt(1).toFloat()).toInt() else 0
            val height = if (length > 2) PixelUtil.toPixelFromDIP(icon.getInt(2).toFloat()).toInt() else 0
            IconPool.registerIcon(key, Icon(uri, width, height))
        }
    }

    companion object {

        private val MODULE_NAME = "FCTIconRegistry"
    }
}
