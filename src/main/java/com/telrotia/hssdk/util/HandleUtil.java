/*
 * Lazily creates one main-looper Handler shared by all callers; unInit empties its queue but keeps
 * the instance for later use.
 */
package com.telrotia.hssdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 登录期间的定时任务（绑定手机提醒、防沉迷提示）都挂在这一个主线程 Handler 上，退出登录时 unInit 一并取消。
 */
public class HandleUtil {
    private static Handler handler;

    public static Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void unInit() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
