package com.telrotia.hssdk.blankj;

import android.os.Build;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * 设备信息工具
 */
public final class DeviceUtils {

    private static final String KEY_UDID = "KEY_UDID";

    /** ANDROID_ID, "" when missing or the known broken value. */
    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || "9774d56d682e549c".equals(id) ? "" : id;
    }

    /** MAC of wlan0, "" when unreadable or the placeholder 02:00:00:00:00:00 (Android 6+). */
    public static String getMacAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02x:", b));
                }
                String address = sb.substring(0, sb.length() - 1);
                if (!"02:00:00:00:00:00".equals(address)) {
                    return address;
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** Model without whitespace. */
    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL.replaceAll("\\s", "");
    }

    /** Android version, e.g. "15". */
    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }

    public static String getUniqueDeviceId() {
        return getUniqueDeviceId("");
    }

    /**
     * prefix + a stable id: "2" + UUID of ANDROID_ID, or "9" + a random UUID, kept in SPUtils.
     */
    public static String getUniqueDeviceId(String prefix) {
        SPUtils sp = SPUtils.getInstance();
        String udid = sp.getString(KEY_UDID);
        if (udid.isEmpty()) {
            String androidId = getAndroidID();
            udid = (androidId.isEmpty() ? "9" + UUID.randomUUID()
                    : "2" + UUID.nameUUIDFromBytes(androidId.getBytes())).replace("-", "");
            sp.put(KEY_UDID, udid, true);
        }
        return prefix + udid;
    }
}
