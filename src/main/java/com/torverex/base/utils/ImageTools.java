/*
 * Builds Bitmaps from Base64 strings and from content or file URIs. The synchronous Base64 path
 * decodes with BitmapFactory. The asynchronous path hands a data URI to the Fresco pipeline and
 * delivers the result on the main thread through ImageLoadCallback. The URI path reads the image
 * bounds first, picks a power-of-two sample size that fits the given maximum, then decodes again
 * at that size. resolveUriForBitmapSize and resolveUriForBitmap share the scheme handling and
 * stream closing. Synchronous decoding failures return null rather than throwing.
 */
package com.torverex.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torverex.base.IFLogger;
import com.torverex.base.wrapper.ImageLoadCallback;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

public class ImageTools {
    /**
     * Prepended to the raw string to build a data URI, so input must be bare Base64 without its
     * own prefix. The png type is used whatever the image data is.
     */
    private static final String BASE64_PREFIX = "data:image/png;base64,";

    /**
     * 按实际大小创建Bitmap
     */
    public static Bitmap createBitmapWithString(String image64String) {
        return createBitmapWithString(image64String, 0, null);
    }

    /**
     * 按默认比例，同步加载图片，此方法加载大图时会导致内存飙升，建议使用 createBitmapWithStringAsync
     * 代替之
     */
    public static Bitmap createBitmapWithString(String image64String, int scale, Bitmap.Config config) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(image64String)) {
            // Any exception in decoding, including invalid Base64, is swallowed and the method
            // returns null.
            try {
                // Base64格式转换为byte[]数组
                byte[] image = Base64.decode(image64String, Base64.DEFAULT);
                // With neither option set, a plain full-size decode is done.
                if (scale == 0 && config == null) {
                    bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The first decode only reads the bounds into opts and returns no pixels. The
                    // second decode, after inJustDecodeBounds is reset, makes the bitmap.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(image, 0, image.length, opts);
                    if (scale != 0) {
                        // scale is the sample size, so 2 halves each side and quarters the pixel
                        // count.
                        opts.inSampleSize = scale;
                    }
                    if (config != null) {
                        opts.inPreferredConfig = config;
                    }
                    opts.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, opts);
                }
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 按默认比例，异步加载图片
     */
    public static void createBitmapWithStringAsync(String image64String, final ImageLoadCallback<Bitmap> callback) {
        createBitmapWithStringAsync(image64String, 0, 0, callback);
    }

    /**
     * 按照指定大小，异步加载图片
     */
    public static void createBitmapWithStringAsync(String image64String, int width, int height, final ImageLoadCallback<Bitmap> callback) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(BASE64_PREFIX + image64String));
        // Resizing is only requested when both sides are non-zero; otherwise the request carries
        // no resize options.
        if (width != 0 && height != 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest imageRequest = builder.build();
        // Needs IFApplicationContext to have been set.
        final Context context = IFApplicationContext.getApplication().getApplicationContext();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
        // Bound to the main looper so the callback can be moved to the UI thread.
        final Handler handler = new Handler(context.getMainLooper());
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                // The callback gets the result of Bitmap.createBitmap, not the pipeline's bitmap,
                // which BaseBitmapDataSubscriber only keeps valid during this method.
                Bitmap copy = Bitmap.createBitmap(bitmap);
                // CallerThreadExecutor runs this on whatever thread delivered the result. Off the
                // main thread the call is posted through handler; on it, the callback runs at
                // once.
                if (Looper.getMainLooper() != Looper.myLooper()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.loadSuccess(copy);
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.loadSuccess(copy);
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.loadFail();
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Returns null when the URI is null, when its scheme is not content or file, or when decoding
     * throws, including an OutOfMemoryError.
     */
    public static Bitmap createBitmapWithUri(Context context, Uri uri, int maxWidth,
                                             int maxHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        resolveUriForBitmapSize(context, uri, options);
        int scaleUp = 0;
        int scale = 1;
        // Finds the smallest power-of-two scale at which both sides fit, since the decoder rounds
        // inSampleSize down to a power of two. For example, 4000x3000 into 1000x1000 gives scale
        // 4, which is 1000x750, and 3000 wide into 1000 gives 4, not 3. If the bounds were not
        // read, they stay non-positive and scale stays 1.
        while (scaleUp < Integer.MAX_VALUE
                && ((options.outWidth / scale > maxWidth) || (options.outHeight
                / scale > maxHeight))) {
            scale *= 2;
            scaleUp++;
        }

        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel, against four for ARGB_8888, at the cost of alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        try {
            bitmap = resolveUriForBitmap(context, uri, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Only content and file URIs are opened through the ContentResolver. For other schemes or a
     * null URI, options keep their default bounds and the caller's loop leaves scale at 1.
     */
    private static void resolveUriForBitmapSize(Context context, Uri uri, BitmapFactory.Options options) {
        if (uri != null) {
            final String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                    || ContentResolver.SCHEME_FILE.equals(scheme)) {
                InputStream stream = null;
                try {
                    stream = context.getContentResolver()
                            .openInputStream(uri);
                    // Because inJustDecodeBounds is set, this returns no bitmap; the result is
                    // read from options.
                    BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    IFLogger.w("resolveUriForBitmapSize",
                            "Unable to open content: " + uri, e);
                } finally {
                    // Closing in finally releases the stream on both success and failure; a close
                    // error is only logged.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            IFLogger.w("resolveUriForBitmapSize",
                                    "Unable to close content: " + uri, e);
                        }
                    }
                }
            } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                IFLogger.w("resolveUriForBitmapSize",
                        "Unable to close content: " + uri);
            } else {
                IFLogger.w("resolveUriForBitmapSize",
                        "Unable to close content: " + uri);
            }
        }
    }

    /**
     * Uses the same scheme handling as resolveUriForBitmapSize but returns the decoded bitmap. It
     * returns null for a null URI, another scheme, or an exception while opening or decoding.
     */
    private static Bitmap resolveUriForBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (uri != null) {
            final String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                    || ContentResolver.SCHEME_FILE.equals(scheme)) {
                InputStream stream = null;

                try {
                    stream = context.getContentResolver()
                            .openInputStream(uri);
                    // Decodes with the sample size and config set by createBitmapWithUri.
                    bitmap = BitmapFactory.decodeStream(stream, null, options);
                } catch (Exception e) {
                    IFLogger.w("resolveUriForBitmap",
                            "Unable to open content: " + uri, e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            IFLogger.w("resolveUriForBitmap",
                                    "Unable to close content: " + uri, e);
                        }
                    }
                }
            } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                IFLogger.w("resolveUriForBitmap",
                        "Unable to close content: " + uri);
            } else {
                IFLogger.w("resolveUriForBitmap",
                        "Unable to close content: " + uri);
            }
        }
        return bitmap;
    }
}
