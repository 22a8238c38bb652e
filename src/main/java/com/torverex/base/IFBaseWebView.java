package com.torverex.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The project's WebView: scripts and DOM storage on, pages fitted to the view's width, and links
 * opened in the view itself.
 */
public class IFBaseWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public IFBaseWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient());
    }
}
