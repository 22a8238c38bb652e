/*
 * A push channel backed by the XG push SDK. The constructor configures Xiaomi and Meizu vendor
 * credentials, turns vendor channels on or off, and silences SDK debug logging, so this setup is
 * in place before any method on the instance runs. registerPush first runs the base alias check
 * and then registers the user as the SDK account. Any exception from the SDK is logged and not
 * passed to the caller.
 */
package com.torverex.push.channel;

import android.content.Context;

import com.torverex.base.IFLogger;
import com.meizu.cloud.pushinternal.DebugLogger;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class IFPushChannelXinge extends IFPushChannel {
    private static final String TAG = "IFPushChannelXinge";
    @Override
    public void registerPush(Context context, String user) {
        super.registerPush(context, user);
        try {
            // The application context is passed to the SDK so that it does not hold on to the
            // caller's context.
            XGPushManager.registerPush(context.getApplicationContext(), user);
        } catch (Exception e) {
            IFLogger.e("信鸽注册失败", e);
        }
    }

    /**
     * Left empty, so a changed user does not unregister the old alias or clear the stored value
     * here. The alias stays until setUserCount or unRegisterPush changes it.
     */
    @Override
    protected void dealDuplicate(Context context, String oldAlias) {
    }

    @Override
    public void unRegisterPush(Context context, String user) {
        // The stored alias is cleared before the SDK call, so it is gone even if the SDK call
        // fails.
        super.unRegisterPush(context, user);
        try {
            XGPushManager.unregisterPush(context);
        } catch (Exception e) {
            IFLogger.i(TAG,"error in unregisterPush XinGe");
        }
    }

    @Override
    public void setUserCount(Context context, String user) {
        super.setUserCount(context, user);
    }

    /**
     * isDualPush decides whether the vendor push channels configured just below are enabled.
     */
    public IFPushChannelXinge(Context applicationContext, boolean isDualPush) {
        XGPushConfig.setMiPushAppId(applicationContext, XIAOMI_APP_ID);
        XGPushConfig.setMiPushAppKey(applicationContext, XIAOMI_APP_KEY);
        XGPushConfig.setMzPushAppId(applicationContext, MEIZU_APP_ID);
        XGPushConfig.setMzPushAppKey(applicationContext, MEIZU_APP_KEY);

        // 是否启用第三方厂商推送通道
        XGPushConfig.enableOtherPush(applicationContext, isDualPush);

        // 关闭信鸽、华为、魅族的调试日志
        XGPushConfig.enableDebug(applicationContext.getApplicationContext(), false);

        // Huawei and Meizu debug logging are switched off through their own calls, separate from
        // the XG debug flag.
        XGPushConfig.setHuaweiDebug(false);
        DebugLogger.switchDebug(false);
    }
}
