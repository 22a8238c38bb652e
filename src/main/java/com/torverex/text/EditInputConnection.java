/*
 * Input connection wrapper that calls a KeyboardInputCallBack before passing committed text and
 * key events on to the wrapped connection; the other calls pass through without a callback.
 */
package com.torverex.text;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class EditInputConnection extends InputConnectionWrapper {


    public EditInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // Fires before delegating, so the callback runs even if the commit then fails.
        fireTextChange();
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        fireTextChange();
        return super.sendKeyEvent(event);
    }

    KeyboardInputCallBack listener;

    private void fireTextChange() {
        if(listener != null){
            listener.onInput();
        }
    }

    public void setOnTextInputListener(KeyboardInputCallBack listener) {
        this.listener = listener;
    }
}
