/*
 * Static helpers for hashing text and for converting between dp and pixels; dp2px reads the
 * density from the given context, while px2dp delegates to ConvertUtils.
 */
package com.telrotia.hssdk.notproguard;

import android.content.Context;

import com.telrotia.hssdk.blankj.ConvertUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HSUtil {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of text, as used for request signs.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 with %02x gives exactly two hex digits per byte, e.g. -1
                // becomes ff and 10 becomes 0a, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5,
        // giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(int px) {
        return ConvertUtils.px2dp(px);
    }
}
