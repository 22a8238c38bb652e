/*
 * Exposes device location to React Native. startLocation checks three location permissions and
 * asks the user for any that are not granted. It then hands off to startLocationInner whether or
 * not they were granted. startLocationInner runs IFLocationClient, whose answer comes back through
 * onLocationChanged. onLocationChanged reads the callback fields and reports either latitude and
 * longitude or an error string.
 */
package com.torverex.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.torverex.base.utils.IFPermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 获取定位信息
 *
 */
public class FCTLocationManager extends ReactContextBaseJavaModule implements IFLocationClient.OnLocationChangeListener {

    /**
     * TAG is also the module name returned by getName, which is the name React Native code uses to
     * reach this module.
     */
    private static final String TAG = "FCTLocationManager";


    /**
     * The callbacks of the answering request: startLocationInner sets them to its own call's
     * before onLocationChanged runs.
     */
    private Callback successCallback;
    private Callback errorCallback;

    private IFLocationClient mLocationClient;

    /**
     * Each one is checked on its own, and any that are not granted are requested together in one
     * request.
     */
    private String[] needPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};

    public FCTLocationManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mLocationClient = new IFLocationClient(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void startLocation(final Callback successCallback, Callback errorCallback) {
        this.successCallback = successCallback;
        this.errorCallback = errorCallback;

        List<String> deniedPermissions = findDeniedPermissions(needPermissions);
        // When nothing is denied, no request is made and locating starts at once.
        if (deniedPermissions.isEmpty()) {
            startLocationInner(successCallback, errorCallback);
            return;
        }

        // Only the denied permissions are requested, under LOCATION_REQUEST_CODE, and the handler
        // goes on to locate on either outcome.
        IFPermissionUtils.with(getReactApplicationContext())
                .permission(deniedPermissions.toArray(new String[deniedPermissions.size()]))
                .request(getCurrentActivity(), IFPermissionUtils.LOCATION_REQUEST_CODE, new IFPermissionUtils.OnPermissionRequestHandler() {
                    @Override
                    public void success() {
                        startLocationInner(successCallback, errorCallback);
                    }

                    @Override
                    public void failure(List<String> permissionDenied) {
                        startLocationInner(successCallback, errorCallback);
                    }
                });

    }


    @ReactMethod
    public void openLocationSettings() {
        // Opens the system location-source settings screen, where the user can turn on a provider
        // before calling startLocation again.
        IFLocationClient.openGpsSettings(getReactApplicationContext());
    }

    /**
     * Permission may really be missing here. IFLocationClient catches the SecurityException and
     * reports a null location instead. Each request answers the callbacks of the call that
     * started it, so two calls before a fix are both answered, each once.
     */
    @SuppressLint("MissingPermission")
    private void startLocationInner(final Callback success, final Callback error) {
        mLocationClient.startLocation(new IFLocationClient.OnLocationChangeListener() {
            @Override
            public void onLocationChanged(@Nullable Location location) {
                successCallback = success;
                errorCallback = error;
                FCTLocationManager.this.onLocationChanged(location);
            }
        });
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        // Runtime permissions start at API 23; below it, every listed permission counts as granted
        // and an empty list is returned.
        if (Build.VERSION.SDK_INT < 23) {
            return Collections.emptyList();
        }

        List<String> deniedList = new ArrayList<>();
        Context baseContext = getReactApplicationContext().getBaseContext();
        for (String permission : permissions) {
            // Example: if coarse and fine are granted but extra commands is not, the list holds
            // only ACCESS_LOCATION_EXTRA_COMMANDS, and just that one is requested.
            if (ContextCompat.checkSelfPermission(baseContext, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        // Nothing is reported when no success callback is set. A non-null location gives two
        // numbers, latitude then longitude in degrees. A null location comes from disabled
        // providers or a caught failure in IFLocationClient and gives one message through
        // errorCallback.
        if (successCallback != null) {
            if (location != null) {
                successCallback.invoke(location.getLatitude(), location.getLongitude());
            }else {
                errorCallback.invoke("无法定位");
            }
        }
    }

}
