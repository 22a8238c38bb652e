/*
 * Holder for a blank Space view, so binding it does nothing.
 */
package com.torverex.bi.table.holder

import android.content.Context
import android.support.v4.widget.Space
import com.torverex.bi.table.bean.Cell

class SpaceHolder(context: Context) : CellHolder(Space(context)) {
    override fun onBind(position: Int, cell: Cell) {

    }
}
