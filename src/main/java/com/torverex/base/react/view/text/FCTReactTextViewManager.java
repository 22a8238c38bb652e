/*
 * Keeps the stock text manager's views and props but creates FCTReactTextShadowNodes for text
 * layout, and reports that class as its shadow node class.
 */
package com.torverex.base.react.view.text;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.views.text.ReactTextShadowNode;
import com.facebook.react.views.text.ReactTextViewManager;

/**
 * The stock text manager, whose text nodes are FCTReactTextShadowNodes.
 */
@ReactModule(name = FCTReactTextViewManager.REACT_CLASS)
public class FCTReactTextViewManager extends ReactTextViewManager {

    @Override
    public ReactTextShadowNode createShadowNodeInstance() {
        return new FCTReactTextShadowNode();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<ReactTextShadowNode> getShadowNodeClass() {
        // The raw cast is needed because Class<FCTReactTextShadowNode> is not a
        // Class<ReactTextShadowNode>; it matches what createShadowNodeInstance returns.
        return (Class) FCTReactTextShadowNode.class;
    }
}
