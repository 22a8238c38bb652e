/*
 * Callback for a permission request result event; the returned flag tells the caller whether this
 * listener handled it.
 */
package com.torverex.base.listeners;

import java.util.EventListener;

public interface RequestPermissionResultListener extends EventListener {
    /***
     * 权限请求结果
     * @param requestPermissionResultEvent 权限请求结果消息
     * @return 是否处理
     */
    boolean onRequestPermissionsResult(RequestPermissionResultEvent requestPermissionResultEvent);
}
