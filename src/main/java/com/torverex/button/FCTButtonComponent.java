/*
 * Wraps a ButtonWidgetAttacher in an inner full-size FrameLayout whose background is one
 * GradientDrawable, and recolours that drawable to show normal, pressed and disabled states. Touch
 * handling switches to the press colour on down and back to the normal colour on up or cancel.
 * setEnabled chooses between the normal colour and a fixed disabled colour. The corner radius is
 * reapplied on each measure pass. Both colour fields start at 0, which is fully transparent, so
 * the normal and press colours should be set before the button is shown or re-enabled.
 */
package com.torverex.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torverex.base.utils.DeviceUtils;

public class FCTButtonComponent extends FrameLayout {
    private int normalBackgroundColor;
    /**
     * One drawable serves every state: changeBackgroundColor only recolours it, so the radius set
     * in onMeasure survives colour changes.
     */
    private GradientDrawable drawable;
    private int pressBackgroundColor;
    private static final int GRADIENT_DRAWABLE_RADIUS = 4;
    private static final int DISABLED_COLOR = Color.parseColor("#90D7F3");
    /**
     * Carries the background and is the view setWidgetVisible hides, so hiding leaves this outer
     * view in place in the layout.
     */
    private FrameLayout wrapContainer;
    private ButtonWidgetAttacher buttonWidget;

    public FCTButtonComponent(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        drawable = new GradientDrawable();
        buttonWidget = new ButtonWidgetAttacher(context);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER;
        buttonWidget.setLayoutParams(buttonParams);
        wrapContainer = new FrameLayout(context);
        addView(wrapContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapContainer.addView(buttonWidget);
    }

    //动态控制采集按钮展示隐藏
    public void setWidgetVisible(boolean visible) {
        wrapContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 禁用态样式处理
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Re-enabling restores the colour last passed to setNormalBackgroundColor; before that
        // call it is 0, which is transparent.
        if (enabled) changeBackgroundColor(normalBackgroundColor);
        else changeBackgroundColor(DISABLED_COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reapplies the 4 dp radius on every measure pass, so the corners are rounded before the
        // first draw even if no colour has been set yet.
        setRoundCorner();
    }

    private void changeBackgroundColor(int color) {
        drawable.setColor(color);
        // Setting the background each time makes sure the container uses the drawable from the
        // first colour change on.
        wrapContainer.setBackground(drawable);
    }

    private void setRoundCorner() {
        drawable.setCornerRadius(DeviceUtils.dp2px(getContext(), GRADIENT_DRAWABLE_RADIUS));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A disabled button skips the colour swaps, so the disabled colour stays while it is
        // touched.
        if (!isEnabled()) return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeBackgroundColor(pressBackgroundColor);
                super.onTouchEvent(event);
                // Returning true on down claims the gesture, so this view also gets the later up
                // or cancel that restores the normal colour.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No break is needed: after the colour is restored, control leaves the switch and
                // super still handles the up or cancel.
                changeBackgroundColor(normalBackgroundColor);
        }
        return super.onTouchEvent(event);
    }

    public void setText(String text) {
        buttonWidget.setText(text);
    }

    public void setTextSize(int textSize) {
        buttonWidget.setTextSize(textSize);
    }

    public void setTextColor(int color) {
        buttonWidget.setTextColor(color);
    }


    public void setTextGravity(int textGravity) {
        // Sets gravity on the row itself, which places the icon and text within the row; the
        // TextView's own gravity is unchanged.
        buttonWidget.setGravity(textGravity);
    }

    public void setIcon(Bitmap bitmap) {
        buttonWidget.setRowColIcon(bitmap);
    }

    public void setNormalBackgroundColor(int backgroundColor) {
        normalBackgroundColor = backgroundColor;
        // Stored so touch release and re-enabling can restore it, and shown at once.
        changeBackgroundColor(backgroundColor);
    }

    public Paint getPaint() {
        return buttonWidget.getPaint();
    }

    public void setPressBackgroundColor(int pressBackgroundColor) {
        // Only stored; it takes effect on the next ACTION_DOWN.
        this.pressBackgroundColor = pressBackgroundColor;
    }
}
