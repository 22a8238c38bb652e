/*
 * Registers the date picker with React Native under the name FCTDatePicker. It creates each
 * instance with the themed React context and forwards the options prop, null included, to the
 * view's setOptions.
 */
package com.torverex.datepicker;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class FCTDatePickerComponentManager extends SimpleViewManager<FCTDatePickerComponent> {
    @Override
    public String getName() {
        return FCTDatePickerComponent.TAG;
    }

    @Override
    protected FCTDatePickerComponent createViewInstance(ThemedReactContext reactContext) {
        return new FCTDatePickerComponent(reactContext);
    }

    @ReactProp(name = "options")
    public void setOptions(FCTDatePickerComponent datePane, @Nullable ReadableMap options) {
        // Runs whenever the prop changes, so each change resets both the date and the limits.
        datePane.setOptions(options);
    }
}
