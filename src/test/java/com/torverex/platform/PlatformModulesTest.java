package com.torverex.platform;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.torverex.host.Bridge;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class PlatformModulesTest {
    private Bridge bridge;

    @Before
    public void setUp() throws Exception {
        bridge = new Bridge(new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    public void deviceInfoAnswersTheDeviceNameAndId() throws Exception {
        Settings.Secure.putString(bridge.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        bridge.call("FCTDeviceInfoManager", "getDeviceName", new JSONArray());
        bridge.call("FCTDeviceInfoManager", "getDeviceID", new JSONArray());
        assertEquals("callback getDeviceName [\"robolectric robolectric\"]", bridge.output.get(bridge.output.size() - 2));
        assertEquals("callback getDeviceID [\"9774d56d682e549c\"]", bridge.output.get(bridge.output.size() - 1));
    }
}
