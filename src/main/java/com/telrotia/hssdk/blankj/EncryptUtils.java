package com.telrotia.hssdk.blankj;

import com.telrotia.hssdk.notproguard.HSUtil;

/**
 * 加密工具
 */
public final class EncryptUtils {

    /** Upper-case hex MD5 of the UTF-8 bytes, "" for null or empty data. */
    public static String encryptMD5ToString(String data) {
        return data == null || data.isEmpty() ? "" : HSUtil.md5(data).toUpperCase();
    }
}
