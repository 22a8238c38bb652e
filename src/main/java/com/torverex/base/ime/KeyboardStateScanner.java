/*
 * Watches the root view's layout passes and infers the soft keyboard's state from how far the
 * visible window frame falls short of the screen height. A change is reported first to the
 * listeners registered in IMEManager and then as a local broadcast with the same values. beginScan
 * must be called to start receiving layout callbacks, and stopScan removes them. The last seen
 * keyboard height is kept so that repeated layouts with no change send nothing.
 */
package com.torverex.base.ime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;

import com.torverex.base.IFLogger;
import com.torverex.base.utils.DeviceUtils;

public class KeyboardStateScanner implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Application context, so the scanner does not hold on to the activity.
     */
    private final Context context;
    /**
     * Top view of the hierarchy, so the visible frame is measured for the whole window.
     */
    private View root;

    /**
     * Reused on each layout pass instead of being reallocated; it is also the source of the x, y
     * and width reported on showing.
     */
    private final Rect mVisibleViewArea;
    /**
     * 60 dp in pixels; a shortfall at or below this counts as no keyboard.
     */
    private final int mMinKeyboardHeightDetected;
    /**
     * 0 means hidden; otherwise this is the last reported keyboard height.
     */
    private int mKeyboardHeight = 0;

    public KeyboardStateScanner(@NonNull View root) {
        this.context = root.getContext().getApplicationContext();
        this.root = root.getRootView();

        mVisibleViewArea = new Rect();
        mMinKeyboardHeightDetected = DeviceUtils.dp2px(this.context, 60);
    }

    public void beginScan() {
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Must be called on the same root before the scanner is dropped, or the tree observer keeps
     * calling it.
     */
    public void stopScan() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        checkForKeyboardEvents();
    }

    /**
     * 检测键盘高度
     */
    private void checkForKeyboardEvents() {
        root.getWindowVisibleDisplayFrame(mVisibleViewArea);

        int heightDiff = DeviceUtils.getScreenHeight(context) - mVisibleViewArea.bottom;
        // Example with a 180 px minimum and a 1920 px screen: a bottom of 1200 gives 720, a new
        // height, so showing fires with 720; another pass at 720 sends nothing; a resize to 800
        // fires showing again; a bottom of 1920 gives 0 with a height stored, so hidden fires
        // once, and later passes at 0 send nothing.
        if (mKeyboardHeight != heightDiff && heightDiff > mMinKeyboardHeightDetected) {
            mKeyboardHeight = heightDiff;
            notifyKeyBoardShowingEvent();
        } else if (mKeyboardHeight != 0 && heightDiff <= mMinKeyboardHeightDetected) {
            mKeyboardHeight = 0;
            notifyKeyBoardHiddenEvent();
        }
    }

    private void notifyKeyBoardHiddenEvent() {
        IFLogger.d("onKeyBoardHidden");

        IMEManager.getObserver().dispatchOnKeyboardHidden();

        Intent intent = new Intent(IMEManager.ACTION_KEYBOARD_HIDDEN);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void notifyKeyBoardShowingEvent() {
        IFLogger.d("onKeyboardShowing");

        // x and width come from the visible frame, and y is its bottom edge; in-process listeners
        // are called before the broadcast goes out.
        IMEManager.getObserver().dispatchOnKeyboardShowing(mVisibleViewArea.left, mVisibleViewArea.bottom, mVisibleViewArea.width(), mKeyboardHeight);

        Intent intent = new Intent(IMEManager.ACTION_KEYBOARD_SHOWING);
        intent.putExtra(IMEManager.KEY_SCREEN_X, mVisibleViewArea.left);
        intent.putExtra(IMEManager.KEY_SCREEN_Y , mVisibleViewArea.bottom);
        intent.putExtra(IMEManager.KEY_KEYBOARD_WIDTH, mVisibleViewArea.width());
        intent.putExtra(IMEManager.KEY_KEYBOARD_HEIGHT, mKeyboardHeight);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);
    }
}
