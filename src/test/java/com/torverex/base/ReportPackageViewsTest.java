/*
 * Robolectric checks on three report views created through the bridge by their registered names,
 * and on how each one reacts to its first props and to later ones. The web page loads its url. The
 * text place shows its placeholder as a hint until text arrives. The full-screen video starts its
 * url and stops once the url turns null.
 */
package com.torverex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.VideoView;

import com.torverex.BridgeTest;

import org.json.JSONObject;
import org.junit.Test;

public class ReportPackageViewsTest extends BridgeTest {

    @Test
    public void webPageLoadsItsUrl() throws Exception {
        IFBaseWebView page = (IFBaseWebView) bridge.view("FCTWebPageView", 300, 300, new JSONObject().put("url", "http://127.0.0.1:8075/help"));
        assertEquals("http://127.0.0.1:8075/help", shadowOf(page).getLastLoadedUrl());
        // An empty url arrives as a later prop, and the last loaded url stays the first one, so an
        // empty value neither reloads nor clears the page.
        bridge.props(new JSONObject().put("url", ""));
        assertEquals("http://127.0.0.1:8075/help", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void textPlaceShowsTextOrPlaceholder() throws Exception {
        TextView place = (TextView) bridge.view("FCTTextPlace", 200, 40, new JSONObject().put("placeholder", "Name"));
        assertEquals("", place.getText().toString());
        assertEquals("Name", place.getHint().toString());
        bridge.props(new JSONObject().put("text", "Alice"));
        assertEquals("Alice", place.getText().toString());
    }

    @Test
    public void fullScreenVideoPlaysItsUrl() throws Exception {
        VideoView video = (VideoView) bridge.view("FCTVideoFullScreen", 320, 240, new JSONObject().put("url", "file:///sdcard/intro.mp4"));
        assertEquals("file:///sdcard/intro.mp4", shadowOf(video).getVideoURIString());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // A JSON null url moves the playback that the first url started into the stopped state.
        bridge.props(new JSONObject().put("url", JSONObject.NULL));
        assertEquals(org.robolectric.shadows.ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
    }
}
