/*
 * A layer that ignores capture size and draw options and adds no drawing or touch handling,
 * inheriting everything else from LayerView.
 */
package com.torverex.sketchpad.layer;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.torverex.sketchpad.LayerView;

public class NullLayerView extends LayerView {

    public NullLayerView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setCaptureSize(int width, int height) {

    }

    @Override
    public void setDrawOption(ReadableMap options) {

    }
}
