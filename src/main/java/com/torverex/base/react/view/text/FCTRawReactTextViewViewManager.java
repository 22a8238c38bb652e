/*
 * A text manager under the stock name "RCTRawText" whose shadow nodes are virtual
 * FCTReactTextShadowNodes: raw strings are laid out by their parent text node, no view is made for
 * them, and the view methods throw or do nothing.
 */
package com.torverex.base.react.view.text;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.text.ReactTextShadowNode;
import com.facebook.react.views.text.ReactTextView;

/**
 * Raw text, as the stock RCTRawText: a virtual FCTReactTextShadowNode with no view of its own.
 */
@ReactModule(name = FCTRawReactTextViewViewManager.REACT_CLASS)
public class FCTRawReactTextViewViewManager extends FCTReactTextViewManager {

    public static final String REACT_CLASS = "RCTRawText";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public ReactTextView createViewInstance(ThemedReactContext context) {
        // Reached only if a view were asked for, and React Native creates none for a virtual node.
        throw new IllegalStateException("RKRawText doesn't map into a native view");
    }

    /**
     * No view exists, so there is nothing to apply extra data to.
     */
    @Override
    public void updateExtraData(ReactTextView view, Object extraData) {
    }

    @Override
    public ReactTextShadowNode createShadowNodeInstance() {
        // isVirtual returning true keeps the node in the shadow tree only, merged into its parent
        // text, with no native view.
        return new FCTReactTextShadowNode() {
            @Override
            public boolean isVirtual() {
                return true;
            }
        };
    }
}
