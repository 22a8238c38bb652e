/*
 * Builds the inside of a button as a horizontal row: an icon slot on the left with a fixed dp
 * width and full height, then a single-line text, both centred vertically. FCTButtonComponent
 * drives it through thin setters that forward text, size, colour and icon to the two child views.
 * A null icon hides the slot so the text moves to the left edge.
 */
package com.torverex.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverex.base.utils.DeviceUtils;

/**
 * 按钮内部填充样式 <br/>
 * 小图标在左，文字在右
 */
public class ButtonWidgetAttacher extends LinearLayout{
    //小图标的默认宽度
    public static final int DEFAULT_BUTTON_ICON_WIDTH = 20;
    private TextView textView;
    private ImageView rowColImageView;

    public ButtonWidgetAttacher(Context context) {
        super(context);
        rowColImageView = new ImageView(context);
        textView = new TextView(context);
        textView.setSingleLine(true);
        setOrientation(HORIZONTAL);
        // The icon slot keeps this converted width whatever size the bitmap has.
        int width = DeviceUtils.dp2px(getContext(), DEFAULT_BUTTON_ICON_WIDTH);
        LayoutParams leftLayoutParams = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        leftLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        rowColImageView.setLayoutParams(leftLayoutParams);
        addView(rowColImageView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundColor(Color.TRANSPARENT);
        addView(textView);
    }

    /**
     * 设置text
     * @param text
     */
    public void setText(String text){
        textView.setText(text);
    }
    public Paint getPaint() {
        return textView.getPaint();
    }
    /**
     * 设置行列按钮图标
     *
     * @param icon
     */
    public void setRowColIcon(Bitmap icon) {
        // GONE rather than INVISIBLE takes the slot out of layout, so a button without an icon has
        // no blank gap before its text.
        if (icon == null) {
            rowColImageView.setVisibility(GONE);
        } else {
            rowColImageView.setVisibility(VISIBLE);
            rowColImageView.setImageBitmap(icon);
        }
    }
    public void setTextSize(int fontSize) {
        textView.setTextSize(fontSize);
    }
    /**
     * Protected, yet FCTButtonComponent can call it because both classes share a package.
     */
    protected void setTextColor(int  color){
        textView.setTextColor(color);
    }


}
