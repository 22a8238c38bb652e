/*
 * Drives the FCTVpnManager bridge module through init, login, status, cancel and logout against a
 * local ServerSocket, checking the callback line each step sends. Before each test, the VPNHelper
 * singleton is destroyed and READ_PHONE_STATE is granted; after each test, the socket is closed.
 * init passes the host and port to vpnInitWithParams and idles, so the asynchronous answer arrives
 * before last() is read. Going by the status numbers the module's stub documents, 2 is init ok, 5
 * online and 8 logged out.
 */
package com.torverex.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.facebook.react.bridge.BaseJavaModule;
import com.torverex.BridgeTest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;

public class VpnManagerTest extends BridgeTest {
    private ServerSocket gateway;

    @Before
    public void startGateway() throws Exception {
        // The helper is a singleton, so state left by an earlier test is torn down first.
        VPNHelper.getInstance().doDestroy();
        shadowOf(bridge.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Port 0 lets the system choose a free port. Connections to it complete through the
        // socket's backlog, with no accept loop needed.
        gateway = new ServerSocket(0);
    }

    @After
    public void stopGateway() throws Exception {
        gateway.close();
    }

    private void init(String host, int port) throws Exception {
        call("FCTVpnManager", "vpnInitWithParams", "[\"" + host + "\"," + port + "]");
        bridge.idle(700);
    }

    @Test
    public void initLoginStatusAndLogoutForTwoUsers() throws Exception {
        init("127.0.0.1", gateway.getLocalPort());
        assertEquals("callback vpnInitWithParams [{\"result\":1,\"description\":\"RESULT_VPN_INIT_SUCCESS, current vpn status is 2\\nvpnResult: 1\\nauthType: 1\",\"authType\":1}]", last());
        // Logging in as a second user after the first has logged out checks that a logout leaves
        // the module ready for another login. A login answers 2 with status 5 (online), a logout
        // answers 3, and the final status is 8 (logged out).
        for (String user : new String[]{"alice", "bob"}) {
            call("FCTVpnManager", "vpnLogin", "[\"" + user + "\",\"secret\"]");
            bridge.idle(700);
            assertEquals("callback vpnLogin [{\"result\":2,\"description\":\"RESULT_VPN_AUTH_SUCCESS\",\"authType\":1}]", last());
            call("FCTVpnManager", "getVpnStatus", "[]");
            assertEquals("callback getVpnStatus [5]", last());
            call("FCTVpnManager", "vpnLogout", "[]");
            assertEquals("callback vpnLogout [{\"result\":3,\"description\":\"RESULT_VPN_AUTH_LOGOUT\",\"authType\":1}]", last());
        }
        call("FCTVpnManager", "getVpnStatus", "[]");
        assertEquals("callback getVpnStatus [8]", last());
    }

    @Test
    public void aMissingPasswordFailsTheLogin() throws Exception {
        init("127.0.0.1", gateway.getLocalPort());
        // An empty password fails the login with result -1, and the module adds the error text to
        // the description.
        call("FCTVpnManager", "vpnLogin", "[\"alice\",\"\"]");
        assertEquals("callback vpnLogin [{\"result\":-1,\"description\":\"RESULT_VPN_AUTH_FAIL, error is name and password are required\",\"authType\":1}]", last());
    }

    @Test
    public void aRefusedPortAndAnUnreachableGatewayFailTheInit() throws Exception {
        // A login while the init is under way reports the bad port on the init callback, which
        // answers once.
        bridge.call("FCTVpnManager", "vpnInitWithParams", new JSONArray("[\"127.0.0.1\",0]"));
        call("FCTVpnManager", "vpnLogin", "[\"alice\",\"secret\"]");
        bridge.idle(700);
        assertEquals("callback vpnInitWithParams [{\"result\":-2,\"description\":\"vpn-event: error url\",\"authType\":17}]", last());
        // The result that JS compares with the exported init-failure constant.
        assertEquals(-2, ((BaseJavaModule) bridge.modules.get("FCTVpnManager")).getConstants().get("VpnCallbackResultInitFail"));

        int port = gateway.getLocalPort();
        // The port is read before the socket closes. The helper is then destroyed, so a fresh init
        // runs against a port where nothing listens, and the refused connection's message ends the
        // description.
        gateway.close();
        VPNHelper.getInstance().doDestroy();
        init("127.0.0.1", port);
        assertEquals("callback vpnInitWithParams [{\"result\":-2,\"description\":\"RESULT_VPN_INIT_FAIL, error is gateway 127.0.0.1:" + port
                + " unreachable: Connection refused\",\"authType\":17}]", last());
    }

    @Test
    public void cancellingTheLoginAnswersItsCallback() throws Exception {
        init("127.0.0.1", gateway.getLocalPort());
        call("FCTVpnManager", "vpnLogin", "[\"alice\",\"secret\"]");
        // The cancel is sent with no idle after the login, so it arrives while the gateway check
        // is pending. The login callback answers 5, and afterwards the status reads 0.
        call("FCTVpnManager", "vpnCancelLogin", "[]");
        assertEquals("callback vpnLogin [{\"result\":5,\"description\":\"RESULT_VPN_AUTH_CANCEL\",\"authType\":1}]", last());
        // The init callback answered the init, and the bridge lets it answer once.
        assertEquals(1, bridge.output.stream().filter(line -> line.startsWith("callback vpnInitWithParams")).count());
        call("FCTVpnManager", "getVpnStatus", "[]");
        assertEquals("callback getVpnStatus [0]", last());
    }
}
