/*
 * Covers the app's own native modules as reached over the bridge. Calls go in as JSON argument
 * arrays, and results are read back as the recorded callback, promise and event strings. Idle
 * calls let background work and posted tasks finish before the output is compared. Some modules
 * depend on outside input that is set up here: the permission answers, the simulated location
 * fixes, manifest meta-data, a local HTTP server for chunked uploads, a zip file and a splash
 * image on disk. Others answer from device state alone: device name, locale, screen size, icons
 * and exceptions.
 */
package com.torverex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;

import com.facebook.react.bridge.BaseJavaModule;
import com.sun.net.httpserver.HttpServer;
import com.torverex.BridgeTest;
import com.torverex.base.bean.Icon;
import com.torverex.base.utils.IconPool;
import com.torverex.oem.FCTConfigurationManager;
import com.torverex.splashscreen.SplashScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PlatformModulesTest extends BridgeTest {

    @Test
    public void deviceInfoAnswersTheDeviceNameAndId() throws Exception {
        // The ANDROID_ID is written into the secure settings so that getDeviceID has a known value
        // to answer with.
        Settings.Secure.putString(bridge.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        call("FCTDeviceInfoManager", "getDeviceName", "[]");
        // The name joins manufacturer and model with a space, and Robolectric sets both to
        // robolectric.
        assertEquals("callback getDeviceName [\"robolectric robolectric\"]", last());
        call("FCTDeviceInfoManager", "getDeviceID", "[]");
        assertEquals("callback getDeviceID [\"9774d56d682e549c\"]", last());
    }

    @Test
    public void i18nTellsTheDeviceLanguage() {
        // Constants come from getConstants, so no bridge call is needed, and Robolectric's default
        // locale gives en and en-US.
        Map<String, Object> constants = ((BaseJavaModule) bridge.modules.get("FCTI18N")).getConstants();
        assertEquals("en", constants.get("language"));
        assertEquals("en-US", constants.get("locale"));
    }

    @Test
    public void zipManagerUnzipsWithEventsAndRejectsAMissingFile() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "bundle.zip");
        // Two entries, one inside a folder, make the unzip create directories and report progress
        // in halves: 50 after the first entry, then 100.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a/one.txt"));
            out.write("one".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("two.txt"));
            out.write("two".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(dir, "out");
        // The count saved here also bounds the output searched for the failing unzip below, which
        // only needs to contain a reject.
        int count = bridge.output.size();
        call("FCTZipManager", "unzip", "[\"" + zip + "\",\"" + target + "\"]");
        bridge.idle(500);
        assertEquals("one", new String(Files.readAllBytes(new File(target, "a/one.txt").toPath()), StandardCharsets.UTF_8));
        // The order is fixed: the start event, one progress event per entry, the promise resolving
        // with the target, then the end event.
        assertEquals(List.of(
                "event RCTDeviceEventEmitter.emit [\"zipWillStart\",{}]",
                "event RCTDeviceEventEmitter.emit [\"zipProgress\",{\"progress\":50}]",
                "event RCTDeviceEventEmitter.emit [\"zipProgress\",{\"progress\":100}]",
                "promise unzip resolve [\"" + target + "\"]",
                "event RCTDeviceEventEmitter.emit [\"zipDidEnd\",{}]"), since(count));

        // A zip file that does not exist rejects the promise with code E_UNZIP.
        call("FCTZipManager", "unzip", "[\"" + new File(dir, "none.zip") + "\",\"" + target + "\"]");
        bridge.idle(300);
        assertTrue(String.join("\n", since(count)).contains("promise unzip reject [\"E_UNZIP\""));
    }

    @Test
    public void snapshotWritesTheScreenToAFileOnceStorageIsGranted() throws Exception {
        // Reading storage is not enough: the file is written there.
        shadowOf(bridge.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With only read access, the snapshot first asks for permission, so nothing is answered
        // until permissionResult.
        call("FCTSnapshotManager", "takeSnapshot", "[{\"width\":50,\"height\":40,\"format\":\"png\"}]");
        assertFalse(last().startsWith("callback"));
        bridge.permissionResult(true);
        String uri = last().replaceAll(".*\"uri\":\"file://([^\"]*)\".*", "$1");
        assertTrue(last(), last().contains("\"errorCode\":0"));
        assertTrue(new File(uri).length() > 0);

        // A format that holds a path fragment is refused with errorCode 3 and a blank uri.
        call("FCTSnapshotManager", "takeSnapshot", "[{\"format\":\"../x\"}]");
        assertEquals("callback takeSnapshot [{\"uri\":\" \",\"errorCode\":3}]", last());

        // The next name is taken by a folder, so the file can't be written.
        new File(new File(uri).getParentFile(), "share1.jpg").mkdir();
        call("FCTSnapshotManager", "takeSnapshot", "[{}]");
        assertEquals("callback takeSnapshot [{\"uri\":\" \",\"errorCode\":3}]", last());
    }

    @Test
    public void splashScreenShowsTheRegisteredImageAndHides() throws Exception {
        File image = new File(bridge.activity.getCacheDir(), "splash.png");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image uri is registered before show, and the red pixel read back proves that the
        // dialog shows that very file.
        call("FCTSplashScreenManager", "registerSplashScreenImageUri", "[\"file://" + image + "\"]");
        SplashScreen.show(bridge.activity);
        bridge.idle(0);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ImageView shown = splash.findViewById(com.torverex.splashscreen.R.id.splash_image);
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
        // hide dismisses the dialog at once, with no idle.
        call("FCTSplashScreenManager", "hide", "[]");
        assertFalse(splash.isShowing());

        // Shown again, it goes with the Activity when that is destroyed before the timer.
        SplashScreen.show(bridge.activity);
        bridge.idle(0);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // Pausing, stopping and destroying the activity closes the dialog. Idling 5 s afterwards
        // lets the splash timer run with no activity left, and the check fails if that throws.
        bridge.controller.pause().stop().destroy();
        assertFalse(again.isShowing());
        bridge.idle(5000);
    }

    @Test
    public void shareOpensTheChooserAndReportsItsResult() throws Exception {
        // With no app able to take the share, result 3 is sent as soon as the call is made.
        call("FCTShareManager", "shareWithImageUri", "[\"file:///sdcard/share0.png\"]");
        assertTrue(last(), last().startsWith("event RCTDeviceEventEmitter.emit [\"eventShareResult\",{\"result\":3"));

        // Once an app can take the share, a chooser with the title Share with is started for a
        // result.
        bridge.installShareApp("com.example.mail", "com.example.mail.Compose");
        call("FCTShareManager", "shareWithImageUri", "[\"file:///sdcard/share0.png\"]");
        Intent chooser = shadowOf(bridge.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // Feeding RESULT_OK back through the React context with request code 1 turns into result
        // 0.
        bridge.context.onActivityResult(bridge.activity, 1, Activity.RESULT_OK, null);
        assertTrue(last(), last().startsWith("event RCTDeviceEventEmitter.emit [\"eventShareResult\",{\"result\":0"));

        // An empty uri gives result 4.
        call("FCTShareManager", "shareWithImageUri", "[\"\"]");
        assertTrue(last().contains("{\"result\":4"));
    }

    @Test
    public void locationAnswersAFixAndReportsDisabledProviders() throws Exception {
        LocationManager locationManager = (LocationManager) bridge.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Two calls before the permission and the fix: each gets its own answer.
        call("FCTLocationManager", "startLocation", "[]");
        call("FCTLocationManager", "startLocation", "[]");
        int count = bridge.output.size();
        // One permission answer serves both pending calls, and the single fix is sent to each as
        // its own callback.
        bridge.permissionResult(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(locationManager).simulateLocation(fix);
        bridge.idle(0);
        assertEquals(List.of("callback startLocation [31.23,121.47]", "callback startLocation [31.23,121.47]"), since(count));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the callback carries a fixed message string instead of
        // coordinates.
        call("FCTLocationManager", "startLocation", "[]");
        assertEquals("callback startLocation [\"无法定位\"]", last());

        // openLocationSettings starts an activity with the system location settings action.
        call("FCTLocationManager", "openLocationSettings", "[]");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(bridge.activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void configurationReadsTheOemMetaData() throws Exception {
        // The package info is changed in place before the manager is built, so the manager reads
        // this meta-data. The @string reference resolves to the resource text Reports, and size
        // keeps its JSON number type as 3.
        PackageInfo info = shadowOf(bridge.activity.getPackageManager())
                .getInternalMutablePackageInfo(bridge.activity.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.torverex.oemConfig.oemPackageInfo", "{\"name\":\"@string/app_name\",\"size\":3}");
        Map<String, Object> constants = new FCTConfigurationManager(bridge.context).getConstants();
        assertEquals(true, constants.get("isOEM"));
        assertEquals("Reports", constants.get("name"));
        assertEquals(3, constants.get("size"));
        // currentVersion comes from the test package. packageTime must parse with the pattern
        // below and lie within an hour of now.
        assertEquals("1.0.0", constants.get("currentVersion"));
        long built = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) constants.get("packageTime")).getTime();
        assertTrue(constants.get("packageTime") + " is the build's time", System.currentTimeMillis() - built < 3600_000);
    }

    @Test
    public void uploadPostsTheChunkWithItsHeaders() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] received = new String[2];
        final boolean[] timedOut = {false};
        // The first request to this path gets 408 after its body is read, and the second stores
        // what it received. The second checks then show that the client sent the chunk again in
        // full.
        server.createContext("/again", exchange -> {
            if (!timedOut[0]) {
                timedOut[0] = true;
                exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(408, -1);
                exchange.close();
            } else {
                received[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, 6);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write("stored".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        // The header promises 100 bytes, but only 4 are sent before the exchange closes, so the
        // client reads a cut-off body.
        server.createContext("/cut", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("part".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received[0] = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            received[1] = exchange.getRequestHeaders().getFirst("X-Token");
            byte[] answer = "stored".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            File file = File.createTempFile("upload", ".bin");
            Files.write(file.toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            // The arguments are path, offset 2, length 5 and options. From 0123456789 that chunk
            // is 23456, sent with the X-Token header.
            call("FCTFSManager", "uploadFile", "[\"" + file + "\",2,5,{\"url\":\"" + url + "\",\"headers\":{\"X-Token\":\"t1\"}}]");
            bridge.idle(1500);
            assertEquals("promise uploadFile resolve [\"stored\"]", last());
            assertEquals("23456", received[0]);
            assertEquals("t1", received[1]);

            // Sent again after the server timed the first one out, the chunk arrives whole.
            received[0] = null;
            call("FCTFSManager", "uploadFile", "[\"" + file + "\",2,5,{\"url\":\"" + url.replace("/upload", "/again") + "\"}]");
            bridge.idle(1500);
            assertEquals("promise uploadFile resolve [\"stored\"]", last());
            assertEquals("23456", received[0]);

            // An answer that breaks off rejects the promise.
            call("FCTFSManager", "uploadFile", "[\"" + file + "\",2,5,{\"url\":\"" + url.replace("/upload", "/cut") + "\"}]");
            bridge.idle(1500);
            assertTrue(last(), last().startsWith("promise uploadFile reject"));

            // A file that does not exist rejects the promise with code 10000.
            call("FCTFSManager", "uploadFile", "[\"/none\",0,5,{\"url\":\"" + url + "\"}]");
            bridge.idle(300);
            assertTrue(last().startsWith("promise uploadFile reject [\"10000\""));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void iconRegistryRegistersGlyphsAndImages() throws Exception {
        // A glyph entry gives a hex code, a size and a color string. An image entry gives a uri
        // and a width.
        call("FCTIconRegistry", "registerGlyph", "[{\"star\":[\"f005\",16,\"#ff0000\"]}]");
        call("FCTIconRegistry", "registerIconMap", "[{\"logo\":[\"file:///sdcard/logo.png\",24]}]");
        // The glyph turns into its character, size 16 and its color as an ARGB int, with the
        // remaining fields empty or zero.
        assertEquals(new Icon("\uf005", 16, 0xffff0000, "", 0, 0), IconPool.INSTANCE.getIconByName("star"));
        Icon logo = IconPool.INSTANCE.getIconByName("logo");
        assertEquals("file:///sdcard/logo.png", logo.getUri());
        assertEquals(24, logo.getWidth());
        // Height stays 0 when the image entry gives only a width.
        assertEquals(0, logo.getHeight());
    }

    @Test
    public void exceptionReporterHandsNativeErrorsToJsAndClosesTheApp() throws Exception {
        // Once a handler is set, the next native exception reaches JS as a callback that starts
        // with the exception's text.
        call("FCTExceptionReporter", "setHandlerForNativeException", "[]");
        bridge.context.handleException(new IllegalStateException("broken cell"));
        assertTrue(last().startsWith("callback setHandlerForNativeException [\"java.lang.IllegalStateException: broken cell"));
        int count = bridge.output.size();
        // The callback answers only once, so a second exception adds no output.
        bridge.context.handleException(new IllegalStateException("second"));
        assertEquals(List.of(), since(count));
        call("FCTExceptionReporter", "closeApp", "[]");
        // closeApp finishes the activity.
        assertTrue(bridge.activity.isFinishing());
    }

    @Test
    public void screenManagerAnswersContentSizeInDp() throws Exception {
        // Sizes come in dp, and Robolectric's default screen gives 320 wide and 470 tall, with no
        // navigation bar shown.
        call("FCTScreenManager", "getContentWidth", "[]");
        assertEquals("callback getContentWidth [320]", last());
        call("FCTScreenManager", "getContentHeight", "[]");
        assertEquals("callback getContentHeight [470]", last());
        call("FCTScreenManager", "isNavigationBarShown", "[]");
        assertEquals("callback isNavigationBarShown [false]", last());
    }
}
