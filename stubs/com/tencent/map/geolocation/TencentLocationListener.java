/*
 * Stand-in for Tencent's location SDK (com.tencent.map.geolocation), which no registry here serves:
 * a device-location service, replaced by Android's own LocationManager (README, stubs/).
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /**
     * @param error 0 when the location is good
     */
    void onLocationChanged(TencentLocation location, int error, String reason);

    /**
     * @param status 1 enabled, 0 disabled, 2 out of service, 4 temporarily unavailable, 5 no permission
     */
    void onStatusUpdate(String name, int status, String desc);
}
