/*
 * Replaces React Native's RCTWebView manager. Web views are created with overview mode on, and a
 * custom client cancels any load that hits a certificate error.
 */
package com.torverex.base.react.view.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.webview.ReactWebViewManager;

@ReactModule(name = FCTWebViewManager.CLASS_NAME)
public class FCTWebViewManager extends ReactWebViewManager {

    public static final String CLASS_NAME = "RCTWebView";

    @Override
    public String getName() {
        return CLASS_NAME;
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        WebView webView = super.createViewInstance(reactContext);
        // Overview mode zooms out so that a page wider than the view fits its width on first load.
        webView.getSettings().setLoadWithOverviewMode(true);
        return webView;
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
        // 设置自定义 WebViewClient，由其处理 https 的证书错误
        view.setWebViewClient(new FCTWebviewClient());
    }


    class FCTWebviewClient extends ReactWebViewManager.ReactWebViewClient {
        @Override
        public void onReceivedSslError(
                WebView webView, final SslErrorHandler handler, SslError error) {
            // Cancels on every certificate error, so the page load stops instead of proceeding.
            handler.cancel();
        }
    }
}
