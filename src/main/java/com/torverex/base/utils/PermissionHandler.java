/*
 * Callback pair reporting whether a permission request succeeded or failed.
 */
package com.torverex.base.utils;

/**
 * 检查权限后的回调函数
 */

public interface PermissionHandler {

    void onRequestSuccess();
    void onRequestFail();
}
