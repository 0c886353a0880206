package com.telrotia.hssdk.blankj;

import android.util.Log;

/**
 * 日志工具：默认 tag 为调用者的类名，多个内容以空格连接
 */
public final class LogUtils {

    public static void d(Object... contents) {
        log(Log.DEBUG, null, contents);
    }

    public static void dTag(String tag, Object... contents) {
        log(Log.DEBUG, tag, contents);
    }

    public static void e(Object... contents) {
        log(Log.ERROR, null, contents);
    }

    public static void eTag(String tag, Object... contents) {
        log(Log.ERROR, tag, contents);
    }

    private static void log(int priority, String tag, Object... contents) {
        if (tag == null) {
            // caller of d/e: simple class name without package and inner-class suffix
            tag = new Throwable().getStackTrace()[2].getClassName().replaceAll(".*\\.|\\$.*", "");
        }
        StringBuilder sb = new StringBuilder();
        for (Object content : contents) {
            sb.append(sb.length() == 0 ? "" : " ").append(content);
        }
        Log.println(priority, tag, sb.toString());
    }
}
