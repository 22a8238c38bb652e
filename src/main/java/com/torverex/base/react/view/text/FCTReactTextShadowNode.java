/*
 * Text shadow node that drops the fontStyle prop: the override is empty, so a font style sent from
 * JavaScript has no effect.
 */
package com.torverex.base.react.view.text;

import android.support.annotation.Nullable;

import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactTextShadowNode;

public class FCTReactTextShadowNode extends ReactTextShadowNode {

    /**
     * fontStyle 被忽略
     */
    @ReactProp(name = "fontStyle")
    @Override
    public void setFontStyle(@Nullable String fontStyleString) {
    }
}
