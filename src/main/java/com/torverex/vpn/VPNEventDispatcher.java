/*
 * Wraps one JS callback and delivers VPN results to it as a map holding result, description and
 * authType. The static result codes are the values VPNHelper dispatches, and FCTVpnManager exports
 * them to JS under the names from getCodeName. React Native lets a Callback be invoked only once,
 * so a second dispatch on the same instance fails inside invoke and is only logged.
 */
package com.torverex.vpn;

import android.support.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.torverex.base.IFLogger;

/**
 * 将VPN事件结果回传给JS回调
 */
public class VPNEventDispatcher {

    /*** 未知状态*/
    public static final int VpnCallbackResultNone = 0;

    /*** 初始化成功*/
    public static final int VpnCallbackResultInitSucc = 1;

    /*** 认证成功*/
    public static final int VpnCallbackResultAuthSucc = 2;

    /*** 注销成功*/
    public static final int VpnCallbackResultLogOut = 3;

    /*** 其他结果*/
    public static final int VpnCallbackResultOther = 4;

    /*** 取消登录*/
    public static final int VpnCallbackResultAuthCancel = 5;

    /*** 初始化失败*/
    public static final int VpnCallbackResultInitFail = -2;

    /*** 登录失败*/
    public static final int VpnCallbackResultAuthFail = -1;

    /**
     * May be null; VPNHelper's default dispatchers are built that way.
     */
    private Callback callback;

    public VPNEventDispatcher(Callback callback) {
        this.callback = callback;
    }

    public void dispatchEvent(int result) {
        // Uses the code's own name as the description and 17 as the authType.
        dispatchEvent(result, getCodeName(result), 17);
    }

    public void dispatchEvent(int result, int authType) {
        dispatchEvent(result, getCodeName(result), authType);
    }

    public void dispatchEvent(int result, @NonNull String description, int authType) {
        WritableMap params = Arguments.createMap();
        params.putInt("result", result);
        params.putString("description", description);
        params.putInt("authType", authType);
        // Exceptions from invoke are logged, not rethrown, so SDK callback code keeps running.
        // These include the NullPointerException from a null callback and the error from a
        // repeated invocation.
        try {
            callback.invoke(params);
        } catch (Exception e) {
            IFLogger.e(e.getMessage());
        }
    }

    /**
     * Each of the eight result constants maps to its own identifier, and other codes keep the
     * initial empty string. FCTVpnManager uses these names as the keys of its exported constants.
     */
    public static String getCodeName(int code) {
        String ret = "";

        switch (code) {
            case VPNEventDispatcher.VpnCallbackResultInitFail:
                ret = "VpnCallbackResultInitFail";
                break;
            case VPNEventDispatcher.VpnCallbackResultAuthFail:
                ret = "VpnCallbackResultAuthFail";
                break;
            case VPNEventDispatcher.VpnCallbackResultNone:
                ret = "VpnCallbackResultNone";
                break;
            case VPNEventDispatcher.VpnCallbackResultInitSucc:
                ret = "VpnCallbackResultInitSucc";
                break;
            case VPNEventDispatcher.VpnCallbackResultAuthSucc:
                ret = "VpnCallbackResultAuthSucc";
                break;
            case VPNEventDispatcher.VpnCallbackResultAuthCancel:
                ret = "VpnCallbackResultAuthCancel";
                break;
            case VPNEventDispatcher.VpnCallbackResultLogOut:
                ret = "VpnCallbackResultLogOut";
                break;
            case VPNEventDispatcher.VpnCallbackResultOther:
                ret = "VpnCallbackResultOther";
                break;
        }

        return ret;
    }
}
