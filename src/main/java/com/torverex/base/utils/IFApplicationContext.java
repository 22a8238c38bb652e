/*
 * Holds the Application statically; setApplication must run before getApplication, whose non-null
 * assertion fails otherwise.
 */
package com.torverex.base.utils;

import android.app.Application;

import com.facebook.infer.annotation.Assertions;

/**
 * 保存全局的Application Context
 */
public class IFApplicationContext {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return Assertions.assertNotNull(sApplication);
    }

}
