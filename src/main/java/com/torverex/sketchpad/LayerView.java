/*
 * Base class for one sketch layer. The type constants are the keys LayerViewFactory switches on.
 * isPolluted returns false by default, which makes LayerContainer replace the layer rather than
 * keep it. onSketchComplete is a hook that does nothing unless overridden.
 */
package com.torverex.sketchpad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;

public abstract class LayerView extends FrameLayout {

    public static final String PATH_LAYER = "PATH_LAYER";
    public static final String TEXT_LAYER = "TEXT_LAYER";
    public static final String ICON_LAYER = "ICON_LAYER";
    public static final String IMAGE_LAYER = "IMAGE_LAYER";

    public LayerView(@NonNull Context context) {
        super(context);
    }

    public abstract void setCaptureSize(int width, int height);

    public boolean isPolluted() {
        return false;
    }

    public void onSketchComplete(){}

    public abstract void setDrawOption(ReadableMap option);
}
