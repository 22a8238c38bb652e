package com.torverex.base;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * A web page: the page at the url prop, in an IFBaseWebView.
 */
public class FCTWebPageComponentManager extends SimpleViewManager<IFBaseWebView> {

    @Override
    public String getName() {
        return "FCTWebPageView";
    }

    @Override
    protected IFBaseWebView createViewInstance(ThemedReactContext reactContext) {
        return new IFBaseWebView(reactContext);
    }

    /**
     * An empty url leaves the page as it is.
     */
    @ReactProp(name = "url")
    public void setUrl(IFBaseWebView view, String url) {
        if (url != null && !url.isEmpty()) {
            view.loadUrl(url);
        }
    }
}
