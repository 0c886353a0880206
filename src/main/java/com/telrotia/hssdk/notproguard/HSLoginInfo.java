/*
 * Holds one login session (uid, token, time, sign, age) and persists it to the private
 * "HSLoginInfo" preferences file through the SDK's shared context. Static methods read the session
 * back, clear it, or check whether one exists. save writes all five keys and also sets two
 * Constant strings keyed by uid. getCurrentLoginInfo rebuilds an object, using 0 or "" for any key
 * that is absent.
 */
package com.telrotia.hssdk.notproguard;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrotia.hssdk.Constant;

import java.io.Serializable;

public class HSLoginInfo implements Serializable {

    private int uid;
    private String u_token;
    /**
     * Boxed Long, so it may be null until set; save has to handle that case.
     */
    private Long time;
    private String sign;
    private int age;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getU_token() {
        return u_token;
    }

    public void setU_token(String u_token) {
        this.u_token = u_token;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }


    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void save() {
        SharedPreferences hsLoginInfo = HSSDK.getContext().getSharedPreferences("HSLoginInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = hsLoginInfo.edit();
        edit.putInt("uid", uid);
        edit.putString("u_token", u_token);
        // A null time is stored as 0, the same default getCurrentLoginInfo reads back, so an unset
        // time and a zero time look the same after reload.
        edit.putLong("time", time == null ? 0 : time);
        edit.putString("sign", sign);
        edit.putInt("age", age);
        edit.apply();
        // Derives per-user keys, e.g. uid 42 gives "42_REAL" and "42_USER"; getCurrentLoginInfo
        // and logout leave these Constant values unchanged.
        Constant.IS_REAL = uid + "_REAL";
        Constant.IS_USER_REAL = uid + "_USER";
    }

    public static HSLoginInfo getCurrentLoginInfo(){
        SharedPreferences hsLoginInfo = HSSDK.getContext().getSharedPreferences("HSLoginInfo", Context.MODE_PRIVATE);
        HSLoginInfo info = new HSLoginInfo();
        info.setUid(hsLoginInfo.getInt("uid", 0));
        info.setU_token(hsLoginInfo.getString("u_token",""));
        info.setTime(hsLoginInfo.getLong("time",0));
        info.setSign(hsLoginInfo.getString("sign",""));
        info.setAge(hsLoginInfo.getInt("age",0));
        return info;
    }

    public static void logout(){
        HSSDK.getContext().getSharedPreferences("HSLoginInfo", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static boolean isLogin(){
        SharedPreferences hsLoginInfo = HSSDK.getContext().getSharedPreferences("HSLoginInfo", Context.MODE_PRIVATE);
         // Login state depends only on the uid key being present, not on its value, so a saved uid
         // of 0 still counts as logged in; logout clears every key, which makes this false.
         return hsLoginInfo.contains("uid");
    }
}
