package com.torverex;

import com.torverex.host.Bridge;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under the host example's bridge before each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class BridgeTest {
    protected Bridge bridge;

    @Before
    public void startApp() throws Exception {
        bridge = new Bridge(new PrintStream(OutputStream.nullOutputStream()));
    }

    protected void call(String module, String method, String jsonArgs) throws Exception {
        bridge.call(module, method, new JSONArray(jsonArgs));
        bridge.idle(0);
    }

    /**
     * Lines printed since the given count, e.g. callbacks and events of one call.
     */
    protected List<String> since(int count) {
        return new ArrayList<>(bridge.output.subList(count, bridge.output.size()));
    }

    protected String last() {
        return bridge.output.get(bridge.output.size() - 1);
    }
}
