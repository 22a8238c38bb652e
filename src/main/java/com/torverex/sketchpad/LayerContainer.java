/*
 * Holds the drawing as a stack of layer views. The single live layer is a child view being edited,
 * while finished layers sit in undoList and onDraw paints them oldest first. setDrawMode decides
 * whether the live layer is kept as finished work or thrown away before LayerViewFactory makes a
 * new one of the requested type. undo and redo move layers between the two lists, and each change
 * reports both list sizes through the ISketchpadCallback.
 */
package com.torverex.sketchpad;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.torverex.base.utils.IFPermissionUtils;

import java.util.LinkedList;
import java.util.List;

public class LayerContainer extends FrameLayout {
    private String type;
    /**
     * The last element is the newest layer. redoList keeps the most recently undone layer at index
     * 0, so the two lists act as stacks that meet at the current position.
     */
    private List<View> undoList = new LinkedList<>();
    private List<View> redoList = new LinkedList<>();
    private int backgroundColor = Color.WHITE;
    private Bitmap backgroundBitmap = null;
    private Paint backgroundPaint = null;
    private LayerView currentLayer;
    private ISketchpadCallback callback;
    /**
     * type and lastModeOption are kept so that every new live layer, including one made after a
     * layer is cached, uses the latest mode and options.
     */
    private ReadableMap lastModeOption;
    private int width = 0;
    private int height = 0;
    private LayerViewFactory layerViewFactory;

    private static final String TAG = "Sketchpad";

    public LayerContainer(@NonNull Context context, ISketchpadCallback callback) {
        super(context);
        init(callback);
    }

    private void init(ISketchpadCallback callback) {
        setBackgroundColor(Color.TRANSPARENT);
        this.callback = callback;

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        layerViewFactory = new LayerViewFactory(getContext(), this);
    }

    public void setCaptureSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Only the height is applied here, as the minimum height of the container and of the live
        // layer. Layers created later copy it in createLayerView.
        this.setMinimumHeight(height);

        if (currentLayer != null) {
            currentLayer.setMinimumHeight(height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Finished layers are no longer children, so they are drawn directly onto this canvas.
        // Children are drawn after onDraw, so the live layer appears above them.
        for (View view : undoList) {
            view.draw(canvas);
        }
    }

    /**
     * 设置绘制模式
     * @param type
     * @param option
     */
    public void setDrawMode(String type, ReadableMap option) {
        this.type = type;
        lastModeOption = option;

        // With no live layer, one is created. A layer that holds drawing is pushed onto the undo
        // stack and replaced. An untouched layer is simply swapped for one of the new type, so
        // empty layers never reach undoList.
        if (currentLayer == null) {
            createLayerView();
        } else if (currentLayer.isPolluted()) {
            cacheLayerView(currentLayer);
        } else {
            replaceCurrentLayerView();
        }
    }

    /**
     * 移除一次
     */
    public void undo() {
        if (undoList.size() > 0) {
            // Example: with undo [A, B] and redo [], one undo gives [A] and [B], and a second
            // gives [] and [A, B]. A redo then moves A back, giving [A] and [B].
            View layer = undoList.remove(undoList.size() - 1);
            redoList.add(0, layer);
            invalidate();
        }
        // Sent even when nothing moved, so the listener always gets the current sizes.
        callback.onSketchStackChanged(undoList.size(), redoList.size());
    }

    /**
     * 重做
     */
    public void redo() {
        if (redoList.size() > 0) {
            View layer = redoList.remove(0);
            undoList.add(layer);
            invalidate();
        }
        callback.onSketchStackChanged(undoList.size(), redoList.size());
    }

    /**
     * 清除
     */
    public void clear() {
        if (undoList.size() > 0) {
            undoList.clear();
        }
        if (redoList.size() > 0) {
            redoList.clear();
        }
        // The live layer is left in place; only finished layers are dropped.
        invalidate();
        callback.onSketchStackChanged(undoList.size(), redoList.size());
    }

    /**
     * 提交
     */
    public void complete() {
        // The live layer is told to finish before the completion callback runs.
        currentLayer.onSketchComplete();
        // The callback, which writes the image to external storage, fires only once write
        // permission for it is held. On denial, an onSketchComplete event with an empty "uri" goes
        // straight to JS, on the sketchpad's tag, instead.
        if (IFPermissionUtils.isGranted(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.onSketchComplete();
        } else {
            IFPermissionUtils.with(this.getContext())
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(((ReactContext) this.getContext()).getCurrentActivity(), IFPermissionUtils.READ_EXTERNAL_STORAGE_REQUEST_CODE,  new IFPermissionUtils.OnPermissionRequestHandler() {
                        @Override
                        public void success() {
                            callback.onSketchComplete();
                        }

                        @Override
                        public void failure(List<String> deniedPermissions) {
                            WritableMap event = Arguments.createMap();
                            event.putString("uri", "");
                            ReactContext reactContext = (ReactContext) LayerContainer.this.getContext();
                            reactContext.getJSModule(RCTEventEmitter.class)
                                    .receiveEvent(
                                            ((View) LayerContainer.this.getParent()).getId(),
                                            "onSketchComplete",
                                            event);
                        }
                    });
        }
    }

    public void cacheLayerView(LayerView layerView) {
        undoList.add(layerView);
        // Adding a layer discards everything that could have been redone.
        redoList.clear();

        replaceCurrentLayerView();
        callback.onSketchStackChanged(undoList.size(), redoList.size());
    }

    public void replaceCurrentLayerView() {
        // The old live layer leaves the view tree. If it was cached, it stays in undoList and
        // onDraw still paints it.
        removeView(currentLayer);
        currentLayer = null;
        createLayerView();
    }

    public void createLayerView() {
        currentLayer = layerViewFactory.newInstance(type);

        currentLayer.setDrawOption(lastModeOption);
        // The factory has already given the layer the container's minimum size. This also sets the
        // view's minimum height, so WRAP_CONTENT still fills the capture height.
        currentLayer.setMinimumHeight(getMinimumHeight());
        addView(currentLayer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        invalidate();
    }
}
