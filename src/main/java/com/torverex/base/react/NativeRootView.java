/*
 * Two layout requests that a native root view exposes, matching View's method names.
 */
package com.torverex.base.react;

public interface NativeRootView {

    void requestLayout ();

    void forceLayout ();
}
