/*
 * Every setter that moves a bound, and the touch release, goes through setValue, which clamps
 * value into the range minValue to maxValue. Drawing and touch share dragOffset. While the finger
 * moves, onDraw turns the wheel by whole rows plus the leftover fraction; on release, the same
 * rounding moves value and clears the offset. Row height follows the paint's font spacing, so
 * measuring, drawing and that rounding all use the same unit.
 */
package com.torverex.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of values from minValue to maxValue, showCount rows high, the chosen one in the middle
 * row. Each value is drawn as its displayed value, in its own text colour; dragging turns the wheel
 * and, when the finger lifts, the value in the middle row is chosen.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private int minValue;
    private int maxValue;
    private int value;
    private int showCount = 3;
    private int[] textColorValues = new int[0];
    private String[] displayedValues;
    private OnValueChangeListener onValueChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private float dragOffset;

    public NumberPickerView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setValue(int value) {
        // If minValue is above maxValue, minValue wins: with bounds 5 and 3, any value becomes 5.
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
        requestLayout();
    }

    public void setTextColorValues(int[] textColorValues) {
        this.textColorValues = textColorValues;
        invalidate();
    }

    /**
     * The values become 0 to the last index of displayedValues.
     */
    public void refreshByNewDisplayedValues(String[] displayedValues) {
        this.displayedValues = displayedValues;
        minValue = 0;
        // An empty array still gives the range 0 to 0.
        maxValue = Math.max(0, displayedValues.length - 1);
        setValue(value);
        requestLayout();
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    private float rowHeight() {
        // The row pitch is 1.6 times the font's line spacing.
        return paint.getFontSpacing() * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeight() * showCount), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float middle = getHeight() / 2f;
        // This counts the whole rows dragged so far. With rowHeight 40 and a 50px drag down, shift
        // is 1 and 10px remain as offset. Because index subtracts shift, dragging down shows
        // smaller values.
        int shift = Math.round(dragOffset / rowHeight);
        // One extra row beyond each edge is drawn so that rows sliding in are not blank. With
        // showCount 3, rows -2 to 2 are drawn.
        for (int row = -showCount / 2 - 1; row <= showCount / 2 + 1; row++) {
            int index = value - shift + row;
            if (index < minValue || index > maxValue || displayedValues == null || index >= displayedValues.length) {
                continue;
            }
            float y = middle + (row * rowHeight) + (dragOffset - shift * rowHeight);
            // Colours are looked up by value index, and a value with no colour is drawn in black.
            paint.setColor(index < textColorValues.length ? textColorValues[index] : Color.BLACK);
            paint.setAlpha(row == 0 ? 255 : 120);
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(displayedValues[index], getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point, not accumulated between moves.
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int oldValue = value;
                // This uses the same rounding as onDraw, so the chosen value is the one shown in
                // the middle row. A 50px drag down with 40px rows lowers value by 1.
                setValue(value - Math.round(dragOffset / rowHeight()));
                dragOffset = 0;
                // The listener hears only an actual change. A drag that rounds to zero, or that is
                // clamped back, reports nothing.
                if (value != oldValue && onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(this, oldValue, value);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
