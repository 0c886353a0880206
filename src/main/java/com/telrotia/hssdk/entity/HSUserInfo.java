/*
 * Holds the signed-in account's fields and stores them in the private "HSSDK" SharedPreferences
 * file, which is where the static helpers read login state from. save writes uid, showName,
 * userName, token and headPic, then runs follow-up steps that depend on uid: a per-user
 * Constant.TT_TEMP key, a real-name config fetch, hiding the floating view, a push alias, an
 * optional bind-phone check and a mobile-data call. getCurrentUser rebuilds an instance from those
 * same five keys, and isLogin only checks whether a "uid" key exists.
 */
package com.telrotia.hssdk.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.telrotia.hssdk.Constant;
import com.telrotia.hssdk.blankj.SPUtils;
import com.telrotia.hssdk.notproguard.HSSDK;
import com.telrotia.hssdk.notproguard.PhoneDataUtil;
import com.telrotia.hssdk.util.MyUtil;
import com.telrotia.hssdk.util.RealNameUtil;
import com.telrotia.hssdk.view.ActivityFloat;

public class HSUserInfo {
    private String uid;
    private String password;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    private String time;

    public String getReg() {
        return reg;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }

    /**
     * Defaults to "0" until setReg is called; neither save nor getCurrentUser stores or restores
     * it.
     */
    private String reg = "0";

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private String userName;
    private String headPic;
    private String token;
    private String showName;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void save(String isAnonymity) {
        SharedPreferences.Editor shared = HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE).edit();
        shared.putString("uid", uid);
        shared.putString("showName", showName);
        shared.putString("userName", userName);
        shared.putString("token", token);
        shared.putString("headPic", headPic);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so isLogin() is already true for the calls below.
        shared.apply();
        // For example, a uid of "42" gives "TT_TEMP_42", so this key changes with each account
        // that logs in.
        Constant.TT_TEMP = "TT_TEMP_" + uid;
        RealNameUtil.getIdCardConfigByApp(false);
        if (ActivityFloat.getInstance() != null)
            ActivityFloat.noShow();
        JPushInterface.setAlias(HSSDK.getContext(), 0, uid);
        // The flag comes from SPUtils, not from the "HSSDK" file. It defaults to false, so the
        // bind-phone check runs unless the flag was stored as true.
        if (!SPUtils.getInstance().getBoolean("isAnonymity",false)){
            Log.e("IS_ANOYMITY:", "0-----0");
            MyUtil.checkBindPhone();
        }

        PhoneDataUtil.mobileData();
    }

    public static HSUserInfo getCurrentUser() {
        SharedPreferences shared = HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE);
        HSUserInfo hsUserInfo = new HSUserInfo();
        // Keys that are missing come back as "" rather than null, so a read after logout gives an
        // instance full of empty strings. Password, time and reg are not restored.
        hsUserInfo.setUid(shared.getString("uid", ""));
        hsUserInfo.setShowName(shared.getString("showName", ""));
        hsUserInfo.setUserName(shared.getString("userName", ""));
        hsUserInfo.setToken(shared.getString("token", ""));
        hsUserInfo.setHeadPic(shared.getString("headPic", ""));
        return hsUserInfo;
    }

    public static boolean isLogin() {
        // This tests only that the key exists, so even a stored empty uid counts as logged in.
        // Clearing the "HSSDK" file, as the 201 and 203 failure branches do, makes this return
        // false.
        return HSSDK.getContext().getSharedPreferences("HSSDK", Context.MODE_PRIVATE).contains("uid");
    }
}
