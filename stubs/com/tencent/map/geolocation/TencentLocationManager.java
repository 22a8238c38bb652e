/*
 * Stand-in for Tencent's location SDK (com.tencent.map.geolocation), which no registry here serves:
 * a device-location service, replaced by Android's own LocationManager (README, stubs/).
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands on to Android's LocationManager: its providers' fixes become TencentLocations.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager(context);
        }
        return instance;
    }

    public TencentLocation getLastKnownLocation() {
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best == null ? null : new AndroidLocation(best);
    }

    /**
     * @return 0 on success, 1 when no provider is enabled or the location permission is missing
     */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        return request(listener, request.allowGPS, false, Looper.getMainLooper());
    }

    public int requestSingleFreshLocation(TencentLocationListener listener, Looper looper) {
        return request(listener, true, true, looper);
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    private int request(final TencentLocationListener listener, boolean allowGPS, final boolean single, Looper looper) {
        String provider = allowGPS && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!locationManager.isProviderEnabled(provider)) {
            return 1;
        }
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (single) {
                    removeUpdates(listener);
                }
                // Every fix arrives here with error 0 in this stub, while the Tencent SDK also
                // reports failed attempts through this callback with a non-zero error.
                listener.onLocationChanged(new AndroidLocation(location), 0, "OK");
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onStatusUpdate(name, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onStatusUpdate(name, 0, "disabled");
            }
        };
        try {
            removeUpdates(listener);
            // Updates are requested with no minimum time or distance, and the request level is
            // ignored, whereas the Tencent SDK paces its reports by the request's interval.
            locationManager.requestLocationUpdates(provider, 0, 0, androidListener, looper);
        } catch (SecurityException e) {
            return 1;
        }
        listeners.put(listener, androidListener);
        return 0;
    }

    private static class AndroidLocation implements TencentLocation {
        private final Location location;

        AndroidLocation(Location location) {
            this.location = location;
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public double getAltitude() {
            return location.getAltitude();
        }

        public float getAccuracy() {
            return location.getAccuracy();
        }

        public float getBearing() {
            return location.getBearing();
        }

        public float getSpeed() {
            return location.getSpeed();
        }

        public long getTime() {
            return location.getTime();
        }

        public int isMockGps() {
            return location.isFromMockProvider() ? 1 : 0;
        }
    }
}
