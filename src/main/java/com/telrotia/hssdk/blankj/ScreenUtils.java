package com.telrotia.hssdk.blankj;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 屏幕工具（整屏尺寸，含状态栏与导航栏）
 */
public final class ScreenUtils {

    public static int getScreenWidth() {
        return getRealSize().x;
    }

    public static int getScreenHeight() {
        return getRealSize().y;
    }

    private static Point getRealSize() {
        WindowManager wm = (WindowManager) Utils.getApp().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }
}
