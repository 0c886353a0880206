package com.telrotia.hssdk.blankj;

/**
 * 字符串工具
 */
public final class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
