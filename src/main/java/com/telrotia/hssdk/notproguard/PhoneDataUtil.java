/*
 * Gathers device identifiers and build details and posts them to an activation endpoint.
 * mobileData and mobileDataByJPush first make sure the phone permission has been decided, then
 * call reportData. reportData reads IMEIs through getImei and derives a device name. It then waits
 * for the identifier SDK's callback to get the OAID, caches values in SPUtils, and sends the
 * request. getImei chooses its strategy by API level, and getSystemInfoJson turns Build's static
 * String fields into JSON, which reportData base64-encodes.
 */
package com.telrotia.hssdk.notproguard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.google.gson.Gson;
import com.telrotia.hssdk.blankj.DeviceUtils;
import com.telrotia.hssdk.blankj.EncodeUtils;
import com.telrotia.hssdk.blankj.PermissionUtils;
import com.telrotia.hssdk.blankj.PhoneUtils;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.blankj.Utils;
import com.telrotia.hssdk.http.HttpCallBack;
import com.telrotia.hssdk.http.HttpUtil;
import com.telrotia.hssdk.util.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class PhoneDataUtil {

    private Context context;

    public PhoneDataUtil(Context context) {
        this.context = context;
    }


    /**
     * 获取手机IMEI
     */
    private static Pair<String, String> getImei() {
        // From API 29 on, or without the phone permission, both values are empty strings and
        // TelephonyManager is not queried at all.
        if (Build.VERSION.SDK_INT >= 29 || !PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            return new Pair<>("", "");
        }
        String first;
        String repeat;
        TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);

        // From API 26, getImei(slot) reads each SIM slot directly, with no reflection needed.
        if (Build.VERSION.SDK_INT >= 26) {
            // >= API 26
            return new Pair<>(tm.getImei(0), tm.getImei(1));
        } else if (Build.VERSION.SDK_INT >= 21) {
            // API 21 ~ 26
            String imeiDouble = getSystemPropertyByReflect("ril.gsm.imei");
            if (!TextUtils.isEmpty(imeiDouble)) {
                String[] s = imeiDouble.split(",");
                if (s.length == 2) {
                    return new Pair<>(s[0], s[1]);
                } else {
                    return new Pair<>(s[0], "");
                }
            }
            // Fallback: slot 0 comes from getDeviceId(), slot 1 from getDeviceId(int) looked up by
            // reflection; any reflection failure leaves the second value "".
            first = tm.getDeviceId();
            try {
                repeat = (String) tm.getClass().getMethod("getDeviceId", int.class).invoke(tm, 1);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                repeat = "";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                repeat = "";
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                repeat = "";
            }

            // Values shorter than 15 characters are blanked, e.g. a 14-character id becomes ""; a
            // null stays null here, whereas the pre-21 branch turns null into "".
            if (first != null) {
                if (first.length() < 15) {
                    first = "";
                }
            }
            if (repeat != null) {
                if (repeat.length() < 15) {
                    repeat = "";
                }
            }
            return new Pair<>(first, repeat);
        } else {
            // < API 21, only one IMEI.
            first = tm.getDeviceId();
            if (first == null || first.length() < 15) {
                first = "";
            }
            return new Pair<>(first, "");
        }
    }

    /**
     * getSystemProperty By Reflect
     *
     * @param property the key
     * @return the property value, or an empty string on failure
     */
    private static String getSystemPropertyByReflect(final String property) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; get(key,
            // default) is called with default "", and any exception also yields "".
            @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
            return (String) clz.getMethod("get", String.class, String.class)
                    .invoke(clz, property, "");
        } catch (Exception e) {
            return "";
        }
    }


    public static void mobileData() {
        // The report is sent whether the permission is granted or denied; denial only means
        // getImei returns empty values.
        if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            reportData("https://www.sdk-host.example/mobile/activation/index");
        } else {
            PermissionUtils.permission(Manifest.permission_group.PHONE).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    reportData("https://www.sdk-host.example/mobile/activation/index");
                }

                @Override
                public void onDenied() {
                    reportData("https://www.sdk-host.example/mobile/activation/index");
                }

            }).request();
        }
    }

    public void mobileDataByJPush() {
        if (PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            reportData("");
        } else {
            PermissionUtils.permission(Manifest.permission_group.PHONE).callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    reportData("");
                }

                // Unlike mobileData, a denial here sends nothing.
                @Override
                public void onDenied() {
                }
            }).request();
        }
    }

    private static void reportData(String url) {
        // IMEIs are read now, before the asynchronous SDK call, and captured by its callback.
        Pair<String, String> imeis = getImei();
        String deviceType = Build.MODEL;
        // Strips the manufacturer from the model and prefixes a differing brand: manufacturer
        // "Acme", brand "Zeta", model "AcmeX1" gives "X1", then "Zeta X1".
        if (deviceType.contains(DeviceUtils.getManufacturer())) {
            deviceType = deviceType.replace(DeviceUtils.getManufacturer(), "");
        }
        if (!Build.BRAND.equals(DeviceUtils.getManufacturer())) {
            deviceType = Build.BRAND + " " + deviceType;
        }
        // deviceType is reassigned above, so the anonymous callback needs a final copy.
        final String finalDeviceType = deviceType;
        // Caching and the HTTP request run only inside OnSupport, so nothing is stored or sent
        // until the identifier SDK calls back.
        MdidSdkHelper.InitSdk(HSSDK.getContext(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean b, IdSupplier idSupplier) {
                // The OAID is cached as "" when there is no supplier or no OAID; the two IMEIs go
                // under imeis_f and imeis_f2.
                SPUtils.getInstance().put("oaid", idSupplier != null && idSupplier.getOAID() != null ? idSupplier.getOAID() : "");
                SPUtils.getInstance().put("imeis_f", imeis.first);
                SPUtils.getInstance().put("imeis_f2", imeis.second);
                HSSDK.ifTouTiaoAct();
                HttpUtil.url(url)
                        .add("first", imeis.first)
                        .add("second", imeis.second)
                        .add("os", "Android")
                        .add("deviceName", DeviceUtils.getManufacturer())
                        .add("deviceType", finalDeviceType)
                        .add("os", Build.VERSION.RELEASE)
                        .add("os_version", Build.VERSION.SDK_INT)
                        .add("ver", DeviceUtils.getSDKVersionName())
                        .add("signal", CommonUtils.getConnectedType())
                        .add("mid", HSSDK.getMid())
                        .add("gid", HSSDK.getAppid())
                        .add("ANDROIDID", DeviceUtils.getAndroidID())
                        .add("UUID", PhoneUtils.getIMEI())
                        .add("MAC", DeviceUtils.getMacAddress())
                        .add("UA", EncodeUtils.base64Encode2String(getSystemInfoJson().getBytes()))
                        .add("OAID", idSupplier != null && idSupplier.getOAID() != null ? idSupplier.getOAID() : "")
                        .post(new HttpCallBack() {
                            // Both outcomes are ignored; the values cached above stay either way.
                            @Override
                            public void onSuccess(String data, String msg) {
                            }

                            @Override
                            public void onFailed(String failed_code, String failed_msg, String suc_status) {
                            }
                        });
            }
        });

    }

    private static String getSystemInfoJson() {
        Map<String, String> systemInfo = new HashMap<>();
        // Collects each static String field declared on Build except UNKNOWN, keyed by field name,
        // e.g. {"MODEL":"X1"}; an exception ends the loop but keeps the fields gathered so far,
        // and HashMap leaves the JSON key order unfixed.
        Field[] fields = Build.class.getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                // Matching on the type's toString suffix admits only fields declared as String.
                if (f.getType().toString().endsWith("java.lang.String") && Modifier.isStatic(f.getModifiers()) && !f.getName().equals("UNKNOWN")) {
                    systemInfo.put(f.getName(), f.get(Build.class).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Gson().toJson(systemInfo);
    }
}
