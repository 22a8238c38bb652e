/*
 * EditText that reports keyboard input through a wrapping input connection and makes room for the
 * TextUIManager toolbar. While the field is focused and the toolbar shows, its global visible rect
 * is extended by the toolbar height plus offset. Rectangles it asks to have scrolled on screen are
 * always grown by the scaled toolbar height, which is 0 while the toolbar is hidden. After M the
 * scroll request walks the ancestors itself, mapping through each view's matrix.
 */
package com.torverex.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseEditText extends EditText {

    EditInputConnection editInputConnection;
    InputConnection inputConnection;
    KeyboardInputCallBack listener;

    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One wrapper is made on the first call and retargeted to each later connection; the listener
     * is attached again each time, so a listener set later applies from the next connection.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        inputConnection = super.onCreateInputConnection(outAttrs);
        if (inputConnection == null) {
            return null;
        }
        if (editInputConnection == null) {
            editInputConnection = new EditInputConnection(inputConnection, true);
        } else {
            editInputConnection.setTarget(inputConnection);
        }
        if (listener != null) {
            editInputConnection.setOnTextInputListener(listener);
        }
        return editInputConnection;
    }

    public void setOnTextInputListener(KeyboardInputCallBack listener) {
        this.listener = listener;
    }

    /**
     * 使用支持嵌套滚动的 MovementMethod
     */
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return NestedScrollMovementMethod.getInstance();
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset) {
        boolean b = super.getGlobalVisibleRect(r, globalOffset);

        // The boolean is super's result; only the rect's bottom grows, for example by a 120 px
        // toolbar plus 16 px offset, giving bottom + 136.
        if (r != null && isFocused() && TextUIManager.isShowing()) {
            r.bottom += TextUIManager.getToolBarHeight(getContext());
            r.bottom += TextUIManager.getToolbarOffset(getContext());
        }
        return b;
    }

    @Override
    public boolean isLayoutRequested() {
        return false;
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        // The rect is grown by the scaled toolbar height, then shifted by minus the scroll; for
        // example, top 500 with scrollY 200 becomes 300.
        rectangle.bottom += getTransformedToolBarHeight();
        rectangle.offset(-getScrollX(), -getScrollY());
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ? super.requestRectangleOnScreen(rectangle, immediate) : requestRectangleOnScreenCompatAtLeastN(rectangle, immediate);
    }

    /**
     * Divides by the scaleY of this view and of each ancestor View, truncating to int at each
     * step; 120 under a parent scaled 2.0 gives 60.
     */
    private int getTransformedToolBarHeight() {
        if (TextUIManager.isShowing()) {
            int height = TextUIManager.getToolBarHeight(getContext()) + TextUIManager.getToolbarOffset(getContext());

            View view = this;
            ViewParent parent = getParent();
            while (parent != null) {
                height = (int) (height / view.getScaleY());
                if (parent instanceof View) {
                    view = (View) parent;
                    parent = view.getParent();
                } else {
                    return height;
                }
            }
            return height;
        }
        return 0;
    }

    /**
     * 逐级请求父 View 将指定区域滚动到屏幕内，并考虑各级 View 的变换矩阵
     */
    private boolean requestRectangleOnScreenCompatAtLeastN(Rect rectangle, boolean immediate) {
        if (getParent() == null)
            return false;

        View view = this;
        if (position == null) {
            position = new RectF();
        }
        position.set(rectangle);

        ViewParent parent = getParent();
        boolean scrolled = false;
        while (parent != null) {
            // Rebuilt from position each round, so each parent receives position in that parent's
            // child coordinates.
            rectangle.set((int) position.left, (int) position.top,
                    (int) position.right, (int) position.bottom);

            scrolled |= parent.requestChildRectangleOnScreen(view, rectangle, immediate);

            // The rect is mapped in the child's own space first, then shifted by the child's left
            // and top minus its scroll into the parent's space.
            if (!hasIdentityMatrix(view)) {
                view.getMatrix().mapRect(position);
            }

            if (parent instanceof View) {
                position.offset(view.getLeft() - view.getScrollX(), view.getTop()
                        - view.getScrollY());
                view = (View) parent;
            } else {
                break;
            }

            parent = view.getParent();
        }

        return scrolled;
    }

    private Method hasIdentityMatrix;

    @SuppressLint("PrivateApi")
    private boolean hasIdentityMatrix(View view) {
        // The method is found by reflection and cached. If the lookup fails, it is tried again on
        // each call, and any failure answers true, so the matrix step is skipped.
        if (hasIdentityMatrix == null) {
            try {
                hasIdentityMatrix = View.class.getDeclaredMethod("hasIdentityMatrix");
                hasIdentityMatrix.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        // 反射方法不可用时按单位矩阵处理
        if (hasIdentityMatrix == null) {
            return true;
        }

        try {
            return (Boolean) hasIdentityMatrix.invoke(view);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * Reused by every scroll request of this view.
     */
    private RectF position;

}
