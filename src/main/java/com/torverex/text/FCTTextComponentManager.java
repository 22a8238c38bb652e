/*
 * React Native view manager that registers the component under FCTTextComponent.TAG, forwards each
 * JavaScript prop to one view setter, exposes two commands and declares the bubbling events. The
 * event names declared here must match the names the view passes to receiveEvent.
 */
package com.torverex.text;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class FCTTextComponentManager extends SimpleViewManager<FCTTextComponent> {

    @Override
    public String getName() {
        return FCTTextComponent.TAG;
    }

    @Override
    protected FCTTextComponent createViewInstance(ThemedReactContext reactContext) {
        return new FCTTextComponent(reactContext);
    }

    @ReactProp(name = "placeholder")
    public void setPlaceHolder(FCTTextComponent view, String placeHolder) {
        view.setPlaceHolder(placeHolder);
    }

    @ReactProp(name = "text")
    public void setText(FCTTextComponent view, String text) {
        view.setText(text);
    }

    @ReactProp(name = "disabled")
    public void setDisabled(FCTTextComponent view, boolean disabled) {
        view.setDisabled(disabled);
    }


    @ReactProp(name = "multiLine")
    public void setMultiLine(FCTTextComponent view, boolean multiLine) {
        view.setMultiLine(multiLine);
    }


    @ReactProp(name = "secureInput")
    public void setSecureInput(FCTTextComponent view, boolean secureInput) {
        view.setSecureInput(secureInput);
    }

    /**
     * Passed on to the static TextUIManager.updateScanButton, not stored on this view.
     */
    @ReactProp(name = "accessoryType")
    public void setAccessoryType(FCTTextComponent view, int accessoryType) {
        view.setAccessoryType(accessoryType);
    }

    /**
     * The numeric type picks up allowNegative and allowDecimal only as they stand when it runs on
     * the view.
     */
    @ReactProp(name = "numeric")
    public void setNumeric(FCTTextComponent view, boolean numeric) {
        view.setNumeric(numeric);
    }

    @ReactProp(name = "allowNegative")
    public void setAllowNegative(FCTTextComponent view, boolean negative) {
        view.setAllowNegative(negative);
    }

    @ReactProp(name = "allowDecimal")
    public void setAllowDecimal(FCTTextComponent view, boolean decimal) {
        view.setAllowDecimal(decimal);
    }


    private static final int UPDATE_TEXT = 1;
    private static final int CMD_BLUR = 2;


    @Override
    @Nullable
    public Map<String, Integer> getCommandsMap() {
        // Command names that JavaScript dispatches, mapped to the ids receiveCommand switches on.
        return MapBuilder.of(
                "updateText", UPDATE_TEXT,
                "blur", CMD_BLUR);
    }

    @Override
    public void receiveCommand(FCTTextComponent root, int commandId, @Nullable ReadableArray args) {
        // Unknown command ids fall through the switch and do nothing.
        switch (commandId) {
            case UPDATE_TEXT: {
                // Expects a non-null args array with the text at index 0; while the editor has
                // focus, the editor keeps its text, though the display text still changes.
                root.updateText(args.getString(0));
                break;
            }
            case CMD_BLUR: {
                root.clearTextCommonFocus();
                break;
            }
        }
    }

    @Override
    @Nullable
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Each event gets a bubbled name and a Capture-suffixed captured name, for example
        // onChangeText and onChangeTextCapture.
        return MapBuilder.<String, Object>builder()
                .put("onFocusText", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onFocusText", "captured", "onFocusTextCapture")))
                .put("onBlurText", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onBlurText", "captured", "onBlurTextCapture")))
                .put("onEndEditingText", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onEndEditingText", "captured", "onEndEditingTextCapture")))
                .put("onChangeText", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onChangeText", "captured", "onChangeTextCapture")))
                .put("onClickToolBarItem", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onClickToolBarItem", "captured", "onClickToolBarItemCapture")))
                .build();
    }


}
