/*
 * A subclass of IFBaseWebView that adds only a constructor taking a context.
 */
package com.torverex.report.module;

import android.content.Context;

import com.torverex.base.IFBaseWebView;

public class CellShowHtmlView extends IFBaseWebView {
    public CellShowHtmlView(Context context) {
        super(context);
    }
}
