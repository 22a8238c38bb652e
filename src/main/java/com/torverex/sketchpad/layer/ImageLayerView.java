/*
 * Lets the user stamp a single image at a touched spot. setDrawOption reads a size in dp and a
 * uri, then fetches and decodes the image through the Fresco pipeline asynchronously and stores it
 * scaled to that size. A press centers the loaded bitmap on the touch point; with no bitmap loaded
 * yet, a press only redraws. On release, a placed image passes the layer to the container through
 * cacheLayerView.
 */
package com.torverex.sketchpad.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.torverex.sketchpad.LayerContainer;
import com.torverex.sketchpad.LayerView;

import javax.annotation.Nullable;

public class ImageLayerView extends LayerView {
    private static final String TAG = "ImageLayerView";

    private LayerContainer layerContainer;

    /**
     * 30 dp converted to pixels for the screen density, e.g. 60 px at density 2.
     */
    private final int DEFAULT_WIDTH = (int) PixelUtil.toPixelFromDIP(30);
    private final int DEFAULT_HEIGHT = (int) PixelUtil.toPixelFromDIP(30);
    private Bitmap bitmap = null;
    private Paint paint;

    public ImageLayerView(@NonNull Context context, LayerContainer layerContainer) {
        super(context);

        init(context, layerContainer);
    }

    private void init(Context context, LayerContainer layerContainer) {
        this.setBackgroundColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setAntiAlias(true);
        this.layerContainer = layerContainer;
    }

    @Override
    public void setCaptureSize(int width, int height) {

    }

    @Override
    public boolean isPolluted() {
        // True only once an image has loaded and been placed with its top-left corner on or inside
        // the left and top edges.
        return bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && locationX >= 0 && locationY >= 0;
    }

    @Override
    public void setDrawOption(ReadableMap options) {
        //图像的宽高
        int width, height;

        //图片宽度，默认30dp
        if (options.hasKey("width")) {
            // The int value is read as dp and truncated after conversion, e.g. 25 dp at density
            // 1.5 gives 37 px.
            width = (int) PixelUtil.toPixelFromDIP(options.getInt("width"));
        } else {
            width = DEFAULT_WIDTH;
        }

        //图片高度，默认30dp
        if (options.hasKey("height")) {
            height = (int) PixelUtil.toPixelFromDIP(options.getInt("height"));
        } else {
            height = DEFAULT_HEIGHT;
        }

        // A zero or negative width or height skips loading, so any earlier bitmap stays.
        if (options.hasKey("uri") && width > 0 && height > 0) {
            String url = options.getString("uri");
            if (url != null && !TextUtils.isEmpty(url)) {
                ImageRequest request = ImageRequest.fromUri(computeUri(getContext(), url));
                DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                        .fetchDecodedImage(request, getContext());

                final int scaledWidth = width;
                final int scaledHeight = height;

                // Callbacks run on whatever thread delivers the result; the bitmap field is
                // replaced without a redraw, so the new image appears at the next invalidate, such
                // as the next press.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            // The result is scaled to exactly the requested pixel size regardless
                            // of the source aspect ratio; a null or empty result leaves the
                            // previous bitmap in place.
                            ImageLayerView.this.bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // On failure the bitmap is cleared, so later presses place nothing until
                        // another uri loads.
                        ImageLayerView.this.bitmap = null;
                    }
                }, CallerThreadExecutor.getInstance());
            }
        }
    }

    private Uri computeUri(Context context, String httpUrl) {
        Uri uri;
        try {
            uri = Uri.parse(httpUrl);

            // Verify scheme is set, so that relative uri (used by static resources) are not handled.
            if (uri.getScheme() == null) {
                uri = computeLocalUri(context, httpUrl);
            }
        } catch (Exception e) {
            // ignore malformed uri, then attempt to extract resource ID.
            uri = computeLocalUri(context, httpUrl);
        }

        return uri;
    }

    private Uri computeLocalUri(Context context, String uri) {
        return ResourceDrawableIdHelper.getInstance().getResourceDrawableUri(context, uri);
    }

    /**
     * Top-left corner of the drawn bitmap; -1 means not placed.
     */
    private int locationX = -1, locationY = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    // Centers the bitmap, e.g. a press at (100, 80) with a 60 by 60 bitmap puts
                    // the corner at (70, 50); a press at x = 20 gives -10, which the checks below
                    // treat as not placed, so nothing is drawn or cached.
                    locationX = x - bitmap.getWidth() / 2;
                    locationY = y - bitmap.getHeight() / 2;
                }
                invalidate();
            }
            case MotionEvent.ACTION_MOVE: {
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Only a placed, loaded image is handed to the container.
                if (locationX >= 0 && locationY >= 0 && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0)
                    layerContainer.cacheLayerView(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (locationX >= 0 && locationY >= 0 && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            canvas.save();
            canvas.drawBitmap(bitmap, locationX, locationY, paint);
            canvas.restore();
        }
    }
}
