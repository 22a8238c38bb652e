package com.torverex.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The host example: starts the app, prints every module and view manager that its packages
 * register, then runs the calls file named by -Dcalls (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    @Test
    public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.getProperty("hostLog") != null ? System.out : null;
        Bridge bridge = new Bridge(System.out);
        bridge.printRegistry();
        bridge.run(new File(System.getProperty("calls", "examples/calls.txt")));
    }
}
