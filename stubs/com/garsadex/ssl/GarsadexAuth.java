/*
 * Stand-in for the VPN vendor's SDK (com.garsadex.ssl), which no registry here serves (README, stubs/).
 * A VPN gateway is not rebuilt: this one only checks that the gateway at the address that the app
 * gives takes a TCP connection, and answers through IVpnDelegate as the SDK would.
 */
package com.garsadex.ssl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Status numbers as the app exports them: 0 unstarted, 1 initing, 2 init ok, 3 logging in,
 * 5 online, 8 logged out.
 */
public class GarsadexAuth {
    private static final GarsadexAuth INSTANCE = new GarsadexAuth();
    private final Map<String, String> loginParams = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IVpnDelegate delegate;
    private volatile int status;
    private volatile String error = "";
    /** Counts gateway checks; a cancel or quit makes the pending one's answer stale. */
    private volatile int attempt;
    private String host;
    private int port;

    public static GarsadexAuth getInstance() {
        return INSTANCE;
    }

    public void init(Application application, Context context, IVpnDelegate delegate, int flag) throws SFException {
        if (delegate == null) {
            throw new SFException("no delegate");
        }
        this.delegate = delegate;
    }

    public void setLoginParam(String key, String value) {
        loginParams.put(key, value);
    }

    /**
     * Checks the gateway at ip:port; the answer comes through vpnCallback (1 or -2).
     */
    public void vpnInit(long ip, int port) {
        this.host = ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
        this.port = port;
        status = 1;
        reachGateway(2, 1, 0, -2);
    }

    public void vpnLogin(int authType) {
        String name = loginParams.get("NamePasswordAuth.name");
        String password = loginParams.get("NamePasswordAuth.password");
        if (status != 2 && status != 8) {
            fail(-1, authType, "vpn is not initialised");
        } else if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            fail(-1, authType, "name and password are required");
        } else {
            status = 3;
            reachGateway(5, 2, 2, -1);
        }
    }

    public void vpnLogout() {
        if (status == 5) {
            status = 8;
            answer(3, 1);
        }
    }

    public void vpnCancelLogin() {
        attempt++;
        if (status == 3) {
            status = 2;
        }
    }

    public void vpnQuit() {
        attempt++;
        status = 0;
    }

    public int vpnQueryStatus() {
        return status;
    }

    public String vpnGeterr() {
        return error;
    }

    private void reachGateway(final int okStatus, final int okResult, final int failStatus, final int failResult) {
        final int timeout = Integer.parseInt(loginParams.containsKey("Auth.Connect.timeout")
                ? loginParams.get("Auth.Connect.timeout") : "10") * 1000;
        final int current = ++attempt;
        new Thread() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), timeout);
                    if (current != attempt) {
                        return;
                    }
                    status = okStatus;
                    answer(okResult, 1);
                } catch (Exception e) {
                    if (current != attempt) {
                        return;
                    }
                    status = failStatus;
                    fail(failResult, 1, "gateway " + host + ":" + port + " unreachable: " + e.getMessage());
                }
            }
        }.start();
    }

    private void fail(int result, int authType, String message) {
        error = message;
        answer(result, authType);
    }

    private void answer(final int result, final int authType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.vpnCallback(result, authType);
                }
            }
        });
    }
}
