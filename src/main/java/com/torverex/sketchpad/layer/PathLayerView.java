/*
 * Records one freehand stroke from touch input and redraws it with a configurable stroke. A press
 * starts the path, each move and the release add straight segments to it, and the release hands
 * the layer to the container through cacheLayerView. setDrawOption sets width, color and opacity
 * on the single paint, so changes apply to the whole stroke at the next draw.
 */
package com.torverex.sketchpad.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.sketchpad.LayerContainer;
import com.torverex.sketchpad.LayerView;

public class PathLayerView extends LayerView {
    private static final String TAG = "PathLayerView";

    private LayerContainer layerContainer;

    private final int DEFAULT_STROKE_WIDTH = (int) PixelUtil.toPixelFromDIP(2);
    private final int DEFAULT_STROKE_COLOR = Color.BLACK;
    private final float DEFAULT_OPACITY = 1f;

    private Paint paint = new Paint();
    private Path path = new Path();

    public PathLayerView(@NonNull Context context, LayerContainer layerContainer) {
        super(context);

        init(context, layerContainer);
    }

    private void init(Context context, LayerContainer layerContainer) {
        this.layerContainer = layerContainer;
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setCaptureSize(int width, int height) {

    }

    @Override
    public boolean isPolluted() {
        return !path.isEmpty();
    }

    @Override
    public void setDrawOption(ReadableMap options) {
        //线条宽度，默认2dp
        int strokeWidth = DEFAULT_STROKE_WIDTH;
        if (options.hasKey("strokeWidth")) {
            strokeWidth = (int) PixelUtil.toPixelFromDIP(options.getInt("strokeWidth"));
        }

        //线条颜色，默认黑色
        int strokeColor = DEFAULT_STROKE_COLOR;
        if (options.hasKey("strokeColor")) {
            // Color.parseColor throws IllegalArgumentException for strings it does not recognize.
            strokeColor = Color.parseColor(options.getString("strokeColor"));
        }

        //透明度，默认1
        double opacity = DEFAULT_OPACITY;
        if (options.hasKey("opacity")) {
            opacity = options.getDouble("opacity");
        }

        // The stroke width was truncated to whole pixels, e.g. 3 dp at density 1.5 gives 4 px.
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        // setAlpha runs after setColor because setColor also sets alpha from the color; opacity
        // 0.5 gives (int) 127.5 = 127.
        paint.setAlpha(((int) (255 * opacity)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are truncated to whole pixels before being added to the path.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                path.moveTo(x, y);
                invalidate();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                path.lineTo(x, y);
                invalidate();
            }
            break;
            case MotionEvent.ACTION_UP: {
                path.lineTo(x, y);
                invalidate();
                layerContainer.cacheLayerView(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
