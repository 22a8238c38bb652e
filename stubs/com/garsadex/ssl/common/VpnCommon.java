/*
 * Stand-in for the VPN vendor's SDK (com.garsadex.ssl), which no registry here serves (README, stubs/).
 * A VPN gateway is not rebuilt: this one only checks that the gateway at the address that the app
 * gives takes a TCP connection, and answers through IVpnDelegate as the SDK would.
 */
package com.garsadex.ssl.common;

public class VpnCommon {
    /**
     * "127.0.0.1" gives 0x7F000001.
     */
    public static long ipToLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }
}
