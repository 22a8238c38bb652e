/*
 * Stand-in for Tencent's location SDK (com.tencent.map.geolocation), which no registry here serves:
 * a device-location service, replaced by Android's own LocationManager (README, stubs/).
 */
package com.tencent.map.geolocation;

/**
 * A position fix.
 */
public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    double getAltitude();

    float getAccuracy();

    float getBearing();

    float getSpeed();

    long getTime();

    /**
     * @return 1 when the fix comes from a mock provider, else 0
     */
    int isMockGps();
}
