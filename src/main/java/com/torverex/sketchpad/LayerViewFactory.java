/*
 * Creates LayerContainer's live layer from a type string. Every type except the default passes the
 * shared Context and the container to its layer.
 */
package com.torverex.sketchpad;

import android.content.Context;

import com.torverex.sketchpad.layer.IconLayerView;
import com.torverex.sketchpad.layer.ImageLayerView;
import com.torverex.sketchpad.layer.NullLayerView;
import com.torverex.sketchpad.layer.PathLayerView;
import com.torverex.sketchpad.layer.TextLayerView;

public class LayerViewFactory {
    private Context context;
    private LayerContainer layerContainer;

    public LayerViewFactory(Context context, LayerContainer layerContainer) {
        this.context = context;
        this.layerContainer = layerContainer;
    }

    public LayerView newInstance(String type) {
        LayerView layerView;
        // Any string other than the four LayerView constants gives a NullLayerView.
        switch(type) {
            case LayerView.PATH_LAYER:
                layerView = new PathLayerView(context, layerContainer);
                break;
            case LayerView.TEXT_LAYER:
                layerView = new TextLayerView(context, layerContainer);
                break;
            case LayerView.ICON_LAYER:
                layerView = new IconLayerView(context, layerContainer);
                break;
            case LayerView.IMAGE_LAYER:
                layerView = new ImageLayerView(context, layerContainer);
                break;
            default:
                layerView = new NullLayerView(context);
        }

        // Every layer, including a NullLayerView, starts with the container's current minimum
        // width and height as its capture size.
        layerView.setCaptureSize(layerContainer.getMinimumWidth(), layerContainer.getMinimumHeight());
        return layerView;
    }
}
