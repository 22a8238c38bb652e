/*
 * Shared defaults for cell colour, font size and text gravity, plus the event name and type codes
 * used for cell and icon clicks.
 */
package com.torverex.bi.table.util

import android.view.Gravity

const val DEFAULT_CELL_BACKGROUND_COLOR = -0x1
const val DEFAULT_CELL_FONT_COLOR = -0xe5e5e6
const val DEFAULT_CELL_FONT_SIZE = 13f
/**
 * Left and right alignment keep vertical centring, so text sits in the middle of the cell's
 * height.
 */
const val TEXT_ALIGN_LEFT = Gravity.START or Gravity.CENTER_VERTICAL
const val TEXT_ALIGN_CENTER = Gravity.CENTER
const val TEXT_ALIGN_RIGHT = Gravity.END or Gravity.CENTER_VERTICAL
const val DEFAULT_TEXT_ALIGN = TEXT_ALIGN_LEFT

const val FCT_CLICK_EVENT_NAME = "onCellClicked"
const val FCT_CLICK_EVENT_TYPE_CELL = 0
const val FCT_CLICK_EVENT_TYPE_ICON = 1
