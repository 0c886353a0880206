package com.telrotia.hssdk.blankj;

import android.os.Handler;
import android.os.Looper;

/**
 * 视图工具
 */
public final class ViewUtils {

    /** Runs now on the main thread, otherwise posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
