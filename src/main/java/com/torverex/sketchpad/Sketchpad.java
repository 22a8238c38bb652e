/*
 * Hosts the drawing surface for a React Native view: it places a LayerContainer over its own
 * background and forwards each editing command (mode, undo, redo, clear, complete) to it. The
 * container is given this view, and the stack-change and completion overrides turn results into
 * events sent to JavaScript under this view's id. On completion the whole view, background
 * included, is rendered to a JPEG file and its path is reported. The capture size is pushed to the
 * container once, after the first layout pass.
 */
package com.torverex.sketchpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.IFLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Sketchpad extends AbstractSketchpad {

    /**
     * The child that owns the layers; it is created in init, so every delegating method depends on
     * the constructor having run.
     */
    private LayerContainer container;

    public Sketchpad(Context context) {
        super(context);
        init();
    }

    private void init() {
        container = new LayerContainer(getContext(), this);

        addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Width and height are zero before layout, so the capture size is set on the first global
        // layout and the listener then removes itself; later size changes are not passed on.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.setCaptureSize(getWidth(), getHeight());
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void setColorBackground(String colorStr) {
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or named colors and throws
        // IllegalArgumentException for anything else.
        int color = Color.parseColor(colorStr);
        setBackgroundColor(color);
    }

    @Override
    public void setImageBackground(String uri) {
        if (uri != null && !TextUtils.isEmpty(uri)) {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            //设置图片解码配置
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            //获取资源图片
            Bitmap bitmapBg = BitmapFactory.decodeFile(uri.substring("file://".length()), opts);
            setBackground(new BitmapDrawable(getContext().getResources(), bitmapBg));
        }
    }

    @Override
    public void setDrawMode(String type, ReadableMap options) {
        container.setDrawMode(type, options);
    }

    @Override
    public void undo() {
        container.undo();
    }

    @Override
    public void redo() {
        container.redo();
    }

    @Override
    public void clear() {
        container.clear();
    }

    @Override
    public void complete() {
        container.complete();
    }

    @Override
    public void onSketchStackChanged(int undoStackCount, int redoStackCount) {
        WritableMap event = Arguments.createMap();
        event.putInt("sketchUndoStackCount", undoStackCount);
        event.putInt("sketchRedoStackCount", redoStackCount);
        // The cast needs the view to be created with a ReactContext, as React Native view managers
        // do; any other Context throws ClassCastException.
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(), "onSketchStackChanged", event);
    }

    @Override
    public void onSketchComplete() {
        // Drawing this view draws its background and the container, so the saved image matches
        // what is on screen, sized to the view.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.draw(canvas);

        String uri = "";
        FileOutputStream fos = null;
        try {

            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The name carries the current time in milliseconds, so files from separate
            // completions get distinct names at the external storage root.
            savePath += ("/share" + System.currentTimeMillis() + ".jpg");
            File file = new File(savePath);
            fos = new FileOutputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos.write(baos.toByteArray());
            // uri is set only after the write returns, so an exception while opening, compressing
            // or writing leaves it empty.
            uri = file.getAbsolutePath();
        } catch (Exception e) {
           IFLogger.e(e.getMessage());
        } finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    IFLogger.e(e.getMessage());
                    // A close failure clears the path too, so it is reported the same way as a
                    // failed write.
                    uri = "";
                }
            }
        }

        WritableMap event = Arguments.createMap();
        // If saving failed, uri is empty and JS receives it empty, as on a denied permission.
        event.putString("uri", uri.isEmpty() ? "" : "file://" + uri);
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(), "onSketchComplete", event);
    }

    @Override
    public void onSketchMessage(String message) {

    }
}
