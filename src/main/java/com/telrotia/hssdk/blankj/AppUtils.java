package com.telrotia.hssdk.blankj;

import android.app.Application;
import android.graphics.drawable.Drawable;

/**
 * 应用信息工具
 */
public final class AppUtils {

    /** The application's label. */
    public static String getAppName() {
        Application app = Utils.getApp();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    /** The application's icon. */
    public static Drawable getAppIcon() {
        Application app = Utils.getApp();
        return app.getApplicationInfo().loadIcon(app.getPackageManager());
    }
}
