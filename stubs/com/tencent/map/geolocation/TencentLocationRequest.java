/*
 * Stand-in for Tencent's location SDK (com.tencent.map.geolocation), which no registry here serves:
 * a device-location service, replaced by Android's own LocationManager (README, stubs/).
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    boolean allowGPS = true;
    int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }
}
