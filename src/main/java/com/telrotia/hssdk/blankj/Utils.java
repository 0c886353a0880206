package com.telrotia.hssdk.blankj;

import android.app.Application;
import android.content.Context;

import com.telrotia.hssdk.notproguard.HSSDK;

/**
 * 工具类入口：保存 Application
 */
public final class Utils {

    private static Application sApp;

    /** Keeps the Application; calling it again only replaces it. */
    public static void init(Context context) {
        sApp = (Application) context.getApplicationContext();
    }

    /** The Application HSSDK.init was given (set before init() runs), else the one kept by init(). */
    public static Application getApp() {
        Context context = HSSDK.getContext();
        return context != null ? (Application) context.getApplicationContext() : sApp;
    }
}
