/*
 * Offers static helpers that hide, show or toggle the soft keyboard through the system
 * InputMethodManager, and a process-wide registry of keyboard state listeners. The listeners live
 * in one lazily created KeyboardObserver. KeyboardStateScanner in this package drives that
 * observer through getObserver when it detects a change. The ACTION_ and KEY_ constants name the
 * local broadcast and its extras that the scanner sends alongside each dispatch.
 */
package com.torverex.base.ime;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class IMEManager {
    /**
     * Created on the first call to getObserver and never reset, so listeners stay registered for
     * the life of the process until removed.
     */
    private static KeyboardObserver observer;

    /**
     * Local broadcast actions; the showing one carries the four KEY_ extras below, the hidden one
     * carries none.
     */
    public static final String ACTION_KEYBOARD_SHOWING = "TorveRexKeyboardShowing";
    public static final String ACTION_KEYBOARD_HIDDEN = "TorveRexKeyboardHidden";

    public static final String KEY_SCREEN_X = "screenX";
    public static final String KEY_SCREEN_Y = "screenY";
    public static final String KEY_KEYBOARD_WIDTH = "width";
    public static final String KEY_KEYBOARD_HEIGHT = "height";

    static class KeyboardObserver {
        /**
         * An ArrayList, so the same listener added twice is called twice per event, and one remove
         * drops only one occurrence.
         */
        private List<OnKeyboardStateChangeListener> listeners = new ArrayList<>();

        public final void dispatchOnKeyboardShowing(int x, int y, int width, int height) {
            // Runs over a copy, so a listener that removes itself during dispatch does not make
            // the one after it miss the event. A listener added during dispatch gets the next one.
            for (OnKeyboardStateChangeListener listener : new ArrayList<>(listeners)) {
                listener.onKeyboardShowing(x, y, width, height);
            }
        }

        /**
         * Uses the same copy-then-iterate rule as dispatchOnKeyboardShowing.
         */
        public final void dispatchOnKeyboardHidden() {
            for (OnKeyboardStateChangeListener listener : new ArrayList<>(listeners)) {
                listener.onKeyboardHidden();
            }
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    public static void hide(@NonNull View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示虚拟键盘
     */
    public static void show(@NonNull View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 makes this a plain explicit show request for this view.
        imm.showSoftInput(view, 0);
    }

    /**
     * 打开或者关闭软键盘
     */
    public static void toggle(@NonNull Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard implicitly if it is hidden, or hides it with HIDE_NOT_ALWAYS if it is
        // shown; it needs only a Context, not a view.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface OnKeyboardStateChangeListener {
        void onKeyboardShowing(int x, int y, int width, int height);
        void onKeyboardHidden();
    }

    /**
     * Listeners are called from KeyboardStateScanner's global layout callback, so they run on the
     * UI thread.
     */
    public static void addOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener) {
        getObserver().listeners.add(listener);
    }

    public static void removeOnKeyboardStateChangeListener(OnKeyboardStateChangeListener listener) {
        getObserver().listeners.remove(listener);
    }

    /**
     * Lazily builds the single shared observer that both registration and dispatch go through.
     */
    static KeyboardObserver getObserver() {
        if (observer == null) {
            observer = new KeyboardObserver();
        }
        return observer;
    }
}
