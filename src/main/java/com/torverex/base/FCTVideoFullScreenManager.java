package com.torverex.base;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * A video that fills its view, with the system's playback controls; it plays the url prop.
 */
public class FCTVideoFullScreenManager extends SimpleViewManager<VideoView> {

    @Override
    public String getName() {
        return "FCTVideoFullScreen";
    }

    @Override
    protected VideoView createViewInstance(ThemedReactContext reactContext) {
        VideoView view = new VideoView(reactContext);
        MediaController controller = new MediaController(reactContext);
        controller.setAnchorView(view);
        view.setMediaController(controller);
        return view;
    }

    /**
     * An empty url stops what is playing.
     */
    @ReactProp(name = "url")
    public void setUrl(VideoView view, String url) {
        if (url == null || url.isEmpty()) {
            view.stopPlayback();
            return;
        }
        view.setVideoURI(Uri.parse(url));
        view.start();
    }
}
