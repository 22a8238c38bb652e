/*
 * Root view for React Native content that re-reads display metrics into the shared holder after
 * each global layout while attached to a window.
 */
package com.torverex.base.react

import android.content.Context
import android.view.ViewTreeObserver
import com.facebook.react.ReactRootView
import com.facebook.react.uimanager.DisplayMetricsHolder

class CustomReactRootView(context: Context) : ReactRootView(context), ViewTreeObserver.OnGlobalLayoutListener {

    override fun onAttachedToWindow() {
        // Paired with the removal on detach, so the observer stops calling this view once it
        // leaves the window.
        viewTreeObserver.addOnGlobalLayoutListener(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDetachedFromWindow()
    }

    /**
     * Re-initializes the display metrics on every global layout pass.
     */
    override fun onGlobalLayout() {
        DisplayMetricsHolder.initDisplayMetrics(context)
    }
}
