/*
 * Robolectric tests of app start-up through the bridge set up by the base class. The first test
 * checks that start-up stores the application, creates the React instance manager and marks the
 * app running. It also checks that start-up registers the listed modules and view managers and
 * puts a proxy class behind Networking, and that pausing clears the running flag. The second test
 * builds MainActivity, checks that a root view fills its content, and checks that permission
 * results reach the IFPermissionUtils handler by request code.
 */
package com.torverex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;

import com.torverex.BridgeTest;
import com.torverex.base.react.CustomReactRootView;
import com.torverex.base.utils.IFAppUtils;
import com.torverex.base.utils.IFApplicationContext;
import com.torverex.base.utils.IFPermissionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class StartTest extends BridgeTest {

    @Test
    public void theAppStartsItsPartsAndRegistersEveryModuleAndView() {
        assertSame(bridge.activity.getApplication(), IFApplicationContext.getApplication());
        assertNotNull(IFAppUtils.getReactInstanceManager());
        assertTrue(IFAppUtils.isRunning());
        // containsAll lets extra registrations pass; the check fails only if a listed name is
        // missing.
        assertTrue(bridge.modules.keySet().containsAll(Arrays.asList("Networking", "IntentAndroid", "StatusBarManager",
                "PermissionsAndroid", "LocationObserver", "FCTI18N", "FCTSnapshotManager", "FCTSplashScreenManager",
                "FCTShareManager", "FCTDeviceInfoManager", "FCTZipManager", "FCTLocationManager", "FCTConfigurationManager",
                "FCTFSManager", "FCTIconRegistry", "FCTExceptionReporter", "FCTScreenManager", "FCTPushManager", "FCTVpnManager")));
        assertTrue(bridge.viewManagers.keySet().containsAll(Arrays.asList("RCTScrollView", "RCTText", "RCTRawText",
                "RCTVirtualText", "RCTWebView", "FCTSketchpadView", "FCTDatePicker", "FCTPicker", "FCTPhotoPickerView",
                "FCTTextView", "FCTFRChartView", "FCTReportView", "FCTWebPageView", "FCTTextPlace", "FCTVideoFullScreen",
                "FCTBICrossTableView")));
        // The name Networking is registered, but the class behind it is the proxy, so the check
        // uses the full class name.
        assertEquals("com.torverex.base.react.modules.networking.FCTNetworkingModuleProxy",
                bridge.modules.get("Networking").getClass().getName());
        // Pausing the activity controller is what turns isRunning false; before this point it must
        // be true.
        bridge.controller.pause();
        assertFalse(IFAppUtils.isRunning());
    }

    @Test
    public void theActivityShowsItsRootViewAndHandsPermissionResultsOn() {
        // setup() takes the activity through create, start and resume, so its content view exists
        // by the next line.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof CustomReactRootView);
        // One-element arrays let the anonymous handler record a result, since captured locals must
        // be effectively final.
        final boolean[] granted = {false};
        IFPermissionUtils.with(activity).permission(Manifest.permission.CAMERA)
                .request(activity, 7, new IFPermissionUtils.OnPermissionRequestHandler() {
                    @Override
                    public void success() {
                        granted[0] = true;
                    }

                    @Override
                    public void failure(List<String> denied) {
                    }
                });
        // The grant result 0 is PackageManager.PERMISSION_GRANTED, and code 7 matches the request
        // above, so success runs.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertTrue(granted[0]);

        // Answered at once when all is granted; a later result with the same code is not its own.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final int[] successes = {0};
        IFPermissionUtils.with(activity).permission(Manifest.permission.CAMERA)
                .request(activity, 7, new IFPermissionUtils.OnPermissionRequestHandler() {
                    @Override
                    public void success() {
                        successes[0]++;
                    }

                    @Override
                    public void failure(List<String> denied) {
                    }
                });
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        // Counting calls rather than setting a flag makes a second success show up as 2.
        assertEquals(1, successes[0]);
    }
}
