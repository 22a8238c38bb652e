/*
 * React Native flavour of the text component. Each hook sends a named event to the JavaScript side
 * through RCTEventEmitter, keyed by this view's id, and setText also writes the display TextView.
 * The context must be a ReactContext, since every event call casts it.
 */
package com.torverex.text;

import android.content.Context;
import android.view.Gravity;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class FCTTextComponent extends AbstractTextComponent {

    public static final String TAG = "FCTTextView";

    public FCTTextComponent(Context context) {
        super(context);
        setImageViewVisibility(false);
    }

    public void checkValid() {


    }


    public void updateText(String text) {
        setText(text);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Runs even when super ignores the text because the editor has focus, so the display text
        // can differ from the editor until blur, when actionOnFocus copies value back.
        setShowText(text);
    }

    @Override
    public void setMultiLine(boolean multiLine) {
        super.setMultiLine(multiLine);
        setTextGravity(multiLine ? Gravity.TOP | Gravity.START : Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFocusText() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onFocusText", null);
    }

    @Override
    protected void onBlurText() {
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onBlurText", null);
    }

    @Override
    protected void onEndEditingText() {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("finalText", getText());
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onEndEditingText", eventData);
    }

    @Override
    protected void fireValueChange(boolean input) {
        // Only keyboard-driven edits send onChangeText; a debounce with no keyboard input since
        // the last report sends nothing.
        if (input) {
            WritableMap eventData = Arguments.createMap();
            eventData.putString("newText", getText());
            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onChangeText", eventData);
        }
    }

    @Override
    protected void fireClickToolbar(String type) {
        WritableMap eventData = Arguments.createMap();
        eventData.putString("itemType", type);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onClickToolBarItem", eventData);

    }


}
