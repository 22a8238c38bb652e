/*
 * Exposes FCTCrossTableView to React Native under the name FCTBICrossTableView. It loads the
 * view's grid from the "options" string prop through InitTableOptionsTask and declares the click
 * event as a direct event.
 */
package com.torverex.bi.table

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.torverex.bi.table.util.FCT_CLICK_EVENT_NAME
import com.torverex.bi.table.util.InitTableOptionsTask

class FCTCrossTableViewManager : SimpleViewManager<FCTCrossTableView>() {

    override fun getName(): String {
        return "FCTBICrossTableView"
    }

    override fun createViewInstance(reactContext: ThemedReactContext?): FCTCrossTableView {
        // A null context fails here with a NullPointerException.
        return FCTCrossTableView(reactContext!!)
    }

    @ReactProp(name = "options")
    fun setOptions(tableView: FCTCrossTableView, options: String?) {
        // Null or blank options are ignored, so the view keeps whatever grid it last loaded.
        if (options != null && !options.isBlank()) {
            InitTableOptionsTask(tableView).execute(options)
        }
    }

    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        // The registration name is the event name itself.
        return mapOf(FCT_CLICK_EVENT_NAME to mapOf("registrationName" to FCT_CLICK_EVENT_NAME))
    }
}
