/*
 * Static helpers used across the SDK: toasting from any thread, wiping stored login data,
 * reporting the network type, formatting dates for the AES key, saving bitmaps to the gallery, and
 * attaching character-stripping filters to EditTexts. Helpers that need a Context but take none
 * get it from HSSDK.getContext(), so they depend on HSSDK having one.
 */
package com.telrotia.hssdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.blankj.ViewUtils;
import com.telrotia.hssdk.notproguard.HSSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {

    /**
     * 在主线程弹出 Toast，可在任意线程调用
     */
    public static void showToast(final String msg) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HSSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 清除本地登录信息：HSUserInfo（"HSSDK" 中的账号字段）、角色区服信息，并取消游客标记。
     * HSLoginInfo 留到下次登录覆盖：注销后渠道的角色上报（类型 3）还要用它的 uid
     */
    public static void clearData() {
        Context context = HSSDK.getContext();
        SharedPreferences.Editor user = context.getSharedPreferences("HSSDK", Context.MODE_PRIVATE).edit();
        // Only these account keys are removed; any other entry in the "HSSDK" file survives.
        for (String key : Arrays.asList("uid", "showName", "userName", "token", "headPic", "password")) {
            user.remove(key);
        }
        // apply writes to disk asynchronously, while the in-memory values change at once.
        user.apply();
        // Unlike the selective removal above, the whole role and server file is cleared.
        context.getSharedPreferences("userServerInfo", Context.MODE_PRIVATE).edit().clear().apply();
        SPUtils.getInstance().put(Constant.IS_ANOYMITY, false);
    }

    /**
     * 当前网络类型名称（如 WIFI、MOBILE），无网络时返回 ""
     */
    public static String getConnectedType() {
        ConnectivityManager manager = (ConnectivityManager) HSSDK.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both end in the empty string.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    /**
     * 毫秒时间转为东八区的 yyyyMMdd（AES 密钥前缀）
     */
    public static String changeDate(Long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Fixing the zone at GMT+8 makes the date independent of the device zone; e.g. 17:00 UTC
        // already gives the next day's date.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // A null millis throws NullPointerException when it is unboxed.
        return format.format(new Date(millis));
    }

    /**
     * 把图片以 JPEG 存入公共 Pictures 目录并通知媒体库
     */
    public static void saveBmp2Gallery(Context context, Bitmap bitmap, String picName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The mkdirs result is ignored; if the directory cannot be made, opening the stream fails
        // and the method returns early.
        dir.mkdirs();
        // The millisecond suffix keeps repeated saves under the same name from overwriting each
        // other.
        File file = new File(dir, picName + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Return before the scan so a failed write is never announced to the media store.
            return;
        }
        // Scanning lets gallery apps see the new file without waiting for a system rescan.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }

    /**
     * 禁止输入空格
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        addFilter(editText, "\\s");
    }

    /**
     * 禁止输入特殊字符（标点与符号）
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        // \p{P} and \p{S} are Unicode punctuation and symbol categories, so full-width marks such
        // as ， are blocked as well as ASCII ones.
        addFilter(editText, "[\\p{P}\\p{S}]");
    }

    /**
     * 在已有过滤器之后追加一个去掉 regex 所匹配字符的过滤器
     */
    private static void addFilter(EditText editText, final String regex) {
        InputFilter[] old = editText.getFilters();
        // The array is copied with one extra slot so existing filters, such as a length limit,
        // stay in effect.
        InputFilter[] filters = Arrays.copyOf(old, old.length + 1);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only the inserted range is inspected; the text already in dest is untouched.
                String input = source.subSequence(start, end).toString();
                String kept = input.replaceAll(regex, "");
                // Returning null accepts the input unchanged and keeps its spans; otherwise the
                // stripped text replaces it, e.g. typing "a b" under the space filter inserts
                // "ab".
                return kept.length() == input.length() ? null : kept;
            }
        };
        editText.setFilters(filters);
    }
}
