/*
 * Left and right tip texts for a page, each paired with a flag to show it.
 */
package com.torverex.bi.table.bean

data class PageConfig(val showLeftTip:Boolean, val leftTip:String, val showRightTip:Boolean, val rightTip:String)
