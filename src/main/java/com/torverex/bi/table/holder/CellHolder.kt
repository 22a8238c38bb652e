/*
 * Base holder for table cells: subclasses bind a Cell, and a click reaches onCellClicked, which
 * may call fireClickEvent to send the cell's col, row and a click type to React Native.
 * fireClickEvent needs itemView.tag to hold the bound Cell and the view's context to be a
 * ReactContext, or its casts throw.
 */
package com.torverex.bi.table.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.util.FCT_CLICK_EVENT_NAME
import com.torverex.bi.table.util.FCT_CLICK_EVENT_TYPE_CELL

abstract class CellHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * View id that click events are sent to; it stays 0 until set.
     */
    var reactTarget = 0

    abstract fun onBind(position: Int, cell: Cell)

    open fun onCellClicked(x: Float, y: Float) {

    }

    fun fireClickEvent(type: Int = FCT_CLICK_EVENT_TYPE_CELL) {
        val reactContext: ReactContext = itemView.context as ReactContext
        val cell: Cell = itemView.tag as Cell
        val event: WritableMap = Arguments.createMap()
        event.putInt("col", cell.col)
        event.putInt("row", cell.row)
        event.putInt("type", type)
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(reactTarget, FCT_CLICK_EVENT_NAME, event)
    }
}
