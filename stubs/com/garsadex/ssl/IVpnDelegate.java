/*
 * Stand-in for the VPN vendor's SDK (com.garsadex.ssl), which no registry here serves (README, stubs/).
 * A VPN gateway is not rebuilt: this one only checks that the gateway at the address that the app
 * gives takes a TCP connection, and answers through IVpnDelegate as the SDK would.
 */
package com.garsadex.ssl;

public interface IVpnDelegate {
    /**
     * @param result 1 init ok, -2 init failed, 2 logged in, -1 login failed, 3 logged out, 4 cancelled
     */
    void vpnCallback(int result, int authType);

    void vpnRndCodeCallback(byte[] code);
}
