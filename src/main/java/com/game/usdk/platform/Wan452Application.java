package com.game.usdk.platform;

import android.app.Application;
import android.content.pm.PackageManager;

import com.telrotia.hssdk.notproguard.HSLifeSycleCallBack;
import com.telrotia.hssdk.notproguard.HSSDK;

/**
 * The game's Application: starts HSSDK with the APPID meta-data and keeps the lifecycle callbacks
 * that Wan452PlatformSDK forwards the game Activity's lifecycle to.
 */
public class Wan452Application extends Application {

    public static HSLifeSycleCallBack hsLifeSycleCallBack;

    @Override
    public void onCreate() {
        super.onCreate();
        String appid = "";
        try {
            appid = String.valueOf(getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("APPID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        hsLifeSycleCallBack = HSSDK.init(this, appid);
    }
}
