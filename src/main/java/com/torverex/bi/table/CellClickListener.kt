/*
 * Routes single taps on a table RecyclerView to the cell under the finger. Touches are fed to a
 * GestureDetector from onInterceptTouchEvent. On a single tap, the decoration's sticky height
 * decides whether the point lies in the pinned header, which the decoration locates, or in an
 * ordinary child cell, found by scanning the attached children. In both cases the cell receives
 * coordinates relative to its own top-left corner.
 */
package com.torverex.bi.table

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.torverex.bi.table.holder.CellHolder
import com.torverex.bi.table.holder.SpaceHolder
import com.torverex.bi.table.sticky.StickyTableHeadersDecoration

class CellClickListener(private val parent: RecyclerView, private val decor: StickyTableHeadersDecoration) : RecyclerView.OnItemTouchListener {

    private val rect = Rect()

    private val mTapDetector = GestureDetector(parent.context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // A tap exactly at stickyHeight counts as a header tap.
                    if (e.y > decor.stickyHeight) {
                        onTouchNormalCell(e)
                    } else {
                        onTouchStickyHeader(e)
                    }
                    return true
                }
            })

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return mTapDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    private fun onTouchStickyHeader(e: MotionEvent) {
        // A copy is shifted so the caller's event keeps its original coordinates, and the copy is
        // recycled even when no header is found. For example, a tap at (120, 30) over a header
        // rect with left 100 and top 0 reaches the header as (20, 30).
        val event = MotionEvent.obtain(e)
        decor.findHeaderViewUnder(parent, e.x, e.y, rect)
                ?.let {
                    event.offsetLocation(-rect.left.toFloat(), -rect.top.toFloat())
                    it.onCellClicked(event.x, event.y)
                }
        event.recycle()
    }

    private fun onTouchNormalCell(e: MotionEvent) {
        // Children are checked in index order and the first matching cell wins, so at most one
        // cell is notified per tap.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val holder = parent.getChildViewHolder(child)
            if (holder is CellHolder && holder !is SpaceHolder) {
                if (isInView(child, e.x, e.y)) {
                    holder.onCellClicked(e.x - child.left, e.y - child.top)
                    return
                }
            }
        }
    }

    private fun isInView(view: View, x: Float, y: Float): Boolean {
        // Edges are inclusive on all four sides, so a point on a border shared by two cells goes
        // to the earlier child.
        return view.left <= x && view.right >= x && view.top <= y && view.bottom >= y
    }
}
