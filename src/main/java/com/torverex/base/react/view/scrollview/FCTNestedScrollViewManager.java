package com.torverex.base.react.view.scrollview;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.scroll.ReactScrollViewManager;

/**
 * React Native's scroll view with nested scrolling on, so that a scrolling child (a report's grid)
 * and the scroll view around it share a gesture.
 */
public class FCTNestedScrollViewManager extends ReactScrollViewManager {

    @Override
    public ReactScrollView createViewInstance(ThemedReactContext context) {
        ReactScrollView view = super.createViewInstance(context);
        view.setNestedScrollingEnabled(true);
        return view;
    }
}
