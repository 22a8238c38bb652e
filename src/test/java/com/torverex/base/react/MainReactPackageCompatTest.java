/*
 * Checks React Native core modules and view managers as this app supplies them. Each check drives
 * them with bridge calls that take JSON argument arrays, then reads the recorded callback, promise
 * and event lines back as strings. The areas covered are networking against local HTTP and HTTPS
 * servers, the initial url built from the launching intent, the status bar window flags,
 * permission requests answered through the activity, location fixes and errors, and replaced view
 * managers. Each check compares either the latest line or only the lines recorded after a saved
 * output size, so earlier calls cannot satisfy it.
 */
package com.torverex.base.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.views.scroll.ReactScrollView;
import com.facebook.react.views.text.ReactTextShadowNode;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.torverex.BridgeTest;
import com.torverex.base.react.view.text.FCTReactTextShadowNode;
import com.torverex.base.utils.ReactUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MainReactPackageCompatTest extends BridgeTest {

    @Test
    public void networkingReportsBadUrlsAndReachesALocalServer() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back through
        // getAddress when the url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            byte[] body = "{\"rows\":2}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The third argument, 7, is the request id that the completion event carries back. A
            // url that cannot be parsed completes at once with its error message, with no idle
            // needed.
            call("Networking", "sendRequest", "[\"GET\",\"not a url\",7,[],{},\"text\",false,0]");
            assertEquals("event RCTDeviceEventEmitter.emit [\"didCompleteNetworkResponse\",[7,\"unexpected url: not a url\"]]", last());
            // Saving the output size lets since(count) return only what the next request produces.
            int count = bridge.output.size();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
            call("Networking", "sendRequest", "[\"GET\",\"" + url + "\",8,[],{},\"text\",false,0]");
            // The request completes asynchronously, so idling up to a second lets its response,
            // data and completion events reach the output before they are joined and searched.
            bridge.idle(1000);
            String events = String.join("\n", since(count));
            // Only substrings are checked because the response event goes on with more fields
            // after the status code.
            assertTrue(events, events.contains("[\"didReceiveNetworkResponse\",[8,200,"));
            assertTrue(events, events.contains("[\"didReceiveNetworkData\",[8,\"{\\\"rows\\\":2}\"]]"));
            // A null in place of the error message marks a successful completion, unlike the
            // message string sent for id 7.
            assertTrue(events, events.contains("[\"didCompleteNetworkResponse\",[8,null]]"));
            call("Networking", "clearCookies", "[]");
            assertEquals("callback clearCookies [true]", last());
        } finally {
            server.stop(0);
        }

        // A server whose certificate no authority signed is refused.
        File store = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        // keytool from the running JDK creates an RSA key pair with a self-signed certificate for
        // the loopback host in a PKCS12 store. The check fails if keytool exits with anything but
        // 0.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "secret", "-keypass", "secret").start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents the self-signed certificate; the
        // null trust managers and random source fall back to the JSSE defaults.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/report", exchange -> {
            // A length of -1 sends no body. The client is expected to fail during the handshake,
            // before this answer matters.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        https.start();
        try {
            int count = bridge.output.size();
            call("Networking", "sendRequest", "[\"GET\",\"https://127.0.0.1:" + https.getAddress().getPort() + "/report\",9,[],{},\"text\",false,0]");
            // Two seconds gives the failing handshake time to surface as a completion event.
            bridge.idle(2000);
            String events = String.join("\n", since(count));
            // No response event for id 9, together with a completion that carries an error string,
            // shows that the connection was refused before any answer came back.
            assertFalse(events, events.contains("[\"didReceiveNetworkResponse\",[9,"));
            assertTrue(events, events.contains("[\"didCompleteNetworkResponse\",[9,\""));
        } finally {
            https.stop(0);
        }
    }

    @Test
    public void initialUrlCarriesTheIntentExtras() throws Exception {
        bridge.activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("report://open?id=1")).putExtra("user", "u1"));
        // A VIEW intent keeps its data uri and gets its extras appended after the existing query,
        // so id=1 plus the user extra gives id=1&user=u1.
        call("IntentAndroid", "getInitialURL", "[]");
        assertEquals("promise getInitialURL resolve [\"report://open?id=1&user=u1\"]", last());
        // An intent with another custom action and no data becomes a url with the fixed scheme
        // shown below, whose query is built only from its extras.
        bridge.activity.setIntent(new Intent("com.torverex.main").putExtra("sheet", 2));
        call("IntentAndroid", "getInitialURL", "[]");
        assertEquals("promise getInitialURL resolve [\"finereport://?sheet=2\"]", last());
        // A MAIN intent resolves to null even though it carries an extra.
        bridge.activity.setIntent(new Intent(Intent.ACTION_MAIN).putExtra("sheet", 2));
        call("IntentAndroid", "getInitialURL", "[]");
        assertEquals("promise getInitialURL resolve [null]", last());
        // openURL starts an activity for the given uri, and the shadow application records that
        // activity so its data can be compared.
        call("IntentAndroid", "openURL", "[\"geo:0,0\"]");
        assertEquals(Uri.parse("geo:0,0"), shadowOf(bridge.activity.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void statusBarChangesTheWindow() throws Exception {
        // setHidden(true) shows up as the FULLSCREEN flag on the activity window's attributes.
        call("StatusBarManager", "setHidden", "[true]");
        assertTrue((bridge.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // After this color and setTranslucent(true), the status bar color becomes transparent and
        // the decor view gets the light-status-bar flag.
        call("StatusBarManager", "setColor", "[-1,false]");
        call("StatusBarManager", "setTranslucent", "[true]");
        assertEquals(Color.TRANSPARENT, bridge.activity.getWindow().getStatusBarColor());
        assertTrue((bridge.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        // A second color followed by setTranslucent(false) clears the light-status-bar flag again,
        // so the flag follows the color passed and does not stay set.
        call("StatusBarManager", "setColor", "[-16777216,false]");
        call("StatusBarManager", "setTranslucent", "[false]");
        assertEquals(0, bridge.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void permissionsAreCheckedAndRequestedThroughTheActivity() throws Exception {
        // Camera is not granted in the test app at first, so the check resolves false.
        call("PermissionsAndroid", "checkPermission", "[\"" + Manifest.permission.CAMERA + "\"]");
        assertEquals("promise checkPermission resolve [false]", last());
        call("PermissionsAndroid", "requestPermission", "[\"" + Manifest.permission.CAMERA + "\"]");
        // permissionResult answers the pending system request, and requestPermission resolves only
        // after it, with granted for true.
        bridge.permissionResult(true);
        assertEquals("promise requestPermission resolve [\"granted\"]", last());
        call("PermissionsAndroid", "requestMultiplePermissions", "[[\"" + Manifest.permission.CAMERA + "\",\"" + Manifest.permission.READ_CONTACTS + "\"]]");
        // Even with a false answer, camera comes back granted because the earlier request already
        // granted it. Contacts, refused with no rationale to show, is reported as never_ask_again.
        bridge.permissionResult(false);
        // The regex keeps the text between "resolve [" and the final "]", which is the result map
        // as a JSON object keyed by permission name.
        JSONObject result = new JSONObject(last().replaceAll(".*resolve \\[(.*)\\]$", "$1"));
        assertEquals("granted", result.getString(Manifest.permission.CAMERA));
        assertEquals("never_ask_again", result.getString(Manifest.permission.READ_CONTACTS));
        call("PermissionsAndroid", "shouldShowRequestPermissionRationale", "[\"" + Manifest.permission.CAMERA + "\"]");
        assertEquals("promise shouldShowRequestPermissionRationale resolve [false]", last());
    }

    @Test
    public void vivoAnswersACameraRequestAsGrantedOrDenied() throws Exception {
        // A vendor OS version system property is set and camera is granted up front. The request
        // then resolves granted without any permissionResult answer.
        ShadowSystemProperties.override("ro.vivo.os.version", "3.0");
        shadowOf(bridge.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call("PermissionsAndroid", "requestPermission", "[\"" + Manifest.permission.CAMERA + "\"]");
        assertEquals("promise requestPermission resolve [\"granted\"]", last());
    }

    @Test
    public void tencentLocationAnswersFixesAndErrors() throws Exception {
        LocationManager locationManager = (LocationManager) bridge.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The request asks for high accuracy with a 2 s timeout. The simulated GPS fix comes after
        // the call, and idle(0) runs the queued delivery that produces the callback.
        call("LocationObserver", "getCurrentPosition", "[{\"timeout\":2000,\"enableHighAccuracy\":true}]");
        shadowOf(locationManager).simulateLocation(fix(31.2, 121.4));
        bridge.idle(0);
        // Only the start is compared because the coords object goes on with more fields after
        // longitude.
        assertTrue(last(), last().startsWith("callback getCurrentPosition [{\"coords\":{\"latitude\":31.2,\"longitude\":121.4,"));

        // While observing, each new fix is sent as a geolocationDidChange event, not as a
        // callback.
        call("LocationObserver", "startObserving", "[{\"enableHighAccuracy\":true}]");
        shadowOf(locationManager).simulateLocation(fix(31.3, 121.5));
        bridge.idle(0);
        assertTrue(last(), last().startsWith("event RCTDeviceEventEmitter.emit [\"geolocationDidChange\",{\"coords\":{\"latitude\":31.3,"));
        call("LocationObserver", "stopObserving", "[]");
        // After stopObserving, a further fix must add nothing at all to the output.
        int count = bridge.output.size();
        shadowOf(locationManager).simulateLocation(fix(31.4, 121.6));
        bridge.idle(0);
        assertEquals(List.of(), since(count));

        // Without a timeout the request waits for its fix.
        call("LocationObserver", "getCurrentPosition", "[{\"maximumAge\":0}]");
        // A 100 ms idle passes with no fix and no answer, and the callback comes only after the
        // next simulated fix.
        bridge.idle(100);
        shadowOf(locationManager).simulateLocation(fix(31.5, 121.7));
        bridge.idle(0);
        assertTrue(last(), last().startsWith("callback getCurrentPosition [{\"coords\":{\"latitude\":31.5,"));

        // With both the GPS and network providers off, the request fails as soon as it is made
        // with code 2, with no idle and before its 100 ms timeout.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        call("LocationObserver", "getCurrentPosition", "[{\"timeout\":100,\"maximumAge\":0}]");
        assertEquals("callback getCurrentPosition [{\"code\":2,\"message\":\"Location request failed\"}]", last());
    }

    /**
     * Builds a GPS fix stamped with the current time, so it counts as fresh for the requests
     * above.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void replacedViewManagersMakeTheirViews() throws Exception {
        // Both text managers are replaced so that their shadow nodes are FCTReactTextShadowNode.
        assertEquals(FCTReactTextShadowNode.class, bridge.viewManagers.get("RCTText").getShadowNodeClass());
        assertEquals(FCTReactTextShadowNode.class, bridge.viewManagers.get("RCTVirtualText").getShadowNodeClass());
        // Even with scrollEnabled false, nested scrolling stays on and a touch down is not
        // consumed.
        ReactScrollView scrollView = (ReactScrollView) bridge.view("RCTScrollView", 200, 200,
                new JSONObject("{\"scrollEnabled\":false,\"endFillColor\":-1,\"removeClippedSubviews\":true}"));
        assertTrue(scrollView.isNestedScrollingEnabled());
        assertFalse(scrollView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // React Native's own prop setters of a text node, as it applies them.
        ReactShadowNode text = bridge.viewManagers.get("RCTVirtualText").createShadowNodeInstance();
        // convertJsonToMap turns the JSON into a React map, and updateProperties runs the
        // inherited setters. The private mFontSizeInput field is then read by reflection to
        // confirm that fontSize 14 arrived.
        text.updateProperties(new ReactStylesDiffMap(ReactUtils.convertJsonToMap(new JSONObject("{\"text\":\"Hi\",\"fontSize\":14,\"fontWeight\":\"bold\"}"))));
        Field fontSize = ReactTextShadowNode.class.getDeclaredField("mFontSizeInput");
        fontSize.setAccessible(true);
        assertEquals(14f, fontSize.getFloat(text), 0f);

        // An empty prop set is enough to check the manager's default load-with-overview-mode
        // setting.
        WebView webView = (WebView) bridge.view("RCTWebView", 200, 200, new JSONObject());
        assertTrue(webView.getSettings().getLoadWithOverviewMode());
        final boolean[] cancelled = {false};
        // The web view client gets an SSL error with a handler that records cancel. The check
        // needs cancel to be called, and null stands in for the error details.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        // RCTRawText only has to be registered with a non-empty name.
        assertFalse(bridge.viewManagers.get("RCTRawText").getName().isEmpty());
    }
}
