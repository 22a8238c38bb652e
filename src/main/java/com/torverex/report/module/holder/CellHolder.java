/*
 * Base RecyclerView holder for report cells. Subclasses implement bindCellData and use the shared
 * helpers. These style a Paint from a cell font, turn the cell's alignment strings into Gravity
 * flags, build a click map of column, row and data, and send that map to React Native as an
 * onSendCellMessage event addressed by targetTag. Click handling is indirect: a subclass stores a
 * listener, and the caller driving the holder calls onCellClicked to run it with itemView.
 */
package com.torverex.report.module.holder;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.report.module.bean.Cell;
import com.torverex.report.module.bean.FCTFont;

public abstract class CellHolder extends RecyclerView.ViewHolder {

    /**
     * This is the React view tag that events are sent to; it stays 0 until setTargetTag is called.
     */
    private int targetTag;
    private View.OnClickListener  cellClickListener = null;

    public CellHolder(View itemView) {
        super(itemView);

    }

    public int getTargetTag() {
        return targetTag;
    }

    public void setTargetTag(int targetTag) {
        this.targetTag = targetTag;
    }

    /** 设置画笔中字体的样式 **/
    protected void initFontStyleToPaint(Paint textPaint, FCTFont fctFont) {
        // A null paint or font skips all styling and leaves the paint as it was.
        if (textPaint != null && fctFont != null) {
            textPaint.setTextSize(PixelUtil.toPixelFromDIP(fctFont.getSize()));
            textPaint.setFakeBoldText(fctFont.isBold());
            textPaint.setUnderlineText(fctFont.isUnderLine());
            textPaint.setStrikeThruText(fctFont.isStrikeThruText()); // 设置删除线

            // Each style is set on one branch and cleared on the other, so a paint reused across
            // cells keeps no stale italic or shadow.
            if (fctFont.isItalic()) {
                textPaint.setTextSkewX(-0.25f); // 设置斜体
            } else {
                textPaint.setTextSkewX(0);
            }

            // 设置或清除阴影层
            if (fctFont.isShadowLayer()) {
                textPaint.setShadowLayer(
                        4.0f, // 阴影半径
                        0f, // 阴影X轴偏移量
                        0f, // 阴影Y轴偏移量
                        fctFont.getColor() // 阴影颜色
                ); // 设置阴影
            } else {
                textPaint.clearShadowLayer();
            }
        }
    }

    protected void initWidgetPaint(Paint paint, FCTFont font) {
        // Unlike initFontStyleToPaint, this leaves size, strike-through and shadow alone. Only the
        // paint is null-checked, so a null font throws.
        if (paint != null) {
            paint.setFakeBoldText(font.isBold());
            paint.setUnderlineText(font.isUnderLine());
            if (font.isItalic()) {
                paint.setTextSkewX(-0.25f);
            } else {
                paint.setTextSkewX(0);
            }
        }
    }

    protected int initWidgetGravity(Cell cell) {
        String textHorizontalAlign = cell.getHorizontalAlign();
        String textVerticalAlign = cell.getVerticalAlign();

        int textHorizontalAlignGravity = Gravity.LEFT;
        if(TextUtils.equals("center",textHorizontalAlign)){
            textHorizontalAlignGravity = Gravity.CENTER_HORIZONTAL;
        }else if(TextUtils.equals("right",textHorizontalAlign)){
            textHorizontalAlignGravity = (Gravity.RIGHT );
        }else{
            textHorizontalAlignGravity = (Gravity.LEFT);
        }

        // The vertical default is top and only "middle" centers. For example, "center" with
        // "bottom" gives CENTER_HORIZONTAL | BOTTOM.
        int textVerticalAlignGravity = Gravity.TOP;
        if(TextUtils.equals("middle",textVerticalAlign)){
            textVerticalAlignGravity = (Gravity.CENTER_VERTICAL);
        }else if(TextUtils.equals("bottom",textVerticalAlign)){
            textVerticalAlignGravity = (Gravity.BOTTOM);
        }else{
            textVerticalAlignGravity= (Gravity.TOP);
        }
        return textHorizontalAlignGravity | textVerticalAlignGravity;
    }

    protected WritableMap createClickParas(Cell cell) {
        WritableMap tmpClickMap = Arguments.createMap();
        tmpClickMap.putInt("column", cell.getCol());
        tmpClickMap.putInt("row", cell.getRow());
        // Here data is an empty map; holders that need a payload replace it with putMap.
        tmpClickMap.putMap("data", Arguments.createMap());
        return tmpClickMap;
    }

    protected void fireTargetOnClick(ReactContext reactContext, WritableMap event) {
        // The event goes through RCTEventEmitter with this holder's targetTag, so it reaches
        // whichever view that tag names.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(targetTag,"onSendCellMessage", event);
    }

    public abstract void bindCellData(Cell cell);

    public void setCellClickListener(View.OnClickListener cellListener) {
        this.cellClickListener = cellListener;
    }

    public void onCellClicked() {
        // This does nothing until a subclass has set a listener, and the listener receives
        // itemView as its view.
        if (this.cellClickListener != null)
            this.cellClickListener.onClick(this.itemView);
    }

}
