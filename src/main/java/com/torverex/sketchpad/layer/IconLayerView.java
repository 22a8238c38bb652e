/*
 * Places a single marker where the user touches: a filled circle in the background color with the
 * letter "A" in the tint color on top. The location starts at -1 as "not placed" and becomes the
 * touch point on press, and on release the layer is handed to the container through
 * cacheLayerView. Draw options and capture size are ignored.
 */
package com.torverex.sketchpad.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReadableMap;
import com.torverex.sketchpad.LayerContainer;
import com.torverex.sketchpad.LayerView;

public class IconLayerView extends LayerView {
    private static final String TAG = "IconLayerView";

    private LayerContainer layerContainer;

    private int tintColor = Color.RED;
    private int backgroundColor = Color.WHITE;
    private int size = 20;
    private TextPaint paint = new TextPaint();

    public IconLayerView(@NonNull Context context, LayerContainer layerContainer) {
        super(context);
        init(context, layerContainer);
    }

    private void init(Context context, LayerContainer layerContainer) {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.layerContainer = layerContainer;
        paint.setColor(backgroundColor);
        paint.setTextSize(size);
    }

    @Override
    public void setCaptureSize(int width, int height) {
    }

    @Override
    public boolean isPolluted() {
        // A touch at coordinate 0 counts as placed, since only the -1 start value fails this
        // check.
        return locationX >= 0 && locationY >= 0;
    }

    @Override
    public void setDrawOption(ReadableMap options) {

    }

    private float locationX = -1, locationY = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            // A press falls through into the empty move case and its break; moves after the press
            // do not shift the marker.
            case MotionEvent.ACTION_DOWN: {
                locationX = x;
                locationY = y;
                invalidate();
            }
            case MotionEvent.ACTION_MOVE: {
            }
            break;
            case MotionEvent.ACTION_UP: {
                layerContainer.cacheLayerView(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (locationX >= 0 && locationY >= 0) {
            canvas.save();
            canvas.translate(locationX, locationY);
            // One paint serves both circle and text, so its color is set again before each shape.
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            // With size 20 the radius is 20 / 2 + 10 = 20 pixels, and the text starts at (-10, 10)
            // relative to the touch point, putting the glyph's baseline 10 pixels below it.
            canvas.drawCircle(0, 0, size / 2 + 10, paint);
            paint.setColor(tintColor);
            canvas.drawText("A", -size / 2, size / 2, paint);
            canvas.restore();
        }
    }
}
