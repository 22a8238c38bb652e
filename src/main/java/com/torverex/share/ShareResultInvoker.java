/*
 * Callback that receives one ShareModuleConstants result code per share outcome.
 */
package com.torverex.share;

/**
 * 分享结果回调
 */

public interface ShareResultInvoker {
    void invoke(int idx);
}
