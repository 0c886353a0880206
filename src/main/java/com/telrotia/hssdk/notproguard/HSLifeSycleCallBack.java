package com.telrotia.hssdk.notproguard;

import android.app.Activity;

/**
 * 游戏 Activity 的生命周期回调，由 HSSDK.init 返回
 */
public interface HSLifeSycleCallBack {

    void onStart(Activity act);

    void onResume(Activity act);

    void onPause(Activity act);
}
