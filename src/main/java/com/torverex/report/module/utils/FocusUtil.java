/*
 * Moves focus off a view or its children.
 */
package com.torverex.report.module.utils;

import android.view.View;
import android.view.ViewGroup;

public class FocusUtil {

    private FocusUtil() {
    }

    /**
     * 如果本身或者子View获取到了焦点 把自己或者自孩子的焦点清掉
     */
    public static void clearParentFocus(View view) {
        // A focused view clears its own focus. Otherwise the parent requests focus, which takes it
        // from any focused child. The cast assumes the parent is a ViewGroup.
        if (view.isFocused()) {
            view.clearFocus();
        } else {
            if (view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.requestFocus();
            }
        }
    }

}
