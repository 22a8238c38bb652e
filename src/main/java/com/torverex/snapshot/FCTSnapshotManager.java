/*
 * A React Native module that captures the current activity's content view into a bitmap, crops it
 * using JS options, writes it to external storage and reports a map with "uri" and "errorCode" to
 * a JS callback. takeSnapshot stores the callback and secures write permission before snapImage
 * runs. snapImage passes the image through capturePicture, resizeImage, image2Uri and createFile,
 * and each of its outcomes ends in invokeCallback. The stored callback is shared state:
 * invokeCallback clears it after one call, and a second takeSnapshot before the first reports
 * replaces it.
 */
package com.torverex.snapshot;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.torverex.base.IFLogger;
import com.torverex.base.utils.DeviceUtils;
import com.torverex.base.utils.IFPermissionUtils;
import com.torverex.base.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class FCTSnapshotManager extends ReactContextBaseJavaModule {
    private static final String TAG = "FCTSnapshotManager";

    /**
     * Result codes sent back as errorCode; getConstants exports the same names so JS can compare
     * against them.
     */
    private static final int SHOT_SUCCESS = 0;
    private static final int SHOT_FAIL_PERMISSION = 1;
    private static final int SHOT_FAIL_NOVIEW = 2;
    private static final int SHOT_FAIL_UNKNOWN = 3;

    /**
     * The pending JS callback, kept here because the permission request may answer later; null
     * once a result has been sent.
     */
    private Callback callback;
    /**
     * Numbers the saved files share0, share1 and so on, per module instance, starting again at 0
     * for a new instance.
     */
    private int filetag = 0;
    /**
     * Full path of the file most recently named by image2Uri.
     */
    private String lastSavedFileName = "";

    
    public FCTSnapshotManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Exposed to JS as constants on the module, matching the errorCode values that invokeCallback
     * sends.
     */
    @Override
    public @Nullable Map<String, Object> getConstants() {
        Map<String, Object> constants = new HashMap();
        constants.put("SHOT_SUCCESS", SHOT_SUCCESS);
        constants.put("SHOT_FAIL_PERMISSION", SHOT_FAIL_PERMISSION);
        constants.put("SHOT_FAIL_NOVIEW", SHOT_FAIL_NOVIEW);
        constants.put("SHOT_FAIL_UNKNOWN", SHOT_FAIL_UNKNOWN);
        return constants;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void takeSnapshot(final ReadableMap map, Callback callback) {
        // Stored before the permission check so that both the immediate path and the asynchronous
        // success or failure handler can report through it.
        this.callback = callback;
        // The file goes to external storage, which needs write permission. If it is already
        // granted, the snapshot runs at once on the UI thread, where views are drawn. Otherwise it
        // runs only after the request succeeds. A denial reports SHOT_FAIL_PERMISSION.
        if (IFPermissionUtils.isGranted(getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    snapImage(map);
                }
            });
        } else {
            IFPermissionUtils.with(getCurrentActivity()).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(getCurrentActivity(), IFPermissionUtils.READ_EXTERNAL_STORAGE_REQUEST_CODE, new IFPermissionUtils.OnPermissionRequestHandler() {
                @Override
                public void success() {
                    snapImage(map);
                }

                @Override
                public void failure(List<String> denyPermissions) {
                    invokeCallback(SHOT_FAIL_PERMISSION, "");
                }
            });
        }
    }

    /**
     * Options are x, y, width, height and format; a null map becomes an empty one, so every hasKey
     * check fails and the defaults apply.
     */
    private void snapImage(final ReadableMap map) {
        try {
            ReadableMap opts = map;
            if (opts == null) {
                opts = Arguments.createMap();
            }
            Activity activity = getCurrentActivity();
            if (activity != null) {
                //获取DecorView
                View w = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                Bitmap bitmap = capturePicture(w);
                if (bitmap != null) {
                    //裁剪图片
                    int x = DeviceUtils.dp2px(activity, opts.hasKey("x") ? (float) opts.getDouble("x") : 0f);
                    int y = DeviceUtils.dp2px(activity, opts.hasKey("y") ? (float) opts.getDouble("y") : 0f);
                    int width = DeviceUtils.dp2px(activity, opts.hasKey("width") ? (float) opts.getDouble("width") : bitmap.getWidth() - x);
                    int height = DeviceUtils.dp2px(activity, opts.hasKey("height") ? (float) opts.getDouble("height") : bitmap.getHeight() - y);
                    // resizeImage keeps the crop inside the bitmap before it is saved.
                    bitmap = resizeImage(bitmap, x, y, width, height);
                    String path = image2Uri(opts, bitmap);
                    // A file that could not be written gives an empty path, which is no success.
                    invokeCallback(SHOT_SUCCESS, StringUtils.isEmpty(path) ? "" : "file://" + path);
                } else {
                    invokeCallback(SHOT_FAIL_NOVIEW, "");
                }
            } else {
                invokeCallback(SHOT_FAIL_NOVIEW, "");
            }
        } catch (Exception ex) {
            IFLogger.e(ex.getMessage());
            invokeCallback(SHOT_FAIL_UNKNOWN, "");
        }
    }

    //裁剪图片
    private Bitmap resizeImage(Bitmap bitmap, int x, int y, int width, int height) {
        // Negative offsets are moved to 0, then width and height are cut to what remains. Example:
        // a bitmap 1080 wide with x 100 and width 1000 gives 1100 > 1080, so w becomes 980. An x
        // past the edge gives a negative w, which makes createBitmap throw.
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        int w = x + width > bitmap.getWidth() ? bitmap.getWidth() - x : width;
        int h = y + height > bitmap.getHeight() ? bitmap.getHeight() - y : height;
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    //保存图片
    private String image2Uri(ReadableMap opts, @NonNull Bitmap bm) {
        // The format is used only as the file extension and defaults to "jpg"; null, or a value
        // holding a path separator, is rejected so the file stays directly in the storage root.
        String format = opts.hasKey("format") ? opts.getString("format") : "jpg";
        if (format == null || format.indexOf('/') >= 0 || format.indexOf(File.separatorChar) >= 0) {
            throw new IllegalArgumentException("Invalid format: " + format);
        }
        String tmppath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: the first call with format "png" names the file share0.png in the external
        // storage root, and the next call uses share1.
        lastSavedFileName = tmppath + "/share" + filetag + "." + format;
        filetag += 1;
        File file = new File(lastSavedFileName);

        return createFile(file, bm);
    }

    //保存图片
    private String createFile(File file, Bitmap bm) {
        FileOutputStream fileOut = null;
        try {
            fileOut = new FileOutputStream(file);
            // The image is compressed into memory and then written in one call. It is always JPEG
            // at quality 100, whatever extension the name carries.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bytes = bos.toByteArray();
            fileOut.write(bytes);
            return file.getAbsolutePath();
        } catch (Exception ex) {
            IFLogger.e(ex.getMessage());
            return "";
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    IFLogger.e(e.getMessage());
                }
            }
        }
    }

    //截屏
    private @android.support.annotation.Nullable Bitmap capturePicture(@android.support.annotation.Nullable View view) {
        // A missing view, or one with no size yet (before layout), gives null, which snapImage
        // reports as SHOT_FAIL_NOVIEW.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            // Without a background, the bitmap is filled with white so that transparent areas come
            // out white rather than black in the JPEG, which has no alpha.
            c.drawColor(Color.WHITE);
        }
        view.draw(c);
        return bitmap;
    }

    private void invokeCallback(int returnCode, String result) {
        // Every call with an empty result reaches JS with uri " ". A success without a file
        // becomes SHOT_FAIL_UNKNOWN; the permission and no-view codes pass on as they are.
        if (StringUtils.isEmpty(result)) {
            if (returnCode == SHOT_SUCCESS) {
                returnCode = SHOT_FAIL_UNKNOWN;
            }
            result = " ";
        }
        if (callback != null) {
            WritableMap params = Arguments.createMap();
            params.putString("uri", result);
            params.putInt("errorCode", returnCode);
            callback.invoke(params);
            // Cleared so that the callback fires only once, as React Native allows, and later
            // results are dropped.
            callback = null;
        }
    }
}
