/*
 * Movement method for a scrollable text field inside a scrolling parent: on each move it asks the
 * parent not to intercept while the text can still scroll in the drag's direction.
 */
package com.torverex.text;

import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class NestedScrollMovementMethod extends ArrowKeyMovementMethod {

    private static NestedScrollMovementMethod instance;
    // 上一次触摸事件在 Y 轴上的坐标
    private float mLastY = 0;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastY = event.getY();
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Direction is measured from the touch-down point: down at 300 and moved to 250 gives
            // 50, which checks scrolling down.
            boolean canScrollVertically = widget.canScrollVertically((int) (mLastY - event.getY()));
            if (widget.getParent() != null) {
                widget.getParent().requestDisallowInterceptTouchEvent(canScrollVertically);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * One lazily created instance, together with its mLastY, is shared by every field that uses
     * it.
     */
    public static NestedScrollMovementMethod getInstance() {
        if (instance == null) {
            instance = new NestedScrollMovementMethod();
        }
        return instance;
    }

}
