/*
 * Wraps the system LocationManager to get one location fix for a listener, with helpers that check
 * providers, open location settings and reverse-geocode a point. startLocation answers at once
 * with null when no provider is on, and at once with the last GPS fix when one is cached.
 * Otherwise it asks one provider for a single update through LocationOnceListener. Exceptions
 * thrown inside startLocation are caught and turned into a null location, so the listener carries
 * both results and errors.
 */
package com.torverex.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

import com.torverex.base.IFLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Locating client
 *
 */

public class IFLocationClient {

    private LocationManager mLocationManager;

    public IFLocationClient(Context context) {
        // The manager comes from the context passed in; all provider checks and requests below go
        // through this one instance.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isGpsEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetworkEnabled() {
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isLocationEnabled() {
        // True when either provider is on; startLocation treats false as unable to locate and
        // reports null without asking for updates.
        return isGpsEnabled() || isNetworkEnabled();
    }

    public static void openGpsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is needed because the context may be an application context, which cannot start
        // an activity without this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Nullable
    public static Address getAddress(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // At most one result is asked for; an empty list or an IOException ends in null.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList.size() > 0) {
                return addressList.get(0);
            }
        } catch (IOException e) {
            IFLogger.e("error in get address", e);
        }

        return null;
    }


    @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION})
    public void startLocation(@NonNull OnLocationChangeListener listener) {
        try {
            if (!isLocationEnabled()) {
                listener.onLocationChanged(null);
                return;
            }

            boolean gpsEnabled = isGpsEnabled();
            boolean networkEnabled = isNetworkEnabled();
            // A cached GPS fix is handed over synchronously, before startLocation returns; its age
            // is not checked.
            if (gpsEnabled) {
                Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    listener.onLocationChanged(location);
                    return;
                }
            }

            // Network is preferred for a fresh fix and GPS is used only when network is off.
            // Example: GPS on with no cached fix and network on gives a network request.
            String provider = networkEnabled ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            // The listener is wrapped so that it is called on the first fix and then unregistered.
            mLocationManager.requestSingleUpdate(provider, new LocationOnceListener(listener), null);
        } catch (SecurityException e) {
            IFLogger.e("没有定位权限", e);
            listener.onLocationChanged(null);
        } catch (Exception e) {
            IFLogger.e("定位失败", e);
            listener.onLocationChanged(null);
        }
    }


    public interface OnLocationChangeListener {
        void onLocationChanged(@Nullable final Location location);
    }

    /**
     * Forwards the first fix to the wrapped listener and then removes itself from the manager, so
     * later updates do not reach the caller.
     */
    private class LocationOnceListener implements LocationListener {
        private OnLocationChangeListener mLocationChangeListener;

        private LocationOnceListener(OnLocationChangeListener locationChangeListener) {
            mLocationChangeListener = locationChangeListener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mLocationChangeListener != null) {
                mLocationChangeListener.onLocationChanged(location);
            }
            mLocationManager.removeUpdates(this);
        }

        /**
         * Status and provider changes are ignored; the wrapped listener hears only of a delivered
         * location.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }
}
