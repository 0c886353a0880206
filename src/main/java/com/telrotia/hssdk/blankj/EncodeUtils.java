package com.telrotia.hssdk.blankj;

import android.util.Base64;

/**
 * 编码工具
 */
public final class EncodeUtils {

    /** Base64 without line breaks, "" for null or empty input. */
    public static String base64Encode2String(byte[] input) {
        return input == null || input.length == 0 ? "" : Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
