/*
 * Stand-in for the VPN vendor's SDK (com.garsadex.ssl), which no registry here serves (README, stubs/).
 * A VPN gateway is not rebuilt: this one only checks that the gateway at the address that the app
 * gives takes a TCP connection, and answers through IVpnDelegate as the SDK would.
 */
package com.garsadex.ssl;

public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
