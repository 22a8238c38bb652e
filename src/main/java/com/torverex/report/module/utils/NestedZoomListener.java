/*
 * Single-method callback that receives a flag to disallow or allow zooming.
 */
package com.torverex.report.module.utils;

public interface NestedZoomListener {

    void requestDisallowZoom(boolean disallow);

}
