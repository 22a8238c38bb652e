/*
 * Backs each "FCTTextPlace" view with a plain TextView and maps the text and placeholder props to
 * its text and hint.
 */
package com.torverex.base;

import android.widget.TextView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * A place for text: shows its text, or its placeholder while the text is empty.
 */
public class FCTTextPlaceManager extends SimpleViewManager<TextView> {

    @Override
    public String getName() {
        return "FCTTextPlace";
    }

    @Override
    protected TextView createViewInstance(ThemedReactContext reactContext) {
        return new TextView(reactContext);
    }

    @ReactProp(name = "text")
    public void setText(TextView view, String text) {
        view.setText(text);
    }

    /**
     * TextView draws the hint while its text is empty, so clearing the text brings the placeholder
     * back.
     */
    @ReactProp(name = "placeholder")
    public void setPlaceholder(TextView view, String placeholder) {
        view.setHint(placeholder);
    }
}
