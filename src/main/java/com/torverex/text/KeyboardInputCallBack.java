/*
 * Callback run before the keyboard commits text or sends a key.
 */
package com.torverex.text;

public interface KeyboardInputCallBack {
    void onInput();
}
