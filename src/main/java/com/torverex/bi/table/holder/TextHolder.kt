/*
 * Binds a cell's text and style to a row whose first child is a layout with a left image icon and
 * the text, and whose second child is a right text icon. onBind applies padding, colours, font,
 * alignment and icons, and stores the border under a view tag. onCellClicked maps a touch to an
 * icon or cell event using the icons' bounds.
 */
package com.torverex.bi.table.holder

import android.graphics.Rect
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.react.views.imagehelper.ImageSource
import com.torverex.base.utils.IconPool
import com.torverex.bi.table.R
import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.util.DEFAULT_CELL_BACKGROUND_COLOR
import com.torverex.bi.table.util.DEFAULT_CELL_FONT_COLOR
import com.torverex.bi.table.util.FCT_CLICK_EVENT_TYPE_ICON
import com.torverex.bi.table.util.loadIcon
import com.torverex.bi.table.util.toColor
import com.torverex.bi.table.util.toGravity

class TextHolder(private val root: ViewGroup) : CellHolder(root) {

    /**
     * The fixed child order must match the inflated layout, or these casts fail.
     */
    private val textContainer: LinearLayout = root.getChildAt(0) as LinearLayout
    private val leftIcon: SimpleDraweeView = textContainer.getChildAt(0) as SimpleDraweeView //文本左侧的icon
    private val textView: TextView = textContainer.getChildAt(1) as TextView
    private val rightIcon: TextView = root.getChildAt(1) as TextView //文本右侧的icon

    /**
     * Reused for each hit test, so clicks allocate no Rect.
     */
    private val tempRect = Rect()

    override fun onCellClicked(x: Float, y: Float) {
        if (leftIcon.visibility == View.VISIBLE) {
            leftIcon.getDrawingRect(tempRect)
            root.offsetDescendantRectToMyCoords(leftIcon, tempRect)
            // Only x is checked here: with the left icon's right edge at 40, a tap at x 30 fires
            // the icon event at any height.
            if (x < tempRect.right) {
                fireClickEvent(FCT_CLICK_EVENT_TYPE_ICON)
                return
            }
        }

        if (rightIcon.visibility == View.VISIBLE) {
            rightIcon.getDrawingRect(tempRect)
            root.offsetDescendantRectToMyCoords(rightIcon, tempRect)
            // The right icon needs the point inside its whole rect, which was moved into root
            // coordinates for the comparison with x and y.
            if (tempRect.contains(x.toInt(), y.toInt())) {
                fireClickEvent(FCT_CLICK_EVENT_TYPE_ICON)
                return
            }
        }

        fireClickEvent()
    }

    override fun onBind(position: Int, cell: Cell) {
        // With a null style only the text changes, and the rest of the views keep the previous
        // binding.
        cell.style?.also { style ->
            itemView.setPadding(style.paddingLeft, style.paddingTop, style.paddingRight, style.paddingBottom)
            itemView.setBackgroundColor(style.background.toColor(DEFAULT_CELL_BACKGROUND_COLOR))
            itemView.setTag(R.id.fr_bi_table_tag_border, style.border)
            textView.setTextColor(style.textColor.toColor(DEFAULT_CELL_FONT_COLOR))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.textSize)
            textView.paint.isFakeBoldText = style.bold
            textView.paint.isUnderlineText = style.underline
            textContainer.gravity = style.textAlign.toGravity()
            textView.gravity = style.textAlign.toGravity()

            var leftIconName: String? = null
            var rightIconName: String? = null
            // Any position other than "left" or "right" leaves both names null, so both icons are
            // hidden.
            when (style.iconPosition) {
                "left" -> {
                    leftIconName = style.icon
                }
                "right" -> {
                    rightIconName = style.icon
                }
            }

            //icon
            leftIconName?.takeIf { it.isNotBlank() }?.let {
                val imageIcon = IconPool.getIconByName(it)
                var uri: Uri? = null
                imageIcon?.uri?.takeIf { iconUri -> iconUri.isNotBlank() }?.also {
                    uri = ImageSource(itemView.context, it).uri
                }
                leftIcon.setImageURI(uri, null)
            }

            rightIcon.loadIcon(rightIconName)

            // Visibility follows the names, not the lookup, so a named but unknown icon stays
            // visible and still takes clicks.
            leftIcon.visibility = if (!leftIconName.isNullOrBlank()) View.VISIBLE else View.GONE
            rightIcon.visibility = if (!rightIconName.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        textView.text = cell.text
    }
}
