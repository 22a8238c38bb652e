/*
 * Registers FCTNestedScrollViewManager under the standard RCTScrollView name, so scroll views from
 * JavaScript are created by the nested manager.
 */
package com.torverex.base.react.wrapper;

import com.facebook.react.module.annotations.ReactModule;
import com.torverex.base.react.view.scrollview.FCTNestedScrollViewManager;

@ReactModule(name = ReactScrollViewManagerWrapper.REACT_CLASS)
public class ReactScrollViewManagerWrapper extends FCTNestedScrollViewManager {

    protected static final String REACT_CLASS = "RCTScrollView";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
