/*
 * Checks and requests Android runtime permissions and routes the results back to handlers. with()
 * builds an IFPermissionManager, makes it the static instance and adds a one-shot result listener
 * to a shared list. permission() collects names not yet granted, and request() either answers at
 * once or asks the system. The host must later pass the system result to onRequestResult, which
 * calls and removes every listener; each listener answers its manager's handler when the request
 * codes match.
 */
package com.torverex.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.torverex.base.listeners.RequestPermissionResultEvent;
import com.torverex.base.listeners.RequestPermissionResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 权限工具类
 */
public class IFPermissionUtils {
    /**
     * 权限请求结果
     */
    public interface OnPermissionRequestHandler {

        /**
         * 权限允许
         */
        void success();

        /**
         * 权限不允许
         *
         * @param failurePermissions 不允许授权的权限
         */
        void failure(List<String> failurePermissions);
    }

    /**
     * 权限管理类
     */
    public static class IFPermissionManager {
        /**
         * Used when request() is called without a code.
         */
        private static final int DEFAULT_PERMISSION_REQUEST_CODE = 18;
        private WeakReference<Context> context;
        /**
         * Holds the permissions that were not granted when added, without duplicates. This is what
         * is requested and what failure() receives.
         */
        private List<String> permissionDenied;
        private List<String> permissionRationale;
        private OnPermissionRequestHandler requestHandler;
        private int requestCode = DEFAULT_PERMISSION_REQUEST_CODE;
        private RequestPermissionResultListener resultListener;

        private IFPermissionManager() {
        }

        /**
         * Can be called several times before request(). Names already granted are skipped, so the
         * list may stay empty.
         */
        public IFPermissionManager permission(String... permission) {
            for (String p : permission) {
                if (context != null
                        && ContextCompat.checkSelfPermission(context.get(), p) != PackageManager.PERMISSION_GRANTED
                        && !permissionDenied.contains(p)) {
                    permissionDenied.add(p);
                }
            }
            return this;
        }

        public void request(Activity activity, int requestCode, OnPermissionRequestHandler requestHandler) {
            this.requestCode = requestCode;
            this.requestHandler = requestHandler;
            request(activity);
        }

        public void request(Activity activity, OnPermissionRequestHandler requestHandler) {
            this.requestCode = DEFAULT_PERMISSION_REQUEST_CODE;
            this.requestHandler = requestHandler;
            request(activity);
        }

        private void request(Activity activity) {
            if (requestHandler != null) {
                // Nothing is missing, so success is reported at once without showing a system
                // dialog. No result will come for such an answer, so the listener from with() goes.
                if (permissionDenied.isEmpty()) {
                    requestListeners.remove(resultListener);
                    requestHandler.success();
                } else if (Build.VERSION.SDK_INT < 23) {
                    requestListeners.remove(resultListener);
                    requestHandler.failure(permissionDenied);
                } else {
                    String[] permissionArray = new String[permissionDenied.size()];
                    for (int i = 0; i < permissionArray.length; i++) {
                        permissionArray[i] = permissionDenied.get(i);
                    }
                    if (context != null) {
                        // From here the answer only arrives when the host forwards the system
                        // result to onRequestResult. The listener from with() stays registered
                        // until then.
                        ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
                    }
                }
            }
        }
    }

    private static IFPermissionManager instance;

    /**
     * Each call makes a new manager and replaces instance, so the handleRequestPermissionsResult
     * overload without a manager only serves the newest one.
     */
    public static IFPermissionManager with(Context context) {
        IFPermissionManager manager = new IFPermissionManager();
        manager.permissionDenied = new ArrayList<>();
        manager.permissionRationale = new ArrayList<>();
        manager.context = new WeakReference<>(context);
        instance = manager;

        RequestPermissionResultListener resultListener = new RequestPermissionResultListener() {
            @Override
            public boolean onRequestPermissionsResult(RequestPermissionResultEvent event) {
                IFPermissionUtils.handleRequestPermissionsResult(manager, event.getRequestCode(), event.getPermissions(), event.getGrantResults());
                return false;
            }
        };
        requestListeners.add(resultListener);
        manager.resultListener = resultListener;
        return manager;
    }

    /**
     * Success needs every grant result to be PERMISSION_GRANTED, and an empty array counts as
     * success. On any refusal the whole requested list is passed, not just the refused names. For
     * example, asking for camera and microphone and refusing only microphone still passes both.
     */
    public static void handleRequestPermissionsResult(IFPermissionManager manager, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (manager.requestCode == requestCode) {
            boolean result = true;
            for (int aGrantResult : grantResults) {
                result &= aGrantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (result) {
                manager.requestHandler.success();
            } else {
                manager.requestHandler.failure(manager.permissionDenied);
            }
        }
    }

    /**
     * Runs the same check as above, but against the manager made by the latest with() call.
     */
    public static void handleRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (instance.requestCode == requestCode) {
            boolean result = true;
            for (int aGrantResult : grantResults) {
                result &= aGrantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (result) {
                instance.requestHandler.success();
            } else {
                instance.requestHandler.failure(instance.permissionDenied);
            }
        }
    }

    /**
     * 判断权限是否允许
     */
    public static boolean isGranted(Context context, String... permissions) {
        // True only when every permission is granted; with no names given it returns true.
        boolean result = true;
        for (String permission : permissions) {
            result &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /**
     * 权限请求
     */
    public static void requestPermission(Activity activity, int requestCode, String... permissions) {
        // Asks the system only for names not yet granted, under the caller's request code; no
        // handler is involved.
        List<String> permissionDenied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionDenied.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity,
                permissionDenied.toArray(new String[permissionDenied.size()]),
                requestCode);
    }

    /**
     * Shared by all managers: with() adds to it, request() removes from it on an immediate answer,
     * and onRequestResult empties it.
     */
    private static List<RequestPermissionResultListener> requestListeners = new ArrayList<>();

    public static void onRequestResult(RequestPermissionResultEvent event) {
        Iterator<RequestPermissionResultListener> iterator = requestListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRequestPermissionsResult(event);
            // Each listener is removed after one call even if its request code did not match, so a
            // later result for that request reaches no handler.
            iterator.remove();
        }
    }

    /**
     * Fixed request codes that callers can pass to requestPermission or request.
     */
    public static int READ_EXTERNAL_STORAGE_REQUEST_CODE = 0;
    public static int READ_PHONE_STATE_REQUEST_CODE = 1;
    public static int LOCATION_REQUEST_CODE = 2;
}
